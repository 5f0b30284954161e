/*
 * Converts strings to and from form URL encoding in UTF-8, passing null through unchanged; "a b&c"
 * encodes to "a+b%26c".
 */
package com.elverel.utils;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * URL encoding in UTF-8 ("application/x-www-form-urlencoded": a space becomes "+").
 */
public final class EncodingUtils
{
    private EncodingUtils()
    {
    }

    public static String urlEncode(String value)
    {
        return value == null ? null : URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    public static String urlDecode(String value)
    {
        // A malformed escape such as "%G1" makes URLDecoder throw IllegalArgumentException.
        return value == null ? null : URLDecoder.decode(value, StandardCharsets.UTF_8);
    }
}
