package com.a4x.player;

import android.content.Context;
import android.content.SharedPreferences;

import com.ai.addxbase.A4xContext;

/**
 * The SDK's hold on the app: its context, and where a camera's hotspot address is reached (the
 * "ap_host" / "ap_port" settings of the "a4x_player" preferences; by default the address itself
 * on AP_PORT).
 */
public class PlayerApp {
    public static final int AP_PORT = 8600;
    private static final PlayerApp INSTANCE = new PlayerApp();

    public static PlayerApp instance() {
        return INSTANCE;
    }

    public Context getContext() {
        return A4xContext.getInstance().getmContext();
    }

    /** host:port of the camera whose hotspot address is ip. */
    public String apAddress(String ip) {
        SharedPreferences prefs = getContext().getSharedPreferences("a4x_player", Context.MODE_PRIVATE);
        return prefs.getString("ap_host", ip) + ":" + prefs.getInt("ap_port", AP_PORT);
    }
}
