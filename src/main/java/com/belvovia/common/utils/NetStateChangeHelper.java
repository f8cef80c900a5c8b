/*
 * One shared instance keeps its listeners in a list under that list's lock, and a single receiver
 * under the instance monitor. Once registerReceiver has run, each connectivity broadcast reads the
 * active network once and calls every listener registered at that moment, either with connected
 * and the network type or with disconnected. Listeners stay until removed or cleared;
 * unregistering the receiver does not drop them.
 */
package com.belvovia.common.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells its listeners when the device's connectivity changes. registerReceiver starts listening
 * to the system broadcast; each broadcast reports connected (with the network type) or
 * disconnected to every listener.
 */
public final class NetStateChangeHelper {
    private static final NetStateChangeHelper INSTANCE = new NetStateChangeHelper();

    private final List<NetStateChangeListener> listeners = new ArrayList<>();
    private BroadcastReceiver receiver;

    private NetStateChangeHelper() {
    }

    public static NetStateChangeHelper getInstance() {
        return INSTANCE;
    }

    public void addListener(NetStateChangeListener listener) {
        synchronized (listeners) {
            // Null and duplicate listeners are ignored, so each one is called once per broadcast.
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(NetStateChangeListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public void clear() {
        synchronized (listeners) {
            listeners.clear();
        }
    }

    public synchronized void registerReceiver(Context context) {
        // A second registration does nothing until unregisterReceiver clears the field.
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                notifyListeners(ctx);
            }
        };
        // The application context is used so the receiver is not bound to an activity's lifetime;
        // unregisterReceiver goes through the same context.
        context.getApplicationContext().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public synchronized void unregisterReceiver(Context context) {
        if (receiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(receiver);
            } catch (IllegalArgumentException ignored) {
                // already gone with its context
            }
            receiver = null;
        }
    }

    @SuppressWarnings("deprecation")
    private void notifyListeners(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        List<NetStateChangeListener> copy;
        synchronized (listeners) {
            // Iterating a copy lets listeners add or remove themselves during a callback, and the
            // lock is not held while they run.
            copy = new ArrayList<>(listeners);
        }
        for (NetStateChangeListener l : copy) {
            // No connectivity service, or no active network, counts as disconnected.
            if (info != null && info.isConnected()) {
                l.onNetConnected(info.getType());
            } else {
                l.onNetDisconnected();
            }
        }
    }

    public interface NetStateChangeListener {
        void onNetConnected(int networkType);

        void onNetDisconnected();
    }
}
