/*
 * Reports a metric creation to telemetry. It always sends the built ProductUsageEvent through the
 * TelemetryHelper event reporter. When Endeavour is enabled in the app configuration, it also
 * attaches the same data as attributes to a "metrics_created" event on the current tracing span.
 */
package com.elverel.domain.content.metrics.telemetry;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.metrics.edge.p4.Metric;
import com.elverel.endeavour.boot.EndeavourUtils;
import com.elverel.endeavour.client.Endeavour;
import com.elverel.telemetry.client.ProductUsageEvent;
import com.elverel.telemetry.helper.TelemetryHelper;

import io.opentelemetry.common.Attributes;
import io.opentelemetry.trace.Span;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public final class MetricTelemetryReporter
{
    private final Logger m_logger = LoggerFactory.getLogger(MetricTelemetryReporter.class);

    private TelemetryHelper m_telemetryHelper;
    private IAppConfig m_appConfig;

    @Autowired
    public MetricTelemetryReporter(IAppConfig appConfig)
    {
        // The helper is obtained once from the app configuration and then reused for every report.
        m_telemetryHelper = TelemetryHelper.getInstance(appConfig);
        m_appConfig = appConfig;
    }

    public void reportMetricCreation(int metricId, Metric metric, String siteLuid)
    {
        ProductUsageEvent event = MetricCreationTelemetryEventBuilder.build(metricId, metric, siteLuid);
        m_telemetryHelper.getEventReporter().report(event);

        // The configuration is read on every call, so span events follow the current Endeavour
        // setting. The usage event is sent either way.
        if(EndeavourUtils.isEndeavourEnabled(m_appConfig))
        {
            Span span = Endeavour.getTracer().getCurrentSpan();
            Attributes attributes = MetricCreationTelemetryEventBuilder.createAttributes(metricId, metric, siteLuid);
            span.addEvent("metrics_created", attributes);
        }
    }
}
