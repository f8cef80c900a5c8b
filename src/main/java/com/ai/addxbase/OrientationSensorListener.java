package com.ai.addxbase;

import android.view.OrientationEventListener;

import com.ai.addxbase.contentprovider.MyApp;

/**
 * Tells which way up the phone is held while registered: portraitScreen, landscapeScreen (turned
 * left, top of the phone to the left) or landscapeReverseScreen, each once when the phone turns
 * into that position (within 30 degrees of it).
 */
public abstract class OrientationSensorListener {
    private static final int PORTRAIT = 0;
    private static final int LANDSCAPE = 1;
    private static final int LANDSCAPE_REVERSE = 2;

    private int current = -1;
    private final OrientationEventListener listener = new OrientationEventListener(MyApp.getInstance()) {
        @Override
        public void onOrientationChanged(int degrees) {
            if (degrees == ORIENTATION_UNKNOWN) {
                return;
            }
            int position;
            if (degrees >= 330 || degrees <= 30) {
                position = PORTRAIT;
            } else if (degrees >= 240 && degrees <= 300) {
                position = LANDSCAPE;
            } else if (degrees >= 60 && degrees <= 120) {
                position = LANDSCAPE_REVERSE;
            } else {
                return;
            }
            if (position == current) {
                return;
            }
            current = position;
            if (position == PORTRAIT) {
                portraitScreen();
            } else if (position == LANDSCAPE) {
                landscapeScreen();
            } else {
                landscapeReverseScreen();
            }
        }
    };

    public void register() {
        current = -1;
        listener.enable();
    }

    public void unRegister() {
        listener.disable();
    }

    public abstract void landscapeScreen();

    public abstract void landscapeReverseScreen();

    public abstract void portraitScreen();
}
