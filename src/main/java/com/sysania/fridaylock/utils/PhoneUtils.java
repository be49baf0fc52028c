/*
 * Tests whether a whole string is a phone number, or reduces the first phone-like run to digits
 * and '+', returning the input unchanged if none is found.
 */
package com.sysania.fridaylock.utils;

import android.util.Patterns;

import java.util.regex.Matcher;

public class PhoneUtils {

    public static boolean isPhoneNumber(String str) {
        return Patterns.PHONE.matcher(str).matches();
    }

    public static String normalizePhone(String str) {
        Matcher matcher = Patterns.PHONE.matcher(str);
        if(matcher.find()){
            return Patterns.digitsAndPlusOnly(matcher);
        } else {
            return str;
        }
    }
}
