package com.elverel.samlauthentication.springsecurity.saml2.provider.service.authentication;

/**
 * Builds the AuthnRequest this SP sends to an IdP.
 */
public interface Saml2AuthenticationRequestFactory {

    /**
     * @return the request to POST, signed when the relying party asks for signed requests
     */
    Saml2PostAuthenticationRequest createPostAuthenticationRequest(Saml2AuthenticationRequestContext context);
}
