package com.elverel.utils;

public final class UnicodeUtils
{
    private UnicodeUtils()
    {
    }

    /** The number of characters as a user counts them: Unicode code points, not UTF-16 units. */
    public static int getUnicodeCharacterCount(String value)
    {
        return value == null ? 0 : value.codePointCount(0, value.length());
    }
}
