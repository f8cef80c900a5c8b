package lib.support.ext.event;

import com.blankj.rxbus.RxBus;

/** Posts tag-only bus events and builds the dialogs' log texts. */
public final class DialogEventUtils {
    public static void sendEvent(RxBus bus, String tag) {
        bus.post(new Object(), tag);
    }

    public static String formatLogValue(String name, int value) {
        return name + value;
    }

    public static StringBuilder formatMessage(String prefix) {
        return new StringBuilder(prefix);
    }
}
