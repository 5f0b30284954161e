/*
 * Builds the SAML 2.0 LogoutResponse that answers an identity provider's logout request once the
 * logout has been processed. buildLogoutResponse creates an empty response through the shared
 * OpenSAML builder wrapper and fills in the issuer, a fresh random ID, version, issue time and
 * destination. It then attaches a Status whose code and message come from the processing result,
 * and links the response to the request through InResponseTo. Each nested SAML element is built on
 * its own and attached to its parent. The only fields are set once in the constructor, so nothing
 * is carried from one call to the next.
 */
package com.elverel.samlauthentication.services;

import com.elverel.samlauthentication.configuration.SpringSecuritySAMLConfiguration;
import com.elverel.samlauthentication.model.LogoutProcessingResult;
import com.elverel.samlauthentication.springsecurity.OpenSamlImplementation;
import com.elverel.samlauthentication.springsecurity.Saml2AuthenticationToken;

import javax.annotation.Nonnull;

import net.shibboleth.utilities.java.support.security.IdentifierGenerationStrategy;
import net.shibboleth.utilities.java.support.security.SecureRandomIdentifierGenerationStrategy;

import org.joda.time.DateTime;
import org.opensaml.saml.common.SAMLVersion;
import org.opensaml.saml.saml2.core.Issuer;
import org.opensaml.saml.saml2.core.LogoutRequest;
import org.opensaml.saml.saml2.core.LogoutResponse;
import org.opensaml.saml.saml2.core.Status;
import org.opensaml.saml.saml2.core.StatusCode;
import org.opensaml.saml.saml2.core.StatusMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Conditional;
import org.springframework.stereotype.Component;

/**
 * Responsible for creating opensaml logout response objects and populating them from the incoming request,
 * the logout processing result and fixed values.
 */
@Conditional(SpringSecuritySAMLConfiguration.SAMLEnabledCondition.class)
@Component
public class SAMLLogoutResponseFactory {
  private static final Logger LOGGER = LoggerFactory.getLogger(SAMLLogoutResponseFactory.class);
  private final OpenSamlImplementation m_openSAMLImplementation;
  /**
   * Every response gets a new identifier from this generator; the request's ID is never reused as
   * the response ID.
   */
  private final IdentifierGenerationStrategy m_idGenerator;

  public SAMLLogoutResponseFactory(OpenSamlImplementation openSAMLImplementation) {
    m_openSAMLImplementation = openSAMLImplementation;
    m_idGenerator = new SecureRandomIdentifierGenerationStrategy();
  }

  /**
   * All three arguments are dereferenced, so a null token, request or processing result ends in a
   * NullPointerException rather than a partial response.
   */
  @Nonnull
  public LogoutResponse buildLogoutResponse(Saml2AuthenticationToken samlMessage,
                                            LogoutRequest logoutRequest,
                                            LogoutProcessingResult logoutProcessingResult) {
    LogoutResponse logoutResponse =
      (LogoutResponse) m_openSAMLImplementation.buildSamlObject(LogoutResponse.DEFAULT_ELEMENT_NAME);

    populateCommonAttributes(logoutResponse,
                             samlMessage.getLocalSpEntityId(),
                             samlMessage.getIdpSLOEndpoint()
                            );

    setStatusCode(logoutResponse, logoutProcessingResult);

    // Copying the request's ID into InResponseTo lets the identity provider match this response to
    // the request it sent.
    logoutResponse.setInResponseTo(logoutRequest.getID());

    return logoutResponse;
  }

  /**
   * The issuer is the local SP entity ID and the destination is the identity provider's single
   * logout endpoint, both taken from the authentication token.
   */
  private void populateCommonAttributes(LogoutResponse logoutResponse, String localEntityId,
                                        String destination) {
    Issuer spIssuer = (Issuer) m_openSAMLImplementation.buildSamlObject(Issuer.DEFAULT_ELEMENT_NAME);
    spIssuer.setValue(localEntityId);
    logoutResponse.setIssuer(spIssuer);

    logoutResponse.setID(m_idGenerator.generateIdentifier());
    logoutResponse.setVersion(SAMLVersion.VERSION_20);
    // The issue instant is the moment the response is built, not the time of the request.
    logoutResponse.setIssueInstant(new DateTime());
    logoutResponse.setDestination(destination);
  }

  private void setStatusCode(LogoutResponse logoutResponse, LogoutProcessingResult processingResult) {
    logoutResponse.setStatus(buildStatus(processingResult));
  }


  /**
   * Code and message pass through from the processing result unchanged; a StatusMessage element is
   * attached even when the message is null.
   */
  private Status buildStatus(LogoutProcessingResult processingResult) {
    Status status = (Status) m_openSAMLImplementation.buildSamlObject(Status.DEFAULT_ELEMENT_NAME);
    status.setStatusCode(buildStatusCode(processingResult.getStatusCode()));
    status.setStatusMessage(buildStatusMessage(processingResult.getStatusMessage()));
    return status;
  }

  private StatusCode buildStatusCode(String code) {
    StatusCode statusCode =
      (StatusCode) m_openSAMLImplementation.buildSamlObject(StatusCode.DEFAULT_ELEMENT_NAME);
    statusCode.setValue(code);
    return statusCode;
  }

  private StatusMessage buildStatusMessage(String message) {
    StatusMessage statusMessage =
      (StatusMessage) m_openSAMLImplementation.buildSamlObject(StatusMessage.DEFAULT_ELEMENT_NAME);
    statusMessage.setMessage(message);
    return statusMessage;
  }
}
