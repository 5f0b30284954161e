/*
 * Saves and reads back the SAML data recorded for a user's session, stored as one serialized
 * string in the session's SAML logout data. Saving goes through ISessionService by the user's
 * session ID, whereas loading reads the user's session object directly. The stored data is what
 * the logout request validator later compares against.
 */
package com.elverel.samlauthentication.services;

import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.ISessionService;
import com.elverel.samlauthentication.configuration.SpringSecuritySAMLConfiguration;
import com.elverel.samlauthentication.model.SAMLSessionInformation;

import java.io.IOException;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Conditional;
import org.springframework.stereotype.Service;

@Conditional(SpringSecuritySAMLConfiguration.SAMLEnabledCondition.class)
@Service
public class SAMLSessionInformationService {
  private static final Logger LOGGER = LoggerFactory.getLogger(SAMLSessionInformationService.class);
  private final ISessionService m_sessionService;

  public SAMLSessionInformationService(ISessionService sessionService) {
    m_sessionService = sessionService;
  }

  /**
   * Stores the serialized SAML session information as the logout data of the user's session
   */
  public void saveSAMLSessionInformation(IAuthenticatedUser user, SAMLSessionInformation sessionInformation)
    throws IOException {
    // If serialize throws an IOException, it propagates and nothing is stored.
    String serializedSessionInfo = sessionInformation.serialize();
    LOGGER.debug("Storing the SAML Session Info for this user, serialized data {}", serializedSessionInfo);
    // The session is addressed by ID, so the user object's own session is not modified here.
    m_sessionService.setSAMLLogoutData(user.getSessionId(), serializedSessionInfo);
  }

  /**
   * Reads the SAML session information back from the logout data of the user's session
   */
  @Nullable
  public SAMLSessionInformation loadSAMLSessionInformation(IAuthenticatedUser user) {
    // Whatever deserialize returns is passed back as is; the logout validator treats null as "no
    // SAML login" and rejects the request.
    String serializedSessionInfo = user.getSession().getSAMLLogoutData();
    LOGGER.debug("Fetching the SAML Session Info for this user, serialized data {}", serializedSessionInfo);
    return SAMLSessionInformation.deserialize(serializedSessionInfo);
  }
}
