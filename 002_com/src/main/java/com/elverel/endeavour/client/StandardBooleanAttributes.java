/*
 * Publishes well-known boolean attribute names as OpenTelemetry attribute names. Each one wraps
 * the matching internal standard name in an EAttributeName.
 */
package com.elverel.endeavour.client;

import com.elverel.endeavour.client.impl.AttributeName;

/**
 * A set of well defined boolean attribute names.
 */
public final class StandardBooleanAttributes {
    /**
     * Each field name matches its internal standard name one to one.
     */
    public static final io.opentelemetry.common.AttributeName DATASOURCE_IS_CUBE = new EAttributeName(AttributeName.Standard.DATASOURCE_IS_CUBE);
    public static final io.opentelemetry.common.AttributeName DATASOURCE_IS_EXTRACT = new EAttributeName(AttributeName.Standard.DATASOURCE_IS_EXTRACT);
    public static final io.opentelemetry.common.AttributeName DATASOURCE_IS_LEGACY = new EAttributeName(AttributeName.Standard.DATASOURCE_IS_LEGACY);
    public static final io.opentelemetry.common.AttributeName DATASOURCE_IS_PUBLISHED = new EAttributeName(AttributeName.Standard.DATASOURCE_IS_PUBLISHED);
}
