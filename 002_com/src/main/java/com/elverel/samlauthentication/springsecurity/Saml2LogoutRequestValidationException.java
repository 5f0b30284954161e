/*
 * Extends Spring Security's AuthenticationException and holds a Saml2Error whose code names the
 * failed LogoutRequest check. The message defaults to the error's description, and toString shows
 * only the error.
 */
package com.elverel.samlauthentication.springsecurity;

import com.elverel.samlauthentication.springsecurity.saml2.provider.service.authentication.Saml2Error;

import org.springframework.security.core.AuthenticationException;
import org.springframework.util.Assert;

/**
 * A LogoutRequest from the IdP failed the SAML protocol checks; the Saml2Error says which.
 */
public class Saml2LogoutRequestValidationException extends AuthenticationException {

    private final Saml2Error error;

    public Saml2LogoutRequestValidationException(Saml2Error error) {
        // The message is taken from the error's description.
        this(error, error.getDescription());
    }

    public Saml2LogoutRequestValidationException(Saml2Error error, String message) {
        super(message);
        // Checked after super, so a null error fails with Assert's IllegalArgumentException.
        Assert.notNull(error, "error cannot be null");
        this.error = error;
    }

    public Saml2LogoutRequestValidationException(Saml2Error error, String message, Throwable cause) {
        super(message, cause);
        Assert.notNull(error, "error cannot be null");
        this.error = error;
    }

    public Saml2Error getError() {
        return error;
    }

    @Override
    public String toString() {
        // Prints only the error, not the message or the cause.
        return "Saml2LogoutRequestValidationException{error=" + error + "}";
    }
}
