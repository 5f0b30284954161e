package com.elverel.domain.alerts;

/**
 * The kinds of content that alerts can be raised on.
 */
public enum AlertableResourceType {
    Datasource,
    Workbook,
    Flow
}
