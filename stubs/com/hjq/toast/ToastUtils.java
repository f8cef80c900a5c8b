// Stand-in for com.hjq:toast (not served by any registry): shows a short system Toast (on the main
// thread, whichever thread calls), using the custom view given to setView (its TextView with id
// android:id/message gets the text) and the gravity given to setGravity. Only the members the app calls.
package com.hjq.toast;

import android.app.Application;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public final class ToastUtils {

    private static Application sApplication;
    private static View sView;
    private static int sGravity = -1;
    private static int sXOffset;
    private static int sYOffset;

    private ToastUtils() {
    }

    public static void init(Application application) {
        sApplication = application;
    }

    public static void setView(View view) {
        sView = view;
    }

    public static void setGravity(int gravity, int xOffset, int yOffset) {
        sGravity = gravity;
        sXOffset = xOffset;
        sYOffset = yOffset;
    }

    public static void show(int id) {
        if (sApplication == null) {
            return;
        }
        show(sApplication.getText(id));
    }

    @SuppressWarnings("deprecation")
    public static void show(CharSequence text) {
        if (sApplication == null || text == null || text.length() == 0) {
            return;
        }
        if (android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) {
            // callable from any thread, as the library is: shown from the main thread
            new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> show(text));
            return;
        }
        Toast toast = Toast.makeText(sApplication, text, Toast.LENGTH_SHORT);
        if (sView != null) {
            TextView message = sView.findViewById(android.R.id.message);
            if (message != null) {
                message.setText(text);
            }
            toast.setView(sView);
        }
        if (sGravity != -1) {
            toast.setGravity(sGravity, sXOffset, sYOffset);
        }
        toast.show();
    }
}
