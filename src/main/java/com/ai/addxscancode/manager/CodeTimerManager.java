package com.ai.addxscancode.manager;

/** The code-resend wait (TimeCounterHelper) under the name the nickname screen uses. */
public final class CodeTimerManager extends TimeCounterHelper {
    private static final CodeTimerManager INSTANCE = new CodeTimerManager();

    private CodeTimerManager() {
    }

    public static CodeTimerManager getInstance() {
        return INSTANCE;
    }

    @Override
    public long getTimer(String account, int type) {
        return TimeCounterHelper.getInstance().getTimer(account, type);
    }
}
