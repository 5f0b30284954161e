package com.elverel.domain.content.workbooks.metadata;

/**
 * The different types of Workbook Change Life Cycle events you can perform on a Workbook.
 */
public enum WorkbookLifeCycleEventType
{
    /**
     * Reordering these constants changes their ordinal() and compareTo results.
     */
    Publish,
    Republish,
    Delete,
    Download,
    Update
}
