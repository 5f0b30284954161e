/*
 * Reports materialized-view lifecycle events (status changes, cache warming and job summaries) to
 * telemetry over two channels. Each public method first builds a ProductUsageEvent under a fixed
 * category and passes it to the event reporter obtained from TelemetryHelper. Then, only if
 * EndeavourUtils reports Endeavour as enabled for the stored config, a private twin adds an event
 * with the same data to the tracer's current span. Property keys come from the nested enum. Every
 * report method catches Exception and logs it at info, so reporting failures never reach the
 * caller.
 */
package com.elverel.domain.materializedviews.util;

import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.materializedviews.service.IMaterializedViewService;
import com.elverel.endeavour.boot.EndeavourUtils;
import com.elverel.endeavour.client.Endeavour;
import com.elverel.telemetry.client.ProductUsageEvent;
import com.elverel.telemetry.client.TelemetryEventCategory;
import com.elverel.telemetry.helper.TelemetryHelper;

import io.opentelemetry.common.AttributeName;
import io.opentelemetry.common.AttributeValue;
import io.opentelemetry.common.Attributes;
import io.opentelemetry.trace.Span;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The only instance fields are the config and the helper, both set in the constructor and never
 * reassigned, so no per-call state is kept on the instance.
 */
public class MaterializedViewTelemetryReporter
{
    private final TelemetryHelper m_telemetryHelper;
    /**
     * Kept so that each report call can ask EndeavourUtils whether the span channel is on; the
     * check runs on every call, not once at construction.
     */
    private final IAppConfig m_appConfig;
    private static final Logger LOGGER = LoggerFactory.getLogger(MaterializedViewTelemetryReporter.class);

    /**
     * These category strings are repeated as literal event names in the span twins' addEvent
     * calls, so a rename here must be mirrored there.
     */
    private static final TelemetryEventCategory MATERIALIZED_VIEWS_STATUS_CHANGE = new TelemetryEventCategory("data_acceleration_status_change");
    private static final TelemetryEventCategory MATERIALIZE_VIEWS_CACHE_WARMING = new TelemetryEventCategory("data_acceleration_cache_warming");
    private static final TelemetryEventCategory MATERIALIZATION_JOB_SUMMARY = new TelemetryEventCategory("data_acceleration_job_summary");

    /**
     * The standard properties that are used in the Materialized Views telemetry events.
     *
     * The name of each enum value represents a property used by the defined events.  The value
     * contains the actual name that is used to report the property.
     **/
    enum MaterializedViewTelemetryProperties
    {
        /**
         * Each constant's argument is the key actually sent, and getValue returns it:
         * WORKBOOK_ENABLED.getValue() yields "enabled", not "workbook_enabled".
         */
        WORKBOOK_LUID("workbook_luid"),
        SITE_LUID("site_luid"),
        WORKBOOK_ENABLED("enabled"),
        ERROR_CODE("error_code"),
        MATERIALIZED_VIEWS_SIZE_BYTES("materialized_views_size_bytes"),
        MATERIALIZED_QUERIES_SIZE_BYTES("materialized_queries_size_bytes"),
        EXECUTION_TIME_IN_MILLISEC("execution_time_in_millisec"),
        JOB_STATUS("job_status"),
        NUM_EMBEDDED_EXTRACT_CONNECTIONS("num_embedded_extract_connections"),
        NUM_EMBEDDED_LIVE_CONNECTIONS("num_embedded_live_connections"),
        NUM_PUBLISHED_EXTRACT_CONNECTIONS("num_published_extract_connections"),
        NUM_PUBLISHED_LIVE_CONNECTIONS("num_published_live_connections"),
        NUM_MATERIALIZED_QUERIES("num_materialized_queries");

        private final String m_value;

        MaterializedViewTelemetryProperties(String value)
        {
            this.m_value = value;
        }

        /**
         * Package-private accessor used by every setProperty and AttributeName.create call in this
         * class.
         */
        String getValue()
        {
            return this.m_value;
        }
    }

    /**
     * The helper is resolved once from the given config, and the same config is reused later for
     * the Endeavour check.
     */
    public MaterializedViewTelemetryReporter(IAppConfig appConfig)
    {
        this.m_appConfig = appConfig;
        this.m_telemetryHelper = TelemetryHelper.getInstance(m_appConfig);
    }

    /**
     * Reports a workbook's acceleration being switched on or off with only site, workbook and
     * flag; the longer overload adds four connection counts under the same category.
     */
    public void reportMaterializedViewsStatusChange(String siteLuid,
                                                    String workbookLuid,
                                                    boolean enabled)
    {
        try {
            ProductUsageEvent event = new ProductUsageEvent(MATERIALIZED_VIEWS_STATUS_CHANGE);
            event.setProperty(MaterializedViewTelemetryProperties.WORKBOOK_LUID.getValue(), workbookLuid);
            event.setProperty(MaterializedViewTelemetryProperties.SITE_LUID.getValue(), siteLuid);
            // The flag is sent here as the string "true" or "false", while the span twin records
            // it as a boolean attribute.
            event.setProperty(MaterializedViewTelemetryProperties.WORKBOOK_ENABLED.getValue(), String.valueOf(enabled));
            m_telemetryHelper.getEventReporter().report(event);

            // This is inside the same try as the report above, so if the product-usage report
            // throws, the span event is skipped too and one info line is logged.
            if (EndeavourUtils.isEndeavourEnabled(m_appConfig)) {
                endeavourReportMaterializedViewsStatusChange(siteLuid, workbookLuid, enabled);
            }
        } catch (Exception ex) {
            // Only the exception message is logged, with no stack trace, and the caller sees a
            // normal return.
            LOGGER.info("tableau-materialized-views: unable to report status change to telemetry. Error: {}", ex.getMessage());
        }
    }

    /**
     * Has its own try, so a tracer or span failure is logged here and never reaches the public
     * method's catch; the product-usage event has already been sent by then.
     */
    private void endeavourReportMaterializedViewsStatusChange(String siteLuid,
                                                              String workbookLuid,
                                                              boolean enabled)
    {
        try {
            Span span = Endeavour.getTracer().getCurrentSpan();

            Attributes.Builder attributeBuilder = Attributes.newBuilder();
            // Site and workbook are keyed by AttributeName.Standard constants rather than the enum
            // strings used for the product-usage event.
            attributeBuilder.setAttribute(AttributeName.Standard.WORKBOOK_LUID,
                    AttributeValue.stringAttributeValue(workbookLuid));
            attributeBuilder.setAttribute(AttributeName.Standard.SITE_LUID,
                    AttributeValue.stringAttributeValue(siteLuid));
            attributeBuilder.setAttribute(AttributeName.create(MaterializedViewTelemetryProperties.WORKBOOK_ENABLED.getValue()),
                    AttributeValue.booleanAttributeValue(enabled));

            // This event name matches the MATERIALIZED_VIEWS_STATUS_CHANGE category string.
            span.addEvent("data_acceleration_status_change", attributeBuilder.build());
        } catch (Exception ex) {
            LOGGER.info("tableau-materialized-views: unable to report status change to telemetry. Error: {}", ex.getMessage());
        }
    }

    /**
     * Same flow as the three-argument overload, plus counts of embedded and published extract and
     * live connections.
     */
    public void reportMaterializedViewsStatusChange(String siteLuid,
                                                    String workbookLuid,
                                                    boolean enabled,
                                                    int numEmbeddedExtractConnections,
                                                    int numEmbeddedLiveConnections,
                                                    int numPublishedExtractConnections,
                                                    int numPublishedLiveConnections)
    {
        try {
            ProductUsageEvent event = new ProductUsageEvent(MATERIALIZED_VIEWS_STATUS_CHANGE);
            event.setProperty(MaterializedViewTelemetryProperties.WORKBOOK_LUID.getValue(), workbookLuid);
            event.setProperty(MaterializedViewTelemetryProperties.SITE_LUID.getValue(), siteLuid);
            event.setProperty(MaterializedViewTelemetryProperties.WORKBOOK_ENABLED.getValue(), String.valueOf(enabled));
            // Counts are turned into strings, so 3 is sent as "3"; the span twin sends the same
            // ints as long attributes instead.
            event.setProperty(MaterializedViewTelemetryProperties.NUM_EMBEDDED_EXTRACT_CONNECTIONS.getValue(), String.valueOf(numEmbeddedExtractConnections));
            event.setProperty(MaterializedViewTelemetryProperties.NUM_EMBEDDED_LIVE_CONNECTIONS.getValue(), String.valueOf(numEmbeddedLiveConnections));
            event.setProperty(MaterializedViewTelemetryProperties.NUM_PUBLISHED_EXTRACT_CONNECTIONS.getValue(), String.valueOf(numPublishedExtractConnections));
            event.setProperty(MaterializedViewTelemetryProperties.NUM_PUBLISHED_LIVE_CONNECTIONS.getValue(), String.valueOf(numPublishedLiveConnections));
            // Reporting happens only after all seven properties are set, so an exception in any
            // setProperty call above skips both channels.
            m_telemetryHelper.getEventReporter().report(event);

            if (EndeavourUtils.isEndeavourEnabled(m_appConfig)) {
                endeavourReportMaterializedViewsStatusChange(siteLuid, workbookLuid, enabled,
                        numEmbeddedExtractConnections, numEmbeddedLiveConnections, numPublishedExtractConnections, numPublishedLiveConnections);
            }
        } catch (Exception ex) {
            LOGGER.info("tableau-materialized-views: unable to report status change to telemetry. Error: {}", ex.getMessage());
        }
    }

    /**
     * Mirrors the short span twin and adds the four counts; a failure here is caught locally, so
     * it never undoes or repeats the product-usage report.
     */
    private void endeavourReportMaterializedViewsStatusChange(String siteLuid,
                                                              String workbookLuid,
                                                              boolean enabled,
                                                              int numEmbeddedExtractConnections,
                                                              int numEmbeddedLiveConnections,
                                                              int numPublishedExtractConnections,
                                                              int numPublishedLiveConnections)
    {
        try {
            Span span = Endeavour.getTracer().getCurrentSpan();

            Attributes.Builder attributeBuilder = Attributes.newBuilder();
            attributeBuilder.setAttribute(AttributeName.Standard.WORKBOOK_LUID,
                    AttributeValue.stringAttributeValue(workbookLuid));
            attributeBuilder.setAttribute(AttributeName.Standard.SITE_LUID,
                    AttributeValue.stringAttributeValue(siteLuid));
            attributeBuilder.setAttribute(AttributeName.create(MaterializedViewTelemetryProperties.WORKBOOK_ENABLED.getValue()),
                    AttributeValue.booleanAttributeValue(enabled));
            // Each int count widens to long because it is passed to longAttributeValue.
            attributeBuilder.setAttribute(AttributeName.create(MaterializedViewTelemetryProperties.NUM_EMBEDDED_EXTRACT_CONNECTIONS.getValue()),
                    AttributeValue.longAttributeValue(numEmbeddedExtractConnections));
            attributeBuilder.setAttribute(AttributeName.create(MaterializedViewTelemetryProperties.NUM_EMBEDDED_LIVE_CONNECTIONS.getValue()),
                    AttributeValue.longAttributeValue(numEmbeddedLiveConnections));
            attributeBuilder.setAttribute(AttributeName.create(MaterializedViewTelemetryProperties.NUM_PUBLISHED_EXTRACT_CONNECTIONS.getValue()),
                    AttributeValue.longAttributeValue(numPublishedExtractConnections));
            attributeBuilder.setAttribute(AttributeName.create(MaterializedViewTelemetryProperties.NUM_PUBLISHED_LIVE_CONNECTIONS.getValue()),
                    AttributeValue.longAttributeValue(numPublishedLiveConnections));

            span.addEvent("data_acceleration_status_change", attributeBuilder.build());
        } catch (Exception ex) {
            LOGGER.info("tableau-materialized-views: unable to report status change to telemetry. Error: {}", ex.getMessage());
        }
    }

    /**
     * Reports that a workbook's cache was warmed, carrying only the site and workbook ids.
     */
    public void reportMaterializedViewsCacheWarming(String siteLuid,
                                               String workbookLuid)
    {
        try {
            ProductUsageEvent event = new ProductUsageEvent(MATERIALIZE_VIEWS_CACHE_WARMING);
            event.setProperty(MaterializedViewTelemetryProperties.WORKBOOK_LUID.getValue(), workbookLuid);
            event.setProperty(MaterializedViewTelemetryProperties.SITE_LUID.getValue(), siteLuid);
            m_telemetryHelper.getEventReporter().report(event);

            if (EndeavourUtils.isEndeavourEnabled(m_appConfig)) {
                // The Endeavour check sits inside the same try as the report, so a product-usage
                // failure also suppresses the span event.
                endeavourReportMaterializedViewsCacheWarming(siteLuid, workbookLuid);
            }
        } catch (Exception ex) {
            LOGGER.info("tableau-materialized-views: unable to report cache warming to telemetry. Error: {}", ex.getMessage());
        }
    }

    /**
     * Adds the same two ids as span attributes; failures are logged with the cache-warming
     * message, not the status-change one.
     */
    private void endeavourReportMaterializedViewsCacheWarming(String siteLuid,
                                                              String workbookLuid)
    {
        try {
            Span span = Endeavour.getTracer().getCurrentSpan();

            Attributes.Builder attributeBuilder = Attributes.newBuilder();
            attributeBuilder.setAttribute(AttributeName.Standard.WORKBOOK_LUID,
                    AttributeValue.stringAttributeValue(workbookLuid));
            attributeBuilder.setAttribute(AttributeName.Standard.SITE_LUID,
                    AttributeValue.stringAttributeValue(siteLuid));

            // This event name matches the MATERIALIZE_VIEWS_CACHE_WARMING category string.
            span.addEvent("data_acceleration_cache_warming", attributeBuilder.build());
        } catch (Exception ex) {
            LOGGER.info("tableau-materialized-views: unable to report cache warming to telemetry. Error: {}", ex.getMessage());
        }
    }

    /**
     * Reports a materialization job's outcome: state, optional error code, duration, the two sizes
     * and the query count. A null state throws at state.getValue(), which the catch logs, so
     * neither channel reports anything.
     */
    public void reportMaterializationSummary(IMaterializedViewService.MaterializedViewStateForResource state,
                                             String siteLuid,
                                             String workbookLuid,
                                             Long errorCode,
                                             long executionTimeInMillisec,
                                             long materializedViewsSizeInBytes,
                                             long materializedQueriesSizeInBytes,
                                             int numMaterializedQueries)
    {
        try {
            ProductUsageEvent event = new ProductUsageEvent(MATERIALIZATION_JOB_SUMMARY);
            event.setProperty(MaterializedViewTelemetryProperties.WORKBOOK_LUID.getValue(), workbookLuid);
            event.setProperty(MaterializedViewTelemetryProperties.SITE_LUID.getValue(), siteLuid);
            // Numeric values are passed to setProperty as numbers here, unlike the status-change
            // methods, which turn them into strings first.
            event.setProperty(MaterializedViewTelemetryProperties.EXECUTION_TIME_IN_MILLISEC.getValue(), executionTimeInMillisec);
            event.setProperty(MaterializedViewTelemetryProperties.MATERIALIZED_VIEWS_SIZE_BYTES.getValue(), materializedViewsSizeInBytes);
            event.setProperty(MaterializedViewTelemetryProperties.MATERIALIZED_QUERIES_SIZE_BYTES.getValue(), materializedQueriesSizeInBytes);
            event.setProperty(MaterializedViewTelemetryProperties.JOB_STATUS.getValue(), state.getValue());
            // A null error code leaves the error_code property out entirely rather than sending a
            // placeholder; the span twin follows the same rule.
            if (errorCode != null) {
                event.setProperty(MaterializedViewTelemetryProperties.ERROR_CODE.getValue(), errorCode.longValue());
            }
            event.setProperty(MaterializedViewTelemetryProperties.NUM_MATERIALIZED_QUERIES.getValue(), numMaterializedQueries);
            // Sent only after every property is set, so an exception in any earlier step skips
            // both channels.
            m_telemetryHelper.getEventReporter().report(event);

            if (EndeavourUtils.isEndeavourEnabled(m_appConfig)) {
                endeavourReportMaterializationSummary(state, siteLuid, workbookLuid, errorCode,
                        executionTimeInMillisec, materializedViewsSizeInBytes, materializedQueriesSizeInBytes, numMaterializedQueries);
            }
        } catch (Exception ex) {
            // Logged under the job-summary message, so the three kinds of failure can be told
            // apart in the logs.
            LOGGER.info("tableau-materialized-views: unable to report job summary to telemetry. Error: {}", ex.getMessage());
        }
    }

    /**
     * It receives the same arguments as the public method, which has already called
     * state.getValue() and so has already ruled out a null state.
     */
    private void endeavourReportMaterializationSummary(IMaterializedViewService.MaterializedViewStateForResource state,
                                                       String siteLuid,
                                                       String workbookLuid,
                                                       Long errorCode,
                                                       long executionTimeInMillisec,
                                                       long materializedViewsSizeInBytes,
                                                       long materializedQueriesSizeInBytes,
                                                       int numMaterializedQueries)
    {
        try {
            Span span = Endeavour.getTracer().getCurrentSpan();

            Attributes.Builder attributeBuilder = Attributes.newBuilder();
            attributeBuilder.setAttribute(AttributeName.Standard.WORKBOOK_LUID,
                    AttributeValue.stringAttributeValue(workbookLuid));
            attributeBuilder.setAttribute(AttributeName.Standard.SITE_LUID,
                    AttributeValue.stringAttributeValue(siteLuid));
            attributeBuilder.setAttribute(AttributeName.create(MaterializedViewTelemetryProperties.EXECUTION_TIME_IN_MILLISEC.getValue()),
                    AttributeValue.longAttributeValue(executionTimeInMillisec));
            attributeBuilder.setAttribute(AttributeName.create(MaterializedViewTelemetryProperties.MATERIALIZED_VIEWS_SIZE_BYTES.getValue()),
                    AttributeValue.longAttributeValue(materializedViewsSizeInBytes));
            attributeBuilder.setAttribute(AttributeName.create(MaterializedViewTelemetryProperties.MATERIALIZED_QUERIES_SIZE_BYTES.getValue()),
                    AttributeValue.longAttributeValue(materializedQueriesSizeInBytes));
            // The job state is recorded as a long attribute under the job_status key, the same key
            // the product-usage event uses.
            attributeBuilder.setAttribute(AttributeName.create(MaterializedViewTelemetryProperties.JOB_STATUS.getValue()),
                    AttributeValue.longAttributeValue(state.getValue()));
            // The check guards the unboxing of errorCode for longAttributeValue; without it a null
            // would throw and the whole span event would be lost.
            if (errorCode != null) {
                attributeBuilder.setAttribute(AttributeName.create(MaterializedViewTelemetryProperties.ERROR_CODE.getValue()),
                        AttributeValue.longAttributeValue(errorCode));
            }
            attributeBuilder.setAttribute(AttributeName.create(MaterializedViewTelemetryProperties.NUM_MATERIALIZED_QUERIES.getValue()),
                    AttributeValue.longAttributeValue(numMaterializedQueries));

            // The attributes are built once and attached as a single event named like the
            // MATERIALIZATION_JOB_SUMMARY category.
            span.addEvent("data_acceleration_job_summary", attributeBuilder.build());
        } catch (Exception ex) {
            LOGGER.info("tableau-materialized-views: unable to report job summary to telemetry. Error: {}", ex.getMessage());
        }
    }
}
