package com.elverel.samlauthentication.springsecurity.saml2;

/**
 * A SAML 2.0 message could not be built, parsed, signed or read.
 */
public class Saml2Exception extends RuntimeException {

    public Saml2Exception(String message) {
        super(message);
    }

    public Saml2Exception(String message, Throwable cause) {
        super(message, cause);
    }

    public Saml2Exception(Throwable cause) {
        super(cause);
    }
}
