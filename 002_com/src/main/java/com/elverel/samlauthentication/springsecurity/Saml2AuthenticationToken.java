package com.elverel.samlauthentication.springsecurity;

import com.elverel.samlauthentication.springsecurity.saml2.credentials.Saml2X509Credential;

import java.util.Collections;
import java.util.List;

import org.springframework.security.authentication.AbstractAuthenticationToken;

/**
 * A SAML 2.0 message received from an IdP, not yet validated, with what validating it needs: the
 * URL it was sent to, the IdP's and this SP's entity ids, the relying party's credentials and the
 * IdP's single logout endpoint.
 */
public class Saml2AuthenticationToken extends AbstractAuthenticationToken {

    private final String saml2Response;
    private final String recipientUri;
    private final String idpEntityId;
    private final String localSpEntityId;
    private final List<Saml2X509Credential> credentials;
    private final String idpSLOEndpoint;

    public Saml2AuthenticationToken(String saml2Response, String recipientUri, String idpEntityId,
                                    String localSpEntityId, List<Saml2X509Credential> credentials,
                                    String idpSLOEndpoint) {
        super(null);
        this.saml2Response = saml2Response;
        this.recipientUri = recipientUri;
        this.idpEntityId = idpEntityId;
        this.localSpEntityId = localSpEntityId;
        this.credentials = credentials == null ? Collections.emptyList() : credentials;
        this.idpSLOEndpoint = idpSLOEndpoint;
        setAuthenticated(false);
    }

    /**
     * @return the SAML message XML
     */
    @Override
    public Object getCredentials() {
        return getSaml2Response();
    }

    /**
     * There is no principal until the message has been validated.
     */
    @Override
    public Object getPrincipal() {
        return null;
    }

    public String getSaml2Response() {
        return saml2Response;
    }

    public String getRecipientUri() {
        return recipientUri;
    }

    public String getIdpEntityId() {
        return idpEntityId;
    }

    public String getLocalSpEntityId() {
        return localSpEntityId;
    }

    public List<Saml2X509Credential> getX509Credentials() {
        return credentials;
    }

    public String getIdpSLOEndpoint() {
        return idpSLOEndpoint;
    }

    @Override
    public void setAuthenticated(boolean authenticated) {
        if (authenticated) {
            throw new IllegalArgumentException("A SAML message that was not validated cannot be authenticated");
        }
        super.setAuthenticated(false);
    }
}
