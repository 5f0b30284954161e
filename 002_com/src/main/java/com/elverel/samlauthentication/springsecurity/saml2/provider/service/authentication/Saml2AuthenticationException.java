/*
 * An AuthenticationException that carries a Saml2Error. Its message comes from the caller, the
 * error's description or the cause's message, and toString shows only the error.
 */
package com.elverel.samlauthentication.springsecurity.saml2.provider.service.authentication;

import org.springframework.security.core.AuthenticationException;
import org.springframework.util.Assert;

/**
 * A SAML 2.0 authentication failed; the Saml2Error says why.
 */
public class Saml2AuthenticationException extends AuthenticationException {

    private final Saml2Error error;

    public Saml2AuthenticationException(Saml2Error error) {
        this(error, error.getDescription());
    }

    public Saml2AuthenticationException(Saml2Error error, Throwable cause) {
        // The cause's message becomes this exception's message, and the cause is kept.
        this(error, cause.getMessage(), cause);
    }

    public Saml2AuthenticationException(Saml2Error error, String message) {
        super(message);
        // Checked after super, so a null error fails with Assert's IllegalArgumentException.
        Assert.notNull(error, "error cannot be null");
        this.error = error;
    }

    public Saml2AuthenticationException(Saml2Error error, String message, Throwable cause) {
        super(message, cause);
        Assert.notNull(error, "error cannot be null");
        this.error = error;
    }

    public Saml2Error getError() {
        return error;
    }

    @Override
    public String toString() {
        return "Saml2AuthenticationException{error=" + error + "}";
    }
}
