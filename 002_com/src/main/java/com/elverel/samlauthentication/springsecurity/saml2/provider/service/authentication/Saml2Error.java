/*
 * Carries why a SAML 2.0 message was refused as a required code and optional text, in an
 * immutable, Serializable value.
 */
package com.elverel.samlauthentication.springsecurity.saml2.provider.service.authentication;

import java.io.Serializable;

import org.springframework.util.Assert;

/**
 * Why a SAML 2.0 message was refused: a short error code such as "invalid_signature" and a
 * description.
 */
public class Saml2Error implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String errorCode;
    private final String description;

    public Saml2Error(String errorCode, String description) {
        // A null, empty or blank code fails here with IllegalArgumentException; the description is
        // not checked and may be null.
        Assert.hasText(errorCode, "errorCode cannot be empty");
        this.errorCode = errorCode;
        this.description = description;
    }

    public final String getErrorCode() {
        return errorCode;
    }

    public final String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        // A null description prints as nothing, so ("invalid_signature", null) gives
        // "[invalid_signature] ".
        return "[" + errorCode + "] " + (description == null ? "" : description);
    }
}
