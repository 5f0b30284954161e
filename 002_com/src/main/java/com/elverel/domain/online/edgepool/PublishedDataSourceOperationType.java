/*
 * Tells a live query apart from an extract refresh on a published data source.
 */
package com.elverel.domain.online.edgepool;

public enum PublishedDataSourceOperationType {
    LIVE_QUERY,
    EXTRACT_REFRESH
}
