/*
 * Shows and hides the soft keyboard through the input method manager, and infers whether it is
 * open from how far the window's visible frame falls short of the decor view's bottom. That same
 * height drives registerSoftInputChangedListener, which keeps at most one layout listener per
 * activity in LISTENERS and calls back only when the height changes.
 * unregisterSoftInputChangedListener must get the same activity to detach it. fixSoftInputLeaks
 * clears input method manager fields that still point into the given activity's window.
 */
package com.belvovia.common.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.WeakHashMap;

/** Soft keyboard helpers. */
public final class KeyboardUtils {
    private static final int SOFT_INPUT_MIN_HEIGHT_DP = 80;
    /**
     * Keys are weak so a finished activity can be collected; the listener is weak here too because
     * the view tree observer holds it strongly while attached.
     */
    private static final WeakHashMap<Activity, WeakReference<ViewTreeObserver.OnGlobalLayoutListener>> LISTENERS = new WeakHashMap<>();

    private KeyboardUtils() {
    }

    public static void showSoftInput(View view) {
        if (view == null) {
            return;
        }
        // The view is made focusable and focused first, because the keyboard is shown for the
        // focused view.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        InputMethodManager imm = imm(view.getContext());
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        }
    }

    public static void hideSoftInput(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With nothing focused, the decor view still supplies a window token to hide against.
            view = activity.getWindow().getDecorView();
        }
        hideSoftInput(view);
    }

    public static void hideSoftInput(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = imm(view.getContext());
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** True when the visible part of the window is at least 80dp shorter than the window. */
    public static boolean isSoftInputVisible(Activity activity) {
        return getSoftInputHeight(activity) >= SizeUtils.dp2px(SOFT_INPUT_MIN_HEIGHT_DP);
    }

    private static int getSoftInputHeight(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Rect rect = new Rect();
        decor.getWindowVisibleDisplayFrame(rect);
        // Pixels hidden below the visible frame; e.g. decor bottom 2400 and visible bottom 1500
        // give 900, and a negative difference becomes 0.
        return Math.max(0, decor.getBottom() - rect.bottom);
    }

    public static void registerSoftInputChangedListener(Activity activity, OnSoftInputChangedListener listener) {
        // Dropping any earlier listener first keeps one listener per activity.
        unregisterSoftInputChangedListener(activity);
        final View content = activity.findViewById(android.R.id.content);
        // A one-element array lets the lambda update the last height; starting at the current
        // height means an unchanged first layout does not fire.
        final int[] last = {getSoftInputHeight(activity)};
        // Only a weak reference is captured, so the attached listener does not keep the activity
        // alive; once it is collected, layouts are ignored.
        final WeakReference<Activity> activityRef = new WeakReference<>(activity);
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = () -> {
            Activity host = activityRef.get();
            if (host == null) {
                return;
            }
            int height = getSoftInputHeight(host);
            if (height != last[0]) {
                last[0] = height;
                listener.onSoftInputChanged(height);
            }
        };
        content.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        LISTENERS.put(activity, new WeakReference<>(layoutListener));
    }

    public static void unregisterSoftInputChangedListener(Activity activity) {
        WeakReference<ViewTreeObserver.OnGlobalLayoutListener> ref = LISTENERS.remove(activity);
        // The listener may already be collected, and then there is nothing to detach.
        ViewTreeObserver.OnGlobalLayoutListener listener = ref == null ? null : ref.get();
        if (listener != null) {
            View content = activity.findViewById(android.R.id.content);
            if (content != null) {
                content.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
            }
        }
    }

    /** Drops the input method manager's references to this activity's views (a known leak). */
    public static void fixSoftInputLeaks(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = imm(activity);
        if (imm == null) {
            return;
        }
        Window window = activity.getWindow();
        for (String name : new String[]{"mLastSrvView", "mServedView", "mNextServedView", "mCurRootView"}) {
            try {
                Field field = InputMethodManager.class.getDeclaredField(name);
                field.setAccessible(true);
                Object value = field.get(imm);
                // Only fields whose view sits in this activity's window are cleared; views of
                // other windows are left in place.
                if (value instanceof View && window != null && ((View) value).getRootView() == window.getDecorView().getRootView()) {
                    field.set(imm, null);
                }
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                // the field does not exist on this platform version
            }
        }
    }

    private static InputMethodManager imm(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public interface OnSoftInputChangedListener {
        void onSoftInputChanged(int height);
    }
}
