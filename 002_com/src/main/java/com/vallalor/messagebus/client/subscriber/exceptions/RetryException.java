package com.vallalor.messagebus.client.subscriber.exceptions;

/**
 * Thrown by a subscriber that could not handle a message now but may later: the message is
 * delivered again.
 */
public class RetryException extends RuntimeException {

    public RetryException(String message, Throwable cause) {
        super(message, cause);
    }
}
