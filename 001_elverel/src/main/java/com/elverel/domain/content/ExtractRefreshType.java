package com.elverel.domain.content;

/**
 * IDatasourceService.updateExtract takes its refresh type as a String, not as this enum.
 */
public enum ExtractRefreshType {
    UNKNOWN,
    FULL,
    INCREMENTAL
}
