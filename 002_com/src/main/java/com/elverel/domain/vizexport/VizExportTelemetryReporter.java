/*
 * Builds product-usage telemetry events for view and workbook exports and sends them to the
 * telemetry event reporter. Each public report method creates an event in the exportFormat
 * category and sets its format-specific properties. It then calls populateCommonProperties to add
 * workbook, view, endpoint, user, site and the public flag before reporting. reportExportViewEvent
 * maps a numeric export type to the image, PDF or CSV reporter.
 */
package com.elverel.domain.vizexport;

import com.vallalor.core.config.IAppConfig;
import com.elverel.nativeapi.dll.DoExportType;
import com.elverel.telemetry.client.ProductUsageEvent;
import com.elverel.telemetry.client.TelemetryEventCategory;
import com.elverel.telemetry.helper.TelemetryHelper;

import org.springframework.stereotype.Service;

/**
 * Viz Export telemetry reporting service
 */
@Service
public class VizExportTelemetryReporter implements IVizExportTelemetryReporter {

    /**
     * Configuration key that is read on every report to fill the Public property.
     */
    public static final String PUBLIC_ENABLED_FLAG = "public.enabled";

    private static final TelemetryEventCategory EXPORT_EVENT = new TelemetryEventCategory("exportFormat");

    //constants for various property values:
    private static final String STR_FORMAT = "Format";
    private static final String STR_VIEW_EXPORT_OPTION = "viewExportOption";
    private static final String STR_ORIENTATION = "Orientation";
    private static final String STR_SCALING = "Scaling";
    private static final String STR_PAGESIZE = "PageSize";
    private static final String STR_NUMVIEWS = "NumViews";
    private static final String STR_ENDPOINT = "Endpoint";
    private static final String STR_WORKBOOK_ID = "WorkbookId";
    private static final String STR_VIEW_ID = "ViewId";
    private static final String STR_USR_ID = "UserId";
    private static final String STR_SITE_ID = "SiteId";
    private static final String STR_PUBLIC = "Public";

    //export formats
    private static final String IMAGE = "image";
    private static final String PDF = "pdf";
    private static final String PPTX = "pptx";
    private static final String EXCEL = "excel";
    private static final String CSV = "csv";

    //export options
    private static final String THIS_VIEW = "this view";
    private static final String ENTIRE_WORKBOOK = "entire workbook";

    /**
     * Obtained in the constructor from the same configuration. Each report asks it for the event
     * reporter at send time.
     */
    private TelemetryHelper m_telemetryHelper;
    private IAppConfig m_appConfig;

    public VizExportTelemetryReporter(IAppConfig config) {
        m_telemetryHelper = TelemetryHelper.getInstance(config);
        m_appConfig = config;
    }

    /**
     * Any export type other than PNG, PDF or CSV throws IllegalArgumentException, so other formats
     * must call their own reporters directly.
     */
    public void reportExportViewEvent(int exportType, Integer workbookId, Integer viewId,
            Endpoint endpoint, Integer userId, Integer siteId) {
        if (exportType == DoExportType.PNG) {
            reportExportImageEvent(workbookId, viewId, endpoint, userId, siteId);
        } else if (exportType == DoExportType.PDF) {
            // Reports a single-view PDF. A numViews of 1 sets viewExportOption to this view, and
            // -1 is reported for orientation, scaling and page size.
            reportExportPdfEvent(workbookId, viewId, endpoint,
                    1, -1, -1,
                    -1, userId, siteId);
        } else if (exportType == DoExportType.CSV) {
            reportExportCsvEvent(workbookId, viewId, endpoint, userId, siteId);
        } else {
            throw new IllegalArgumentException("Invalid export type: " + exportType);
        }
    }

    public void reportExportImageEvent(Integer workbookId, Integer viewId, Endpoint endpoint, Integer userId,
            Integer siteId) {
        ProductUsageEvent event = new ProductUsageEvent(EXPORT_EVENT);
        event.setProperty(STR_FORMAT, IMAGE);
        populateCommonProperties(workbookId, viewId, endpoint, userId, siteId, event);
        m_telemetryHelper.getEventReporter().report(event);
    }

    public void reportExportPdfEvent(Integer workbookId, Integer viewId, Endpoint endpoint,
            Integer numViews, Integer orientation, Integer scaling, Integer pageSize, Integer userId, Integer siteId) {
        ProductUsageEvent event = new ProductUsageEvent(EXPORT_EVENT);
        event.setProperty(STR_FORMAT, PDF);
        // A null numViews leaves out both viewExportOption and NumViews. Any other value than 1,
        // for example 5, is tagged entire workbook and reports NumViews 5.
        if (numViews != null) {
            event.setProperty(STR_VIEW_EXPORT_OPTION, numViews.intValue() == 1 ?
                THIS_VIEW :
                ENTIRE_WORKBOOK);
            event.setProperty(STR_NUMVIEWS, numViews.intValue());
        }
        // Orientation, scaling and page size are unboxed without null checks. Each must be
        // non-null, or a NullPointerException is thrown before anything is reported.
        event.setProperty(STR_ORIENTATION, orientation.intValue());
        event.setProperty(STR_SCALING, scaling.intValue());
        event.setProperty(STR_PAGESIZE, pageSize.intValue());
        populateCommonProperties(workbookId, viewId, endpoint, userId, siteId, event);
        m_telemetryHelper.getEventReporter().report(event);
    }

    public void reportExportPptxEvent(Integer workbookId, Integer numViews, Endpoint endpoint, Integer userId,
            Integer siteId) {
        ProductUsageEvent event = new ProductUsageEvent(EXPORT_EVENT);
        event.setProperty(STR_FORMAT, PPTX);
        event.setProperty(STR_NUMVIEWS, numViews.intValue());
        // This is a workbook-level event, so passing a null view id keeps ViewId off the event.
        // numViews must be non-null.
        populateCommonProperties(workbookId, null, endpoint, userId, siteId, event);
        m_telemetryHelper.getEventReporter().report(event);
    }

    public void reportExportExcelEvent(Integer workbookId, Integer viewId, Endpoint endpoint, Integer userId,
            Integer siteId) {
        ProductUsageEvent event = new ProductUsageEvent(EXPORT_EVENT);
        event.setProperty(STR_FORMAT, EXCEL);
        populateCommonProperties(workbookId, viewId, endpoint, userId, siteId, event);
        m_telemetryHelper.getEventReporter().report(event);
    }

    public void reportExportCsvEvent(Integer workbookId, Integer viewId, Endpoint endpoint, Integer userId,
            Integer siteId) {
        ProductUsageEvent event = new ProductUsageEvent(EXPORT_EVENT);
        event.setProperty(STR_FORMAT, CSV);
        populateCommonProperties(workbookId, null, endpoint, userId, siteId, event);
        m_telemetryHelper.getEventReporter().report(event);
    }

    private void populateCommonProperties(Integer workbookId, Integer viewId, Endpoint endpoint, Integer userId,
            Integer siteId, ProductUsageEvent event) {
        // The Public property is looked up from configuration on every event rather than stored by
        // the constructor.
        event.setProperty(STR_PUBLIC, m_appConfig.getBool(PUBLIC_ENABLED_FLAG).booleanValue());

        // Workbook and view ids are optional and left out when null. Endpoint, user id and site id
        // below are required, and a null value throws NullPointerException.
        if (workbookId != null) {
            event.setProperty(STR_WORKBOOK_ID, workbookId.intValue());
        }

        if (viewId != null) {
            event.setProperty(STR_VIEW_ID, viewId.intValue());
        }

        // Endpoint is sent as its ordinal, so reordering or inserting Endpoint constants changes
        // the numbers recorded for existing endpoints.
        event.setProperty(STR_ENDPOINT, endpoint.ordinal());
        event.setProperty(STR_USR_ID, userId.intValue());
        event.setProperty(STR_SITE_ID, siteId.intValue());
    }
}
