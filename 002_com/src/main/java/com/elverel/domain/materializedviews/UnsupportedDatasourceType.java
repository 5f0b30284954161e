package com.elverel.domain.materializedviews;

/**
 * Why a view's data source cannot be accelerated; the value is what the web client shows.
 */
public enum UnsupportedDatasourceType {
    LIVE_CONNECTION("liveConnection"),
    PUBLISHED_DATASOURCE("publishedDatasource"),
    USER_FILTER("userFilter"),
    UNSUPPORTED_CONNECTION_CLASS("unsupportedConnectionClass");

    private final String m_value;

    UnsupportedDatasourceType(String value) {
        m_value = value;
    }

    public String getValue() {
        return m_value;
    }
}
