package com.elverel.solr;

/**
 * The Solr cores (collections) of the search server. {@link #toString()} gives the collection name.
 */
public enum Core {
    CONTENT,
    DATA_ROLE,
    FAVORITE,
    FLOW,
    FLOW_DRAFT,
    GROUP,
    LENS,
    METRIC,
    PRINCIPALS,
    PROJECT,
    SITE,
    SYSTEM_USER,
    UNIFIED_DATASOURCE,
    UNIFIED_WORKBOOK,
    USER,
    VIEW,
    WORKBOOK;

    private final String m_collectionName = name().toLowerCase(java.util.Locale.ROOT);

    @Override
    public String toString() {
        return m_collectionName;
    }
}
