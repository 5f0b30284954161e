/*
 * Declares the telemetry events recorded for each export kind. Each event carries the Endpoint the
 * request came through and a duration. View, image and PDF events are keyed by view ids, while
 * Excel and CSV events are keyed by the user and the user's site.
 */
package com.elverel.domain.vizexport;

public interface IVizExportTelemetryReporter {
    /**
     * siteId is a primitive int here, so this is the only event whose site id cannot be null.
     */
    void reportExportViewEvent(int siteId, Integer viewId, Integer customizedViewId, Endpoint endpoint, Integer duration, Integer overarchingViewId);
    void reportExportImageEvent(Integer siteId, Integer viewId, Endpoint endpoint, Integer duration, Integer overarchingViewId);
    void reportExportPdfEvent(Integer siteId, Integer viewId, Endpoint endpoint, Integer duration, Integer numInstances, Integer overarchingViewId, Integer orientation, Integer numSheets, Integer scope);
    void reportExportPptxEvent(Integer siteId, Integer overarchingViewId, Endpoint endpoint, Integer duration, Integer numSheets);
    void reportExportExcelEvent(Integer userId, Integer userSiteId, Endpoint endpoint, Integer numSheets, Integer duration);
    void reportExportCsvEvent(Integer userId, Integer userSiteId, Endpoint endpoint, Integer numSheets, Integer duration);

    /**
     * Lists the request channels an export can arrive through.
     */
    public enum Endpoint {
        VIZPORTAL,
        REST,

        // Indicates a viz export query coming from tabcmd
        TABCMD;
    }
}
