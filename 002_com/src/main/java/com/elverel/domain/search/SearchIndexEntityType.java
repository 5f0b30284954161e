package com.elverel.domain.search;

/**
 * The kinds of searchable entity that can be tracked for reindexing.
 */
public enum SearchIndexEntityType {
    DATA_CONNECTION,
    DATASOURCE,
    FAVORITE,
    PROJECT,
    VIEW,
    WORKBOOK,
    SYSTEM_USER,
    USER,
    GROUP,
    SITE,
    DOMAIN,
    FLOW,
    FLOW_DRAFT,
    DATA_ROLE,
    LENS,
    METRIC,
    PUBLISHED_CONNECTION
}
