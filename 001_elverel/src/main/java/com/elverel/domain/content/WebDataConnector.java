package com.elverel.domain.content;

/**
 * Constants only, and final, so it cannot be subclassed.
 */
public final class WebDataConnector {

    // Public constants

    /** DB class of published [ and Live ] connections */
    public static final String DB_CLASS = "webdata-direct";

    /** DB class of Live (but not Published) connections */
    public static final String DB_CLASS_LIVE = "webdata";

}
