package com.belvovia.common.utils;

import java.util.regex.Pattern;

/** Format checks of what users type as account or code. */
public final class MatchUtils {
    /** Mainland China mobile number: 11 digits starting 13-19. */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    /** Verification codes are 6 digits. */
    private static final Pattern VCODE = Pattern.compile("^\\d{6}$");

    private MatchUtils() {
    }

    public static boolean checkPhoneNumber(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    public static boolean checkEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    public static boolean checkVCode(String code) {
        return code != null && VCODE.matcher(code).matches();
    }
}
