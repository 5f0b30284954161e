/*
 * Sends each usage event to telemetry and to notification. Telemetry runs on the calling thread,
 * then notification runs asynchronously, so the caller does not wait; notification failures are
 * only logged as warnings.
 */
package com.elverel.allegro.usageevents;

import com.elverel.allegro.deprecated.AllegroLogger;
import com.elverel.allegro.notification.NotificationService;
import com.elverel.allegro.telemetry.TelemetryProcessor;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.concurrent.CompletableFuture;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class UsageEventProcessor {
    private static final AllegroLogger LOGGER = AllegroLogger.getLogger(UsageEventProcessor.class);

    private TelemetryProcessor m_telemetryProcessor;
    private NotificationService m_notificationService;

    public UsageEventProcessor(@Autowired TelemetryProcessor telemetryProcessor,
            @Autowired NotificationService notificationService) {
        m_telemetryProcessor = telemetryProcessor;
        m_notificationService = notificationService;
    }

    public void handleUsageEvent(UsageEvent usageEvent) {
        // A null dependency is skipped. An exception from telemetry reaches the caller and
        // prevents the notification step.
        if (m_telemetryProcessor != null) {
            m_telemetryProcessor.reportUsageEvent(usageEvent);
        }

        if (m_notificationService != null) {
            // With no executor given, this runs on the common ForkJoinPool, so handleUsageEvent
            // may return before sending finishes.
            CompletableFuture.runAsync(() -> {
                try {
                    m_notificationService.sendNotification(usageEvent);
                }
                catch (Exception e) {
                    LOGGER.warn("Unable to send notification for usage event " + getExceptionStackTraceAsString(e));
                }
            });
        }
    }

    /**
     * Renders the whole stack trace into one string for a single log message.
     */
    private String getExceptionStackTraceAsString(Exception ex) {
        Writer stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        ex.printStackTrace(printWriter);
        return stringWriter.toString();
    }
}
