package com.elverel.samlauthentication.springsecurity.saml2.provider.service.authentication;

/**
 * An AuthnRequest ready to be POSTed to the IdP: the encoded request, the relay state and the
 * IdP's single sign-on URL.
 */
public class Saml2PostAuthenticationRequest {
    private final String samlRequest;
    private final String relayState;
    private final String authenticationRequestUri;

    public Saml2PostAuthenticationRequest(String samlRequest, String relayState, String authenticationRequestUri) {
        this.samlRequest = samlRequest;
        this.relayState = relayState;
        this.authenticationRequestUri = authenticationRequestUri;
    }

    /**
     * The Base64 encoded AuthnRequest XML.
     */
    public String getSamlRequest() {
        return samlRequest;
    }

    public String getRelayState() {
        return relayState;
    }

    public String getAuthenticationRequestUri() {
        return authenticationRequestUri;
    }
}
