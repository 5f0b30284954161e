/*
 * Reports product-usage telemetry when a workbook's data-freshness policy is set or removed. When
 * Endeavour is enabled in the app config, it also adds a matching event to the current tracing
 * span. Each public method builds a ProductUsageEvent with the site, workbook and policy type, and
 * adds extra properties according to which policy sub-interface the policy implements. It reports
 * the event through the TelemetryHelper fetched in the constructor, then repeats the same data as
 * span attributes. Failures inside the reporting methods are caught and logged at info level and
 * are not rethrown.
 */
package com.elverel.data.caching.policies.utils;

import static io.opentelemetry.common.AttributeValue.stringAttributeValue;

import com.vallalor.core.config.IAppConfig;
import com.elverel.data.caching.policies.ICachingPolicy;
import com.elverel.endeavour.boot.EndeavourUtils;
import com.elverel.endeavour.client.Endeavour;
import com.elverel.telemetry.client.ProductUsageEvent;
import com.elverel.telemetry.client.TelemetryEventCategory;
import com.elverel.telemetry.helper.TelemetryHelper;

import io.opentelemetry.common.AttributeName;
import io.opentelemetry.common.AttributeName.Standard;
import io.opentelemetry.common.AttributeValue;
import io.opentelemetry.common.Attributes;
import io.opentelemetry.trace.Span;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataFreshnessTelemetryReporter {
    private static final Logger LOGGER = LoggerFactory.getLogger(DataFreshnessTelemetryReporter.class);
    private static final String DATA_FRESHNESS_POLICY = "data_freshness_policy";
    private static final String WORKBOOK_LUID = "workbook_luid";
    private static final String SITE_LUID = "site_luid";
    private static final String POLICY_TYPE = "policy_type";
    private static final String NUM_OF_DAYS = "num_of_days";
    private static final String FRESH_TIME_OF_DAYS_IN_MINUTES = "fresh_time_of_day_in_minutes";
    private static final String INTERVAL_IN_MINUTES = "interval_in_minutes";
    private static final String DEFAULT_DATA_FRESHNESS_POLICY = "Default";
    /**
     * Both update and deletion events use this category, and its name is also the span event name.
     */
    private static final TelemetryEventCategory DATA_FRESHNESS_POLICY_EVENT = new TelemetryEventCategory(DATA_FRESHNESS_POLICY);

    private final IAppConfig m_appConfig;
    private final TelemetryHelper m_telemetryHelper;

    public DataFreshnessTelemetryReporter(final IAppConfig appConfig) {
        m_appConfig = appConfig;
        // The helper is fetched once per reporter and reused for every report.
        m_telemetryHelper = TelemetryHelper.getInstance(m_appConfig);
    }

    /**
     * Each setter adds its property only when the policy implements the matching sub-interface.
     * For example, a weekly policy with days MONDAY and FRIDAY gets num_of_days = 2 and no
     * interval_in_minutes. A policy that implements several sub-interfaces gets several
     * properties. A null policy throws a NullPointerException at the policy type line, which is
     * caught, so nothing is reported.
     */
    public void reportDataFreshnessUpdate(String siteLuid, String workbookLuid, ICachingPolicy cachingPolicy){
        try {
            ProductUsageEvent event = new ProductUsageEvent(DATA_FRESHNESS_POLICY_EVENT);
            event.setProperty(SITE_LUID,siteLuid);
            event.setProperty(WORKBOOK_LUID, workbookLuid);
            event.setProperty(POLICY_TYPE, cachingPolicy.getCachingPolicyType().getValue());
            setFreshTimeOfDay(event, cachingPolicy);
            setNumOfDays(event, cachingPolicy);
            setIntervalInMinutes(event, cachingPolicy);

            // The Endeavour span event is sent only after this report call returns. If report
            // throws, the span event is skipped.
            m_telemetryHelper.getEventReporter().report(event);
            if (EndeavourUtils.isEndeavourEnabled(m_appConfig)) {
                endeavourReportDataFreshnessUpdate(siteLuid, workbookLuid, cachingPolicy);
            }
        } catch (Exception ex){
            // Only the exception message is logged, without the stack trace.
            LOGGER.info("tableau-caching-policies: unable to report policy creation to telemetry. Error: {}", ex.getMessage());
        }
    }


    private void setIntervalInMinutes(ProductUsageEvent event, ICachingPolicy cachingPolicy) {

        if (cachingPolicy instanceof ICachingPolicy.IIntervalCachingPolicy) {
            event.setProperty(INTERVAL_IN_MINUTES, ((ICachingPolicy.IIntervalCachingPolicy) cachingPolicy).getIntervalInMinutes());
        }
    }

    private void setFreshTimeOfDay(ProductUsageEvent event, ICachingPolicy cachingPolicy) {

        if (cachingPolicy instanceof ICachingPolicy.IDailyCachingPolicy) {
            // The value returned by getRefreshTimeOfDay is reported unchanged under the
            // fresh_time_of_day_in_minutes key.
            event.setProperty(FRESH_TIME_OF_DAYS_IN_MINUTES, ((ICachingPolicy.IDailyCachingPolicy) cachingPolicy).getRefreshTimeOfDay());
        }
    }

    private void setNumOfDays(final ProductUsageEvent event, final ICachingPolicy cachingPolicy) {
        Integer numOfDays = getNumOfDays(cachingPolicy);
        if (numOfDays == null) {
            return;
        }
        // The cast unboxes the Integer. The null check above prevents a NullPointerException here.
        event.setProperty(NUM_OF_DAYS, (int)numOfDays);
    }

    /**
     * Adds one event to whichever span the Endeavour tracer reports as current. Its own try/catch
     * means a tracing failure is logged here and does not reach the caller's catch.
     */
    private void endeavourReportDataFreshnessUpdate(String siteLuid, String workbookLuid, ICachingPolicy cachingPolicy) {
        try {
            final Span span = Endeavour.getTracer().getCurrentSpan();

            final Attributes.Builder attributeBuilder = Attributes.newBuilder();
            // The LUIDs use the library's standard attribute names. The policy-specific keys are
            // created from the same strings the usage event uses, so both outputs share key names.
            attributeBuilder.setAttribute(Standard.WORKBOOK_LUID, stringAttributeValue(workbookLuid));
            attributeBuilder.setAttribute(Standard.SITE_LUID, stringAttributeValue(siteLuid));
            attributeBuilder.setAttribute(AttributeName.create(POLICY_TYPE), stringAttributeValue(cachingPolicy.getCachingPolicyType().getValue()));
            setFreshTimeOfDay(attributeBuilder, cachingPolicy);
            setNumOfDays(attributeBuilder, cachingPolicy);
            setIntervalInMinutes(attributeBuilder, cachingPolicy);

            span.addEvent(DATA_FRESHNESS_POLICY, attributeBuilder.build());
        } catch (final Exception ex) {
            LOGGER.info("tableau-caching-policies: unable to report policy creation to telemetry (endeavor). Error: {}", ex.getMessage());
        }
    }

    private void setIntervalInMinutes(final Attributes.Builder attributeBuilder, final ICachingPolicy cachingPolicy) {
        if (cachingPolicy instanceof ICachingPolicy.IIntervalCachingPolicy) {
            // The int values are widened to long attribute values.
            attributeBuilder.setAttribute(AttributeName.create(INTERVAL_IN_MINUTES), AttributeValue.longAttributeValue(((ICachingPolicy.IIntervalCachingPolicy) cachingPolicy).getIntervalInMinutes()));
        }
    }

    private void setFreshTimeOfDay(final Attributes.Builder attributeBuilder, final ICachingPolicy cachingPolicy) {
        if (cachingPolicy instanceof ICachingPolicy.IDailyCachingPolicy) {
            attributeBuilder.setAttribute(AttributeName.create(FRESH_TIME_OF_DAYS_IN_MINUTES), AttributeValue.longAttributeValue(((ICachingPolicy.IDailyCachingPolicy) cachingPolicy).getRefreshTimeOfDay()));
        }
    }

    private void setNumOfDays(final Attributes.Builder attributeBuilder, final ICachingPolicy cachingPolicy) {
        Integer numOfDays = getNumOfDays(cachingPolicy);
        if (numOfDays == null) {
            return;
        }
        attributeBuilder.setAttribute(AttributeName.create(NUM_OF_DAYS), AttributeValue.longAttributeValue(numOfDays));
    }

    /**
     * Returns the size of the day set for weekly or monthly policies, with weekly checked first,
     * or null for any other type, in which case both setNumOfDays overloads leave the key out. For
     * example, a monthly policy with days {1, 15, 28} gives 3.
     */
    private Integer getNumOfDays(final ICachingPolicy cachingPolicy) {
        if (cachingPolicy instanceof ICachingPolicy.IWeeklyCachingPolicy) {
            return ((ICachingPolicy.IWeeklyCachingPolicy) cachingPolicy).getDays().size();
        }

        if (cachingPolicy instanceof ICachingPolicy.IMonthlyCachingPolicy) {
            return ((ICachingPolicy.IMonthlyCachingPolicy) cachingPolicy).getDays().size();
        }
        return null;
    }

    /**
     * Removal is reported with policy type "Default" and without time, day or interval properties.
     * The report call and the optional Endeavour step run in the same order as for an update.
     */
    public void reportDataFreshnessDeletion(String siteLuid, String workbookLuid){
        try {
            ProductUsageEvent event = new ProductUsageEvent(DATA_FRESHNESS_POLICY_EVENT);
            event.setProperty(SITE_LUID, siteLuid);
            event.setProperty(WORKBOOK_LUID, workbookLuid);
            event.setProperty(POLICY_TYPE, DEFAULT_DATA_FRESHNESS_POLICY);

            m_telemetryHelper.getEventReporter().report(event);

            if (EndeavourUtils.isEndeavourEnabled(m_appConfig)) {
                endeavourReportDataFreshnessDeletion(siteLuid, workbookLuid);
            }
        } catch (Exception ex){
            LOGGER.info("tableau-caching-policies: unable to report policy creation to telemetry. Error: {}", ex.getMessage());
        }
    }

    /**
     * This mirrors the update span event but uses the fixed "Default" policy type. Exceptions are
     * caught here and logged with a deletion-specific message.
     */
    private void endeavourReportDataFreshnessDeletion(String siteLuid, String workbookLuid) {
        try {
            final Span span = Endeavour.getTracer().getCurrentSpan();

            final Attributes.Builder attributeBuilder = Attributes.newBuilder();
            attributeBuilder.setAttribute(Standard.WORKBOOK_LUID, stringAttributeValue(workbookLuid));
            attributeBuilder.setAttribute(Standard.SITE_LUID, stringAttributeValue(siteLuid));
            attributeBuilder.setAttribute(AttributeName.create(POLICY_TYPE), stringAttributeValue(DEFAULT_DATA_FRESHNESS_POLICY));

            span.addEvent(DATA_FRESHNESS_POLICY, attributeBuilder.build());
        } catch (final Exception ex) {
            LOGGER.info("tableau-caching-policies: unable to report policy deletion to telemetry (endeavour). Error: {}", ex.getMessage());
        }
    }
}
