package com.vallalor.certificates.validation.exceptions;

/** A certificate or key that can be read but does not meet a validation rule. */
public class ValidationException extends Exception {
    private static final long serialVersionUID = 1L;

    public ValidationException(String message) {
        super(message);
    }
}
