/*
 * Keeps one shared record of the tracked tenant, user, country, build environment and application
 * context. init fills it through initInternal and then starts the Countly SDK, but only when both
 * a key and a server are given. getTrackInstance hands out one instance per tracker class, made on
 * first request through its no-argument constructor and kept for later calls.
 */
package com.ai.addxvideo.track;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

import ly.count.android.sdk.Countly;
import ly.count.android.sdk.CountlyConfig;
import ly.count.android.sdk.DeviceId;

/**
 * Usage tracking. Holds who is being tracked (tenant, user, country, environment); init() with a
 * Countly key and server also starts the Countly SDK, initInternal() (no keys) does not.
 */
public final class AddxTrack {
    /**
     * Created once when the class loads. getInstance always returns this object.
     */
    private static final AddxTrack INSTANCE = new AddxTrack();

    public String mFlavor;
    public int mUserid;
    public String mCountry;
    public String mBuildEnv;
    public Context mContext;

    private AddxTrack() {
    }

    public static AddxTrack getInstance() {
        return INSTANCE;
    }

    public void initInternal(Context context, String env, String tenantId, int userId, String country) {
        // Keeps the application context rather than the one passed in, so an activity given here
        // is not held.
        mContext = context.getApplicationContext();
        mBuildEnv = env;
        mFlavor = tenantId;
        mUserid = userId;
        mCountry = country;
    }

    public void init(Context context, String env, String tenantId, int userId, String country,
                     String countlyKey, String countlyServer) {
        initInternal(context, env, tenantId, userId, country);
        // With an empty key or server only the fields are set, and Countly stays uninitialised.
        if (TextUtils.isEmpty(countlyKey) || TextUtils.isEmpty(countlyServer)) {
            return;
        }
        HashMap<String, String> headers = new HashMap<>();
        // Attached as a header to every request Countly sends.
        headers.put("addx", "addx");
        CountlyConfig config = new CountlyConfig(mContext, countlyKey, countlyServer)
                .setIdMode(DeviceId.Type.OPEN_UDID)
                .addCustomNetworkRequestHeaders(headers);
        Countly.sharedInstance().init(config);
    }

    /**
     * Tracker instances keyed by class; only read and written inside the synchronized
     * getTrackInstance.
     */
    private final HashMap<Class<?>, Object> trackInstances = new HashMap<>();

    /** The tracker of one part of the app (settings, recording set-up ...), made once. */
    @SuppressWarnings("unchecked")
    public synchronized <T> T getTrackInstance(Class<T> type) {
        Object instance = trackInstances.get(type);
        if (instance == null) {
            try {
                // The class needs an accessible no-argument constructor. If it has none or the
                // constructor throws, nothing is cached and the call fails with
                // IllegalArgumentException.
                instance = type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("no tracker " + type.getName(), e);
            }
            trackInstances.put(type, instance);
        }
        return (T) instance;
    }
}
