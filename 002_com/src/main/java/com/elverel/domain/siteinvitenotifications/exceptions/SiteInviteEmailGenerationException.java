/*
 * Unchecked exception signalling that a site invite email could not be generated, optionally
 * wrapping the underlying cause.
 */
package com.elverel.domain.siteinvitenotifications.exceptions;

public class SiteInviteEmailGenerationException extends RuntimeException {
    public SiteInviteEmailGenerationException(String message) {
        super(message);
    }

    public SiteInviteEmailGenerationException(String message, Throwable cause) {
        super(message, cause);
    }
}
