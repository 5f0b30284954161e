package com.elverel.endeavour.client.utils;

import com.elverel.endeavour.boot.EndeavourHelper;

/** Helpers for values put into telemetry. */
public final class EndeavourUtils {

    /** The SHA-256 (hex) of the value, so that personal data is not sent; null or empty stays as is. */
    public static String anonymizeString(String value) {
        return EndeavourHelper.anonymizeString(value);
    }

    private EndeavourUtils() {}
}
