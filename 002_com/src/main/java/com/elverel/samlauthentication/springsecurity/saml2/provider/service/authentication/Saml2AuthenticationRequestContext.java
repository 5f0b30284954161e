/*
 * Holds the inputs for an AuthnRequest. Instances come only from the Builder, and the inputs are
 * checked when build is called. The relying party, issuer and assertion consumer service URL are
 * required; the relay state is optional. The destination is not stored: getDestination reads the
 * IdP's web SSO URL from the relying party's provider details each time.
 */
package com.elverel.samlauthentication.springsecurity.saml2.provider.service.authentication;

import com.elverel.samlauthentication.springsecurity.saml2.provider.service.registration.RelyingPartyRegistration;

import org.springframework.util.Assert;

/**
 * What an AuthnRequest is built from: the relying party, the issuer (this SP's entity id), where
 * the IdP is to send its response, and the relay state.
 */
public final class Saml2AuthenticationRequestContext {
    private final RelyingPartyRegistration relyingPartyRegistration;
    private final String issuer;
    private final String assertionConsumerServiceUrl;
    private final String relayState;

    /**
     * Private, so instances come only from Builder.build and these checks apply to every context.
     */
    private Saml2AuthenticationRequestContext(RelyingPartyRegistration relyingPartyRegistration, String issuer,
                                              String assertionConsumerServiceUrl, String relayState) {
        Assert.notNull(relyingPartyRegistration, "relyingPartyRegistration cannot be null");
        // hasText rejects null, empty and whitespace-only values with IllegalArgumentException.
        Assert.hasText(issuer, "issuer cannot be empty");
        Assert.hasText(assertionConsumerServiceUrl, "assertionConsumerServiceUrl cannot be empty");
        this.relyingPartyRegistration = relyingPartyRegistration;
        this.issuer = issuer;
        this.assertionConsumerServiceUrl = assertionConsumerServiceUrl;
        // Relay state may be null; it is handed unchanged to the POST request.
        this.relayState = relayState;
    }

    public RelyingPartyRegistration getRelyingPartyRegistration() {
        return relyingPartyRegistration;
    }

    public String getIssuer() {
        return issuer;
    }

    public String getAssertionConsumerServiceUrl() {
        return assertionConsumerServiceUrl;
    }

    public String getRelayState() {
        return relayState;
    }

    public String getDestination() {
        // Read on each call, so it always matches the current provider details; it serves as both
        // the AuthnRequest Destination and the POST target.
        return relyingPartyRegistration.getProviderDetails().getWebSsoUrl();
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Mutable and not checked until build. Setters may be called in any order, and one builder may
     * build more than one context.
     */
    public static final class Builder {
        private RelyingPartyRegistration relyingPartyRegistration;
        private String issuer;
        private String assertionConsumerServiceUrl;
        private String relayState;

        private Builder() {
        }

        public Builder relyingPartyRegistration(RelyingPartyRegistration relyingPartyRegistration) {
            this.relyingPartyRegistration = relyingPartyRegistration;
            return this;
        }

        public Builder issuer(String issuer) {
            this.issuer = issuer;
            return this;
        }

        public Builder assertionConsumerServiceUrl(String assertionConsumerServiceUrl) {
            this.assertionConsumerServiceUrl = assertionConsumerServiceUrl;
            return this;
        }

        public Builder relayState(String relayState) {
            this.relayState = relayState;
            return this;
        }

        public Saml2AuthenticationRequestContext build() {
            return new Saml2AuthenticationRequestContext(relyingPartyRegistration, issuer, assertionConsumerServiceUrl,
                    relayState);
        }
    }
}
