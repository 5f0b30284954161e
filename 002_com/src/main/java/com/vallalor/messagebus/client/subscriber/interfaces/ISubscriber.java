package com.vallalor.messagebus.client.subscriber.interfaces;

import com.vallalor.messagebus.client.shared.models.Message;

/**
 * Receives the messages of the topics it subscribed to. Throwing
 * {@code RetryException} asks for the message to be delivered again.
 */
public interface ISubscriber {

    void onReceive(Message message);
}
