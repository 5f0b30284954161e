package com.vallalor.messagebus.client.publisher.exceptions;

/**
 * A message was too large to publish; publishing it again cannot succeed.
 */
public class MessageSizeLimitExceededException extends RuntimeException {

    public MessageSizeLimitExceededException(String message) {
        super(message);
    }
}
