package com.elverel.cluster.notification;

/**
 * Receives notifications; run() delivers what was received (a sink may deliver at once and do
 * nothing in run()).
 */
public interface INotificationSink extends Runnable {
    void receive(INotification notification);
}
