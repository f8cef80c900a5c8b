package com.ai.addxbind.devicebind.base;

import android.content.Context;

import com.ai.addxbind.devicebind.utils.BindJumpUtils;

/**
 * What the pages of one bind flow share beyond the bind check (BindCheckManager): whether the
 * flow is a new account's first camera (sIsRegisterFlow) or a change of Wi-Fi (sIsRebindWifi), set
 * by the flow's first pages; and the help chat icon of the bind pages.
 */
public class GlobalBindViewModel {
    public static final GlobalBindViewModel instance = new GlobalBindViewModel();
    public static final Companion Companion = new Companion();

    private boolean sIsRegisterFlow;
    private boolean sIsRebindWifi;

    public static GlobalBindViewModel getInstance() {
        return instance;
    }

    public boolean getSIsRegisterFlow() {
        return sIsRegisterFlow;
    }

    public void setSIsRegisterFlow(boolean registerFlow) {
        sIsRegisterFlow = registerFlow;
    }

    public boolean getSIsRebindWifi() {
        return sIsRebindWifi;
    }

    public void setSIsRebindWifi(boolean rebindWifi) {
        sIsRebindWifi = rebindWifi;
    }

    /** The help chat icon of the bind page named page was tapped: the user is asked what went wrong. */
    public void clickBindChatIcon(Context context, String page) {
        BindJumpUtils.toSelectionQuestionActivity(context, page);
    }

    public static final class Companion {
        public GlobalBindViewModel getInstance() {
            return instance;
        }
    }
}
