package com.elverel.domain.exceptions;

/**
 * The item asked for does not exist, or not where it was looked for.
 */
public class NoSuchItemException extends DomainException {
    public NoSuchItemException(IErrorCode error, String message) {
        super(error, message);
    }
}
