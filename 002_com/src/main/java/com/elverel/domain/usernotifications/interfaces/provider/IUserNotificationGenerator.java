package com.elverel.domain.usernotifications.interfaces.provider;

import com.vallalor.messagebus.envelope.v1.Envelope;
import com.elverel.domain.usernotifications.models.CreateUserNotificationRequest;

import java.util.Collection;

/**
 * Base interface for all user notification generators that will produce user notifications.
 */
public interface IUserNotificationGenerator {
    /**
     * Called when a new message for the generator's topic arrives.
     *
     * @param envelope received message
     * @return collection of {@link CreateUserNotificationRequest} generated from the received message
     */
    Collection<CreateUserNotificationRequest> getNotifications(Envelope envelope);

    /**
     * Topic the generator is listening to.
     * @return topic the generator is listening to
     */
    String getTopic();

    /**
     * Scaling group of the generator.
     * @return scaling group for the generator
     */
    String getScalingGroup();

    /**
     * Defaults to the simple class name. Generator classes that share a simple name in different
     * packages therefore report the same name, and anonymous classes give an empty string.
     */
    default String getName() {
        return getClass().getSimpleName();
    }
}
