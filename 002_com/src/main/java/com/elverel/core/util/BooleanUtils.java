package com.elverel.core.util;

/**
 * Reads booleans from request and setting strings: "true"/"false", "yes"/"no", "y"/"n", "t"/"f",
 * "on"/"off" and "1"/"0", case ignored.
 */
public final class BooleanUtils
{
    private BooleanUtils()
    {
    }

    /** True only for a value that reads as true. */
    public static boolean toBool(String value)
    {
        return toBool(value, false);
    }

    /** The value read as a boolean; a missing or unreadable value gives the default. */
    public static boolean toBool(String value, boolean defaultValue)
    {
        if (value == null)
        {
            return defaultValue;
        }
        String trimmed = value.trim();
        if ("1".equals(trimmed))
        {
            return true;
        }
        if ("0".equals(trimmed))
        {
            return false;
        }
        Boolean parsed = org.apache.commons.lang3.BooleanUtils.toBooleanObject(trimmed);
        return parsed == null ? defaultValue : parsed;
    }

    /** As above, with a default that may be null: a missing or unreadable value gives it as it is. */
    public static Boolean toBool(String value, Boolean defaultValue)
    {
        return value == null || (!"1".equals(value.trim()) && !"0".equals(value.trim())
                && org.apache.commons.lang3.BooleanUtils.toBooleanObject(value.trim()) == null)
                ? defaultValue : Boolean.valueOf(toBool(value, false));
    }
}
