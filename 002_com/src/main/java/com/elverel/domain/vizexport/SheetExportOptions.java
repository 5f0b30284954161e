/*
 * Holds the settings shared by every sheet export. Language and locale are fixed at construction,
 * and the other fields are public, mutable defaults that callers may change.
 */
package com.elverel.domain.vizexport;

import java.util.Date;
import java.util.Locale;

import org.apache.commons.codec.digest.DigestUtils;

public class SheetExportOptions {
    public final String language;
    public final Locale locale;

    // Optional options
    public Integer timeout = null;
    public Date minDataTime = null;
    /**
     * Defaults to true unless a caller clears it.
     */
    public boolean useDeviceSpecificDashboards = true;
    /**
     * Must stay non-null, because getShowCommandsHashString calls length() on it.
     */
    public String showCommandsQueryStr = "";

    public SheetExportOptions(String language, Locale locale) {
        this.language = language;
        this.locale = locale;
    }

    /**
     * Returns the empty string unchanged, and otherwise returns the 64-character hex SHA-256 of
     * the query string.
     */
    public String getShowCommandsHashString() {
        if (showCommandsQueryStr.length() == 0) {
            return showCommandsQueryStr;
        } else {
            return DigestUtils.sha256Hex(showCommandsQueryStr);
        }
    }
}
