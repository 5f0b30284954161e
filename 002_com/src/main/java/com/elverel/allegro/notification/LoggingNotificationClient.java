/*
 * Stands in for a delivery channel by writing each serialized message to the info log; the bean is
 * registered only under the local, inmemory or onpremise Spring profiles.
 */
package com.elverel.allegro.notification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Component;

@Profile({"local", "inmemory", "onpremise"})
@Component
public class LoggingNotificationClient implements INotificationClient {

    private static final Logger LOG = LoggerFactory.getLogger(LoggingNotificationClient.class);

    @Override
    public String getChannelID() {
        return null;
    }

    @Override
    public void publishMessage(String message) {
        LOG.info(String.format("Sending message='%s'", message));
    }

}
