package com.ai.guard.vicohome;

import com.blankj.rxbus.RxBus;

/** Closes the in-app alert dialogs (motion alerts, their counter strip, the call popup). */
public class DialogManager {
    public static final DialogManager helper = new DialogManager();

    /** Every in-app alert dismisses itself on this event. */
    public void hideDialog() {
        RxBus.getDefault().post(new Object(), "EVENT_DISMISS_ACTIVITY_DIALOG");
    }
}
