package com.ai.guard.vicohome.push;

/** What A4xPushBaseManager offers its callers: register the push token, unregister, reset the badge. */
public interface PushInterface {
    void registerPush();

    void unRegisterPush();

    void resetBadgeNum();
}
