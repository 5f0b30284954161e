/*
 * Unchecked exception holding just a message, so callers need not declare it.
 */
package com.elverel.domain.subscription.exceptions;

public class ViewRenderTimeoutException extends RuntimeException {

    public ViewRenderTimeoutException(String msg) {
        super(msg);
    }
}
