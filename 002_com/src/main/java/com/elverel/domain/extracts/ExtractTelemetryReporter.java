/*
 * Records one extract job's outcome (content, schedule, timing, status, size and error codes) as a
 * product usage event. When Endeavour is enabled, it also records that outcome as an event on the
 * current trace span. Both paths first check isOnlineOrFeatureFlagOff, which passes only when the
 * ExtractTelemetry flag is set and neither saas.enabled nor public.enabled is true. The public
 * method builds and reports the usage event, then hands the same telemetry object to the private
 * span method. Each method catches its own exceptions and logs them at info level, so a telemetry
 * failure is not thrown back to the caller.
 */
package com.elverel.domain.extracts;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.FeatureFlags;
import com.elverel.domain.content.extracts.ExtractManagementTelemetry;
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

public class ExtractTelemetryReporter
{
    private static final Logger LOGGER = LoggerFactory.getLogger(ExtractTelemetryReporter.class);

    /**
     * Every usage event built here falls under this single category.
     */
    private static final TelemetryEventCategory EXTRACT_MANAGEMENT_EVENTS = new TelemetryEventCategory("ExtractManagementEvents");

    private final IAppConfig m_config;
    /**
     * Obtained once in the constructor from the same config that later drives the gate checks.
     */
    private final TelemetryHelper m_telemetryHelper;

    public ExtractTelemetryReporter(IAppConfig config)
    {
        m_config = config;
        m_telemetryHelper = TelemetryHelper.getInstance(m_config);
    }

    /**
     * Reports extract management telemetry as a product usage event, and to Endeavour when it is enabled.
     */
    public void reportExtractManagementEventOnPremOnly(ExtractManagementTelemetry extractManagementTelemetry)
    {
        // When the gate fails, nothing is built and neither telemetry path runs.
        if (isOnlineOrFeatureFlagOff())
        {
            return;
        }

        // Any exception while building or reporting is caught below. This includes a
        // NullPointerException from a null time field. In that case the usage event is not sent
        // and the span event is skipped.
        try
        {
            ProductUsageEvent event = new ProductUsageEvent(EXTRACT_MANAGEMENT_EVENTS);
            // Each property key is the lowercase wire name held by the enum constant. The span
            // path uses the same names as attribute names, so the two records line up field for
            // field.
            event.setProperty(ExtractTelemetryProperties.CONTENT_TYPE.getValue(), extractManagementTelemetry.content_type);
            event.setProperty(ExtractTelemetryProperties.CONTENT_LUID.getValue(), extractManagementTelemetry.content_luid);
            event.setProperty(ExtractTelemetryProperties.JOB_TYPE.getValue(), extractManagementTelemetry.job_type);
            event.setProperty(ExtractTelemetryProperties.SCHEDULE_NAME.getValue(), extractManagementTelemetry.schedule_name);
            event.setProperty(ExtractTelemetryProperties.SCHEDULE_TYPE.getValue(), extractManagementTelemetry.schedule_type);
            // The three time fields are rendered with toString. A null value throws here before
            // anything is reported.
            event.setProperty(ExtractTelemetryProperties.QUEUED_TIME.getValue(), extractManagementTelemetry.queued_time.toString());
            event.setProperty(ExtractTelemetryProperties.START_TIME.getValue(), extractManagementTelemetry.start_time.toString());
            event.setProperty(ExtractTelemetryProperties.END_TIME.getValue(), extractManagementTelemetry.end_time.toString());
            // Numeric fields are stored as decimal strings here, so 125 becomes "125". The span
            // path passes the same numbers as typed long attributes instead.
            event.setProperty(ExtractTelemetryProperties.TOTAL_TIME_SECONDS.getValue(), String.valueOf(extractManagementTelemetry.total_time_seconds));
            event.setProperty(ExtractTelemetryProperties.RUN_TIME_SECONDS.getValue(), String.valueOf(extractManagementTelemetry.run_time_seconds));
            event.setProperty(ExtractTelemetryProperties.STATUS.getValue(), extractManagementTelemetry.status);
            event.setProperty(ExtractTelemetryProperties.TABLEAU_ERROR_CODE.getValue(), extractManagementTelemetry.tableau_error_code);
            event.setProperty(ExtractTelemetryProperties.EXTRACT_SIZE_BYTES.getValue(), String.valueOf(extractManagementTelemetry.extract_size_bytes));
            event.setProperty(ExtractTelemetryProperties.TABLEAU_ERROR_SOURCE.getValue(), extractManagementTelemetry.tableau_error_source);
            event.setProperty(ExtractTelemetryProperties.TABLEAU_STATUS_CODE.getValue(), extractManagementTelemetry.tableau_status_code);

            // The usage event is reported before the span event. If this call throws, control
            // jumps to the catch and the Endeavour step does not run.
            m_telemetryHelper.getEventReporter().report(event);

            // The span event is added only when Endeavour is enabled in the same config.
            if (EndeavourUtils.isEndeavourEnabled(m_config))
            {
                reportEndeavourExtractManagementEventOnPremOnly(extractManagementTelemetry);
            }
        }
        catch (Exception ex)
        {
            // Logged at info with the exception attached; the caller continues normally.
            LOGGER.info("tableau-extract-management: unable to report status change to telemetry", ex);
        }
    }

    /**
     * Logs extract management telemetry to the current span as an event.
     */
    private void reportEndeavourExtractManagementEventOnPremOnly(ExtractManagementTelemetry extractManagementTelemetry)
    {
        // Applies the same gate as the public method; when it fails, no tracer call is made.
        if (isOnlineOrFeatureFlagOff())
        {
            return;
        }

        // This try is separate, so a tracing failure is logged here and does not reach the
        // caller's catch.
        try
        {
            // The event is attached to whichever span the Endeavour tracer reports as current at
            // the moment of the call.
            Span span = Endeavour.getTracer().getCurrentSpan();

            // Attributes follow the same field order and names as the usage event properties.
            Attributes.Builder attributeBuilder = Attributes.newBuilder();
            attributeBuilder.setAttribute(AttributeName.create(ExtractTelemetryProperties.CONTENT_TYPE.getValue()), AttributeValue.stringAttributeValue(extractManagementTelemetry.content_type));
            attributeBuilder.setAttribute(AttributeName.create(ExtractTelemetryProperties.CONTENT_LUID.getValue()), AttributeValue.stringAttributeValue(extractManagementTelemetry.content_luid));
            attributeBuilder.setAttribute(AttributeName.create(ExtractTelemetryProperties.JOB_TYPE.getValue()), AttributeValue.stringAttributeValue(extractManagementTelemetry.job_type));
            attributeBuilder.setAttribute(AttributeName.create(ExtractTelemetryProperties.SCHEDULE_NAME.getValue()), AttributeValue.stringAttributeValue(extractManagementTelemetry.schedule_name));
            attributeBuilder.setAttribute(AttributeName.create(ExtractTelemetryProperties.SCHEDULE_TYPE.getValue()), AttributeValue.stringAttributeValue(extractManagementTelemetry.schedule_type));
            // A null time here throws inside this method's try, so the span event is dropped and
            // logged.
            attributeBuilder.setAttribute(AttributeName.create(ExtractTelemetryProperties.QUEUED_TIME.getValue()), AttributeValue.stringAttributeValue(extractManagementTelemetry.queued_time.toString()));
            attributeBuilder.setAttribute(AttributeName.create(ExtractTelemetryProperties.START_TIME.getValue()), AttributeValue.stringAttributeValue(extractManagementTelemetry.start_time.toString()));
            attributeBuilder.setAttribute(AttributeName.create(ExtractTelemetryProperties.END_TIME.getValue()), AttributeValue.stringAttributeValue(extractManagementTelemetry.end_time.toString()));
            // Durations and size stay numeric as long attributes, unlike the string form used in
            // the usage event.
            attributeBuilder.setAttribute(AttributeName.create(ExtractTelemetryProperties.TOTAL_TIME_SECONDS.getValue()), AttributeValue.longAttributeValue(extractManagementTelemetry.total_time_seconds));
            attributeBuilder.setAttribute(AttributeName.create(ExtractTelemetryProperties.RUN_TIME_SECONDS.getValue()), AttributeValue.longAttributeValue(extractManagementTelemetry.run_time_seconds));
            attributeBuilder.setAttribute(AttributeName.create(ExtractTelemetryProperties.STATUS.getValue()), AttributeValue.stringAttributeValue(extractManagementTelemetry.status));
            attributeBuilder.setAttribute(AttributeName.create(ExtractTelemetryProperties.TABLEAU_ERROR_CODE.getValue()), AttributeValue.stringAttributeValue(extractManagementTelemetry.tableau_error_code));
            attributeBuilder.setAttribute(AttributeName.create(ExtractTelemetryProperties.EXTRACT_SIZE_BYTES.getValue()), AttributeValue.longAttributeValue(extractManagementTelemetry.extract_size_bytes));
            attributeBuilder.setAttribute(AttributeName.create(ExtractTelemetryProperties.TABLEAU_ERROR_SOURCE.getValue()), AttributeValue.stringAttributeValue(extractManagementTelemetry.tableau_error_source));
            attributeBuilder.setAttribute(AttributeName.create(ExtractTelemetryProperties.TABLEAU_STATUS_CODE.getValue()), AttributeValue.stringAttributeValue(extractManagementTelemetry.tableau_status_code));

            // All attributes go on one span event named extract_management_events, built once from
            // the builder.
            span.addEvent("extract_management_events", attributeBuilder.build());
        }
        catch (Exception ex)
        {
            LOGGER.info("tableau-extract-management: unable to report status change to telemetry", ex);
        }
    }

    /**
     * Returns true, meaning skip reporting, when the ExtractTelemetry flag is unset or either
     * saas.enabled or public.enabled is true. A missing property counts as false. For example,
     * with the flag set, saas.enabled absent and public.enabled=false, the result is false and
     * reporting goes ahead.
     */
    private boolean isOnlineOrFeatureFlagOff()
    {
        return !FeatureFlags.isFeatureFlagSet(m_config, "ExtractTelemetry")
                || m_config.getProperty("saas.enabled", Boolean.class).orElse(false)
                || m_config.getProperty("public.enabled", Boolean.class).orElse(false);
    }

    /**
     * Maps each reported field to the fixed string used both as the usage event property key and
     * as the span attribute name.
     */
    enum ExtractTelemetryProperties
    {
        CONTENT_TYPE("content_type"),
        CONTENT_LUID("content_luid"),
        JOB_TYPE("job_type"),
        SCHEDULE_TYPE("schedule_type"),
        SCHEDULE_NAME("schedule_name"),
        QUEUED_TIME("queued_time"),
        START_TIME("start_time"),
        END_TIME("end_time"),
        TOTAL_TIME_SECONDS("total_time_seconds"),
        RUN_TIME_SECONDS("run_time_seconds"),
        STATUS("status"),
        EXTRACT_SIZE_BYTES("extract_size_bytes"),
        TABLEAU_ERROR_SOURCE("tableau_error_source"),
        TABLEAU_ERROR_CODE("tableau_error_code"),
        TABLEAU_STATUS_CODE("tableau_status_code");

        /**
         * The wire name passed to the constructor; it never changes after construction.
         */
        private final String m_value;

        ExtractTelemetryProperties(String value)
        {
            m_value = value;
        }

        String getValue()
        {
            return m_value;
        }
    }
}
