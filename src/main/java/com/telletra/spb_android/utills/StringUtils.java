/*
 * Checks whether a string holds only ASCII digits; an empty string counts.
 */
package com.telletra.spb_android.utills;

import java.util.regex.Pattern;

public class StringUtils {

    public static boolean isNumeric(String numberString) {
        return Pattern.matches("^[0-9]*$", numberString);
    }
}
