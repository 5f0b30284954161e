package com.elverel.recommendations.remote.interfaces.content;

/**
 * Remote interface for the ViewStats entity - aggregated stats for which user has viewed which workbook.
 */
public interface IRemoteViewStats {
    /**
     * ID of the user who viewed the workbook.
     */
    public Integer getUserId();

    /**
     * ID of the workbook viewed by the user.
     */
    public Integer getWorkbookId();

    /**
     * Number of times that this user viewed this workbook.
     */
    public Integer getViewCount();
}
