package com.ai.guard.vicohome.weiget.dialog;

/**
 * Interim version (the help branch has the working one, which tells the user that an admin now
 * shares a camera; it replaces this file when it lands): shows nothing yet.
 */
public final class ShareRequestResultDialog {
    private ShareRequestResultDialog() {
    }

    public static void show(String adminName, String adminEmail, String deviceName) {
    }
}
