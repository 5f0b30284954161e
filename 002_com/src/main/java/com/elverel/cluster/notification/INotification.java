package com.elverel.cluster.notification;

/**
 * A change of status of a service on a host.
 */
public interface INotification {
    /** The service the notification is about. */
    String getWhat();

    String getHost();

    /** The port of the service, or null when it has none. */
    Integer getPort();

    /** When the change was seen, in milliseconds since the epoch. */
    long getWhen();

    /** The localized status text. */
    String getStatus();

    /** An additional message, or null. */
    String getMessage();
}
