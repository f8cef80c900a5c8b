/*
 * Holds one ICE server entry and renders it as a JSON object keyed by the field names.
 */
package com.a4x.player.internal;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * One ICE server of a WebRTC ticket; toString() gives its JSON.
 */
public class IceServer implements Serializable {
    public String url;
    public String username;
    public String credential;
    public String ipAddress;

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        // On Android, putting a null value removes the key, so an unset field, e.g. username, is
        // absent from the JSON rather than null.
        try {
            json.put("url", url);
            json.put("username", username);
            json.put("credential", credential);
            json.put("ipAddress", ipAddress);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
