package com.ai.addxbase;

/** The signed-in user, as modules other than the account screens read it. */
public final class UserManager {
    private static final UserManager INSTANCE = new UserManager();

    private UserManager() {
    }

    public static UserManager getInstance() {
        return INSTANCE;
    }

    /** The signed-in account's id (AccountManager), -1 when no one is signed in. */
    public int getUserId() {
        return AccountManager.getInstance().getUserId();
    }

    /** Whether someone is signed in (AccountManager). */
    public boolean isLogin() {
        return AccountManager.getInstance().isLogin();
    }
}
