/*
 * Unchecked exception that carries only a message, with no cause or error code.
 */
package com.elverel.domain.subscription.exceptions;

public class DataConditionFailedException extends RuntimeException {
    public DataConditionFailedException(String msg) {
        super(msg);
    }
}
