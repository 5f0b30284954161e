package com.elverel.allegro.notification;

/**
 * NotificationService takes a single INotificationClient, so exactly one implementation should be
 * active in any one environment.
 */
public interface INotificationClient {

    /**
     * Sends the given message through the messaging protocol selected to communicate the
     * notification (e.g., SNS, SQS, etc..)
     * @param message
     * The serialized message
     * @throws RuntimeException
     * Throws a RuntimeException if the delivery failed.
     */
    void publishMessage(String message) throws RuntimeException;

    /**
     * The identifier for the channel used for delivery (e.g, SNS topic ARN)
     * @return
     * This will be null for clients that don't deliver to channels (e.g., logging client)
     */
    String getChannelID();
}
