/*
 * Publishes well-known string attribute names for callers to set on spans. Each wraps the matching
 * internal standard name in an EAttributeName, so callers only deal with the OpenTelemetry type.
 */
package com.elverel.endeavour.client;

import com.elverel.endeavour.client.impl.AttributeName;

/**
 * A set of the well defined string attribute names.
 */
public final class StandardStringAttributes {
    public static final io.opentelemetry.common.AttributeName LOCALE = new EAttributeName(AttributeName.Standard.LOCALE);
    public static final io.opentelemetry.common.AttributeName LANGUAGE = new EAttributeName(AttributeName.Standard.LANGUAGE);
    /**
     * SITE_LUID and SITE_ID are separate attribute names, as are WORKBOOK_LUID and WORKBOOK_ID.
     * Setting one never fills in the other.
     */
    public static final io.opentelemetry.common.AttributeName SITE_LUID = new EAttributeName(AttributeName.Standard.SITE_LUID);
    public static final io.opentelemetry.common.AttributeName SITE_ID = new EAttributeName(AttributeName.Standard.SITE_ID);
    public static final io.opentelemetry.common.AttributeName USER_LUID = new EAttributeName(AttributeName.Standard.USER_LUID);
    public static final io.opentelemetry.common.AttributeName SESSION_ID = new EAttributeName(AttributeName.Standard.SESSION_ID);
    public static final io.opentelemetry.common.AttributeName WORKBOOK_LUID = new EAttributeName(AttributeName.Standard.WORKBOOK_LUID);
    public static final io.opentelemetry.common.AttributeName WORKBOOK_ID = new EAttributeName(AttributeName.Standard.WORKBOOK_ID);
    /**
     * WORKSHEET_ID and DATASOURCE_ID exist only in an ID form here, with no LUID counterpart.
     */
    public static final io.opentelemetry.common.AttributeName WORKSHEET_ID = new EAttributeName(AttributeName.Standard.WORKSHEET_ID);
    public static final io.opentelemetry.common.AttributeName DATASOURCE_ID = new EAttributeName(AttributeName.Standard.DATASOURCE_ID);
}
