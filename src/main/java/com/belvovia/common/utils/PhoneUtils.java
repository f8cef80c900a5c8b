package com.belvovia.common.utils;

/** Phone number checks. */
public final class PhoneUtils {

    private PhoneUtils() {
    }

    /** Same rule as MatchUtils.checkPhoneNumber (mainland China mobile number). */
    public static boolean checkPhoneNumber(String phone) {
        return MatchUtils.checkPhoneNumber(phone);
    }
}
