/*
 * Serializes a usage event to JSON, keeping null fields, and hands it to whichever
 * INotificationClient bean Spring injects, retrying failed deliveries. Each failed attempt is
 * logged as a warning before the next try.
 */
package com.elverel.allegro.notification;

import com.elverel.allegro.api.v1.model.Json;
import com.elverel.allegro.usageevents.UsageEvent;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.RetryPolicy;
import net.jodah.failsafe.function.CheckedRunnable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class NotificationService {

    private static final Logger LOG = LoggerFactory.getLogger(NotificationService.class);

    /**
     * Any exception triggers a retry after a one-second pause, for at most three retries, so one
     * send makes up to four attempts in all.
     */
    private static final RetryPolicy RETRY_THREE_TIMES = new RetryPolicy()
        .retryOn(Exception.class)
        .withDelay(Duration.ofSeconds(1).toMillis(), TimeUnit.MILLISECONDS)
        .withMaxRetries(3);

    private INotificationClient m_notificationClient;

    public NotificationService(@Autowired INotificationClient notificationClient) {
        this.m_notificationClient = notificationClient;
    }

    public void sendNotification(UsageEvent usageEvent) {
        // Serialization sits inside the lambda, so it runs again on every attempt and a
        // serialization failure is retried like a delivery failure.
        CheckedRunnable publishMessage = () -> m_notificationClient.publishMessage(Json.toJsonWithNullValues(usageEvent));

        Failsafe.with(RETRY_THREE_TIMES)
            .onFailedAttempt(failure -> LOG.warn(failure.toString()))
            .run(publishMessage);
    }

    public String getChannelID() {
        return m_notificationClient.getChannelID();
    }
}
