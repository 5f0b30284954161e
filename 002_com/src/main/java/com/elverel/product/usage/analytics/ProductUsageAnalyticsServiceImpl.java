/*
 * Converts usage report events into telemetry product usage events and sends them through the
 * event reporter of a TelemetryHelper built from the app config. Events with no type are logged
 * and dropped, and nothing is sent unless the helper allows telemetry at that moment.
 */
package com.elverel.product.usage.analytics;

import com.google.common.base.Strings;
import com.vallalor.core.config.IAppConfig;
import com.elverel.telemetry.client.ProductUsageEvent;
import com.elverel.telemetry.client.TelemetryEventCategory;
import com.elverel.telemetry.helper.TelemetryHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
* Reports product usage analytics.
*/
@Service
public class ProductUsageAnalyticsServiceImpl implements IProductUsageAnalyticsService
{
    private final Logger m_logger =  LoggerFactory.getLogger(ProductUsageAnalyticsServiceImpl.class);

    private TelemetryHelper m_telemetryHelper;

    @Autowired
    public ProductUsageAnalyticsServiceImpl(IAppConfig app)
    {
        // The helper is looked up once here and reused for every report.
        m_telemetryHelper = TelemetryHelper.getInstance(app);
    }

    @Override
    public void reportEvent(ProductUsageReportBasedEvent event)
    {
        // The event itself must be non-null, or this field read throws.
        if (Strings.isNullOrEmpty(event.m_eventType))
        {
            m_logger.error("Events without types cannot be processed");
            return;
        }

        // Telemetry permission is checked on each call, not only at construction.
        if (m_telemetryHelper.shouldAllowTelemetry())
        {
            m_telemetryHelper.getEventReporter().report(getProductUsageEvent(event));
        }
    }

    static ProductUsageEvent getProductUsageEvent(ProductUsageReportBasedEvent usageReportEvent)
    {
        ProductUsageEvent event = new ProductUsageEvent(new TelemetryEventCategory(usageReportEvent.getEventType()));
        // The service name is added only when present, so empty names produce no property.
        if (!Strings.isNullOrEmpty(usageReportEvent.getServiceName()))
            event.setProperty("service_name", usageReportEvent.getServiceName());

        // getProperties() must not return null, or the loop throws.
        for (String key : usageReportEvent.getProperties().keySet())
        {
            Object value = usageReportEvent.getProperties().get(key);
            // Null values are skipped; the listed boxed types use the matching typed setter, and
            // any other type, such as a list, is stored as its String.valueOf text.
            if (value == null)
                continue;
            else if (value instanceof String)
                event.setProperty(key, String.valueOf(value));
            else if (value instanceof Integer)
                event.setProperty(key, (int)value);
            else if (value instanceof Long)
                event.setProperty(key, (long)value);
            else if (value instanceof Double)
                event.setProperty(key, (double)value);
            else if (value instanceof Float)
                event.setProperty(key, (float)value);
            else if (value instanceof Boolean)
                event.setProperty(key, (boolean)value);
            else
                event.setProperty(key, String.valueOf(value));
        }

        return event;
    }
}
