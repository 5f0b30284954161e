/*
 * Builds auxiliary ids from the current time followed by random base-36 groups.
 */
package com.elverel.controller.vizql.util;

import java.util.Date;

import org.apache.commons.codec.binary.Base32;

/**
 * Utility class responsible for generating auxiliary ids.
 */
public class GuidUtils
{
    /**
     * Picks a random base-36 digit.
     *
     * @return Returns a random character from 0-9 and a-z
     */
    private static char base36Digit()
    {
        final String digits = "0123456789abcdefghijklmnopqrstuvwxyz";
        // Math.random is below 1, so the floored index stays within 0 to 35.
        return digits.charAt((int) Math.floor(Math.random() * digits.length()));
    }

    private static String b36(int len)
    {
        String result = "";
        for (int i = 0; i < len; i++)
        {
            result += base36Digit();
        }
        return result;
    }

    public static String generateUniqueAuxiliaryId()
    {
        final long ms = new Date().getTime();
        final String msString = String.valueOf(ms);
        final Base32 base32 = new Base32();
        // The decimal digits of the millisecond count, not its binary value, are Base32-encoded
        // and lower-cased; a '$' and five dash-joined random groups of 4, 2, 2, 2 and 6 characters
        // follow.
        final String base32String = base32.encodeAsString(msString.getBytes()).toLowerCase();
        return base32String + "$" + b36(4) + "-" + b36(2) + "-" + b36(2) + "-" + b36(2) + "-" + b36(6);
    }

}
