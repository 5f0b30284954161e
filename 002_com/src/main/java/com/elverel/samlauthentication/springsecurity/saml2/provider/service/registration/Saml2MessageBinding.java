/*
 * Names the two SAML 2.0 bindings, each paired with the fixed URN string that getUrn returns for
 * it.
 */
package com.elverel.samlauthentication.springsecurity.saml2.provider.service.registration;

/**
 * How a SAML 2.0 message travels: HTTP-POST or HTTP-Redirect.
 */
public enum Saml2MessageBinding {
    POST("urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST"),
    REDIRECT("urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect");

    private final String urn;

    Saml2MessageBinding(String urn) {
        this.urn = urn;
    }

    public String getUrn() {
        return urn;
    }
}
