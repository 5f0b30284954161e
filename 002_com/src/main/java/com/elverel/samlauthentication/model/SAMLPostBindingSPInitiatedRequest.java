/*
 * Immutable value holding what an HTTP-POST binding form needs to send an SP-initiated SAML
 * request: the IdP endpoint, the already base64-encoded message and an optional relay state.
 * createFrom adapts a Saml2PostAuthenticationRequest into it.
 */
package com.elverel.samlauthentication.model;

import com.elverel.samlauthentication.springsecurity.saml2.provider.service.authentication.Saml2PostAuthenticationRequest;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import org.springframework.util.Assert;

/**
 * An SP-initiated SAML request message to be sent with the POST binding.
 */
@Immutable
public class SAMLPostBindingSPInitiatedRequest {
    private final String m_destinationEndpoint;
    private final String m_base64EncodedRequestMessage;
    private final String m_relayState;

    /**
     * Destination and message must be non-null and non-empty, otherwise Spring's Assert throws
     * IllegalArgumentException; a whitespace-only string still passes.
     */
    public SAMLPostBindingSPInitiatedRequest(String destinationEndpoint, String base64EncodedRequestMessage, @Nullable String relayState) {
        Assert.hasLength(destinationEndpoint, "Destination can't be null or empty.");
        Assert.hasLength(base64EncodedRequestMessage, "Message can't be null or empty.");

        m_destinationEndpoint = destinationEndpoint;
        m_base64EncodedRequestMessage = base64EncodedRequestMessage;
        m_relayState = relayState;
    }

    @Nonnull
    public final String getDestinationEndpoint() {
        return m_destinationEndpoint;
    }

    @Nonnull
    public final String getBase64EncodedRequestMessage() {
        return m_base64EncodedRequestMessage;
    }

    @Nullable
    public final String getRelayState() {
        return m_relayState;
    }

    /**
     * Copies the three values across unchanged, so a request with an empty URI or message fails in
     * the constructor, and a null relay state stays null.
     */
    @Nonnull
    public static SAMLPostBindingSPInitiatedRequest createFrom(Saml2PostAuthenticationRequest request) {
        return new SAMLPostBindingSPInitiatedRequest(
            request.getAuthenticationRequestUri(),
            request.getSamlRequest(),
            request.getRelayState());
    }
}
