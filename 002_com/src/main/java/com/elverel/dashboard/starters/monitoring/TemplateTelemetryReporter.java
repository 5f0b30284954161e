package com.elverel.dashboard.starters.monitoring;

import com.vallalor.core.config.IAppConfig;
import com.elverel.telemetry.client.ProductUsageEvent;
import com.elverel.telemetry.client.TelemetryEventCategory;
import com.elverel.telemetry.helper.TelemetryHelper;

import java.lang.invoke.MethodHandles;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TemplateTelemetryReporter {
    private static final Logger LOGGER =
            LoggerFactory.getLogger(MethodHandles.lookup().lookupClass()); //$PMD.FieldNamingConventions
    private final IAppConfig m_appConfig;
    private final TelemetryHelper m_telemetryHelper;
    private static final TelemetryEventCategory TEMPLATE_PUBLISHED_EVENT =
            new TelemetryEventCategory("jumpstart_published");

    /* The order of the enum members does not matter - all members are used in the publishing event.
     * Properties set to true are sent to telemetry as int values
     */

    enum TemplateTelemetryProperties {
        /**
         * Each string is both the context key that is looked up and the event property name. It
         * must equal the key the entry was added under.
         */
        USER_LUID("userLuid", false),
        SITE_LUID("siteLuid", false),
        TEMPLATE_ID("templateId", false),
        TEMPLATE_NAME("templateName", false),
        CONNECTION_NAME("connectionName", false),
        /**
         * Parsed as an int. MonitorPublishedWorkbook stores it with Integer.toString.
         */
        WORKBOOK_ID("workbookId", true);

        private final String m_value;
        private final boolean m_castToInt;

        TemplateTelemetryProperties(String value, boolean castToInt) {
            m_value = value;
            m_castToInt = castToInt;
        }

        String getValue() {
            return m_value;
        }

        boolean shouldCastToInt() {
            return m_castToInt;
        }
    }

    @Autowired
    public TemplateTelemetryReporter(IAppConfig appConfig) {
        m_appConfig = appConfig;
        // The telemetry helper is obtained once per instance from the app config.
        m_telemetryHelper = TelemetryHelper.getInstance(m_appConfig);
    }

    /**
     * This method is responsible for reporting the TEMPLATE_PUBLISHED_EVENT event to telemetry
     * @param context contains the data to be reported to telemetry. If {@code null} will not send event
     */
    public void reportTemplatePublished(MonitoringContext context) {
        if (context == null) {
            return;
        }
        Map<String, String> contextMap = context.getMap();

        ProductUsageEvent event = new ProductUsageEvent(TEMPLATE_PUBLISHED_EVENT);

        // Each property is set independently. A missing or non-numeric workbookId makes
        // Integer.valueOf throw; the error is only logged. A missing string property is set as
        // null.
        for (TemplateTelemetryProperties property : TemplateTelemetryProperties.values()) {
            String propertyName = property.getValue();
            try {
                String propertyValue = contextMap.get(propertyName);
                if (property.shouldCastToInt()) {
                    event.setProperty(propertyName, Integer.valueOf(propertyValue).intValue());
                } else {
                    event.setProperty(propertyName, propertyValue);
                }
            } catch (Exception e) {
                LOGGER.warn("Error while reporting templates telemetry", e);
            }
        }
        // The event is reported even when some properties failed to be set.
        m_telemetryHelper.getEventReporter().report(event);
    }
}
