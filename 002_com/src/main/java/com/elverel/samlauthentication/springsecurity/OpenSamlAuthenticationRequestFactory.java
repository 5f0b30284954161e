/*
 * Turns a request context into a SAML 2.0 AuthnRequest sent over HTTP-POST.
 * createPostAuthenticationRequest first builds the request from the context. It then picks signing
 * credentials only when the IdP's provider details ask for signed requests, and has the shared
 * OpenSAML bean sign and serialize the request. Finally it Base64-encodes the XML and returns it
 * with the relay state and destination. Building the request relies on builders that the OpenSAML
 * bean registers when it is constructed.
 */
package com.elverel.samlauthentication.springsecurity;

import com.elverel.samlauthentication.configuration.SpringSecuritySAMLConfiguration;
import com.elverel.samlauthentication.springsecurity.saml2.credentials.Saml2X509Credential;
import com.elverel.samlauthentication.springsecurity.saml2.provider.service.authentication.Saml2AuthenticationRequestContext;
import com.elverel.samlauthentication.springsecurity.saml2.provider.service.authentication.Saml2AuthenticationRequestFactory;
import com.elverel.samlauthentication.springsecurity.saml2.provider.service.authentication.Saml2PostAuthenticationRequest;
import com.elverel.samlauthentication.springsecurity.saml2.provider.service.registration.RelyingPartyRegistration;
import com.elverel.samlauthentication.springsecurity.saml2.provider.service.registration.Saml2MessageBinding;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.opensaml.saml.common.SAMLVersion;
import org.opensaml.saml.saml2.core.AuthnRequest;
import org.opensaml.saml.saml2.core.Issuer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Conditional;
import org.springframework.stereotype.Component;

/**
 * Builds AuthnRequests with OpenSAML. The request asks the IdP to POST its response to the
 * assertion consumer service URL, and is signed with this SP's signing key when the IdP's details
 * ask for signed requests.
 */
@Conditional(SpringSecuritySAMLConfiguration.SAMLEnabledCondition.class)
@Component
public class OpenSamlAuthenticationRequestFactory implements Saml2AuthenticationRequestFactory {

    /**
     * Shared OpenSAML bean whose constructor initializes OpenSAML, so the builders used below are
     * registered before any request is built.
     */
    private final OpenSamlImplementation saml;

    @Autowired
    public OpenSamlAuthenticationRequestFactory(OpenSamlImplementation saml) {
        this.saml = saml;
    }

    @Override
    public Saml2PostAuthenticationRequest createPostAuthenticationRequest(Saml2AuthenticationRequestContext context) {
        AuthnRequest authnRequest = createAuthnRequest(context);
        RelyingPartyRegistration registration = context.getRelyingPartyRegistration();
        // An empty list makes serialize write the request unsigned; otherwise only the first
        // credential marked SIGNING is used.
        List<Saml2X509Credential> signingCredentials = registration.getProviderDetails().isSignAuthNRequest()
                ? registration.getSigningCredentials() : java.util.Collections.<Saml2X509Credential>emptyList();
        String xml = saml.serialize(authnRequest, signingCredentials);
        // POST binding: plain Base64 of the UTF-8 XML with no DEFLATE step, unlike the redirect
        // encoding in Saml2Utils.
        return new Saml2PostAuthenticationRequest(Saml2Utils.samlEncode(xml.getBytes(StandardCharsets.UTF_8)),
                context.getRelayState(), context.getDestination());
    }

    private AuthnRequest createAuthnRequest(Saml2AuthenticationRequestContext context) {
        AuthnRequest authnRequest = (AuthnRequest) saml.buildSamlObject(AuthnRequest.DEFAULT_ELEMENT_NAME);
        // The ID is "ARQ" followed by the UUID text minus its first character, so it starts with a
        // letter as an XML ID must; a 36-character UUID gives a 38-character ID.
        authnRequest.setID("ARQ" + UUID.randomUUID().toString().substring(1));
        authnRequest.setVersion(SAMLVersion.VERSION_20);
        authnRequest.setIssueInstant(new DateTime());
        authnRequest.setForceAuthn(Boolean.FALSE);
        authnRequest.setIsPassive(Boolean.FALSE);
        // Asks the IdP to answer over HTTP-POST at the assertion consumer service URL set below.
        authnRequest.setProtocolBinding(Saml2MessageBinding.POST.getUrn());
        Issuer issuer = (Issuer) saml.buildSamlObject(Issuer.DEFAULT_ELEMENT_NAME);
        issuer.setValue(context.getIssuer());
        authnRequest.setIssuer(issuer);
        authnRequest.setDestination(context.getDestination());
        authnRequest.setAssertionConsumerServiceURL(context.getAssertionConsumerServiceUrl());
        return authnRequest;
    }
}
