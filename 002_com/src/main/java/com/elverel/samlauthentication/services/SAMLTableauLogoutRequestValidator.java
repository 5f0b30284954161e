/*
 * Checks that an incoming SAML LogoutRequest belongs to the user's current SAML session before
 * logout proceeds. It loads the session information saved at login, then compares the request's
 * NameID value and its session indexes against it. Missing information or any mismatch throws
 * TableauSAMLLogoutRequestValidationException carrying a Saml2Error code. The NameID is checked
 * before the session indexes, so a request failing both checks reports the NameID error.
 */
package com.elverel.samlauthentication.services;

import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.samlauthentication.configuration.SpringSecuritySAMLConfiguration;
import com.elverel.samlauthentication.model.SAMLSessionInformation;
import com.elverel.samlauthentication.model.TableauSAMLLogoutRequestValidationException;
import com.elverel.samlauthentication.springsecurity.saml2.provider.service.authentication.Saml2Error;

import java.util.Objects;
import java.util.Optional;

import org.opensaml.saml.saml2.core.LogoutRequest;
import org.opensaml.saml.saml2.core.NameIDType;
import org.opensaml.saml.saml2.core.SessionIndex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Conditional;
import org.springframework.stereotype.Service;

@Conditional(SpringSecuritySAMLConfiguration.SAMLEnabledCondition.class)
@Service
public class SAMLTableauLogoutRequestValidator {
  private static final Logger LOGGER = LoggerFactory.getLogger(SAMLTableauLogoutRequestValidator.class);

  private final SAMLSessionInformationService m_samlSessionInformationService;

  public SAMLTableauLogoutRequestValidator(SAMLSessionInformationService samlSessionInformationService) {
    m_samlSessionInformationService = samlSessionInformationService;
  }

  /**
   * Throws a TableauSAMLLogoutRequestValidationException if validation fails
   */
  public void validateRequestMatchesCurrentSession(LogoutRequest logoutRequest, IAuthenticatedUser user) {
    // The user must be non-null; it is used to load the session data and again for the log line.
    SAMLSessionInformation sessionInformation = m_samlSessionInformationService.loadSAMLSessionInformation(user);

    LOGGER.debug("Extracted authenticated user from the cookie {}", user.getName());
    // Without stored session information neither comparison can be made, so the request is
    // rejected outright.
    if (sessionInformation == null) {
      LOGGER.warn("No SAML session information found. Did the user log in using SAML?");
      Saml2Error saml2Error = new Saml2Error("internal_validation_error", "No SAML session information found");
      throw new TableauSAMLLogoutRequestValidationException(saml2Error);
    }

    validateNameID(logoutRequest, sessionInformation);
    validateSessionID(logoutRequest, sessionInformation);
  }

  private void validateNameID(LogoutRequest logoutRequest, SAMLSessionInformation sessionInformation) {
    LOGGER.debug("Validating logout request nameID matches the one used to create the current session");
    // An absent NameID becomes null, and Objects.equals then passes only when the stored value is
    // also null. For example, a stored value of "alice" with no NameID in the request fails.
    String requestNameId = Optional.ofNullable(logoutRequest.getNameID())
                                   .map(NameIDType::getValue)
                                   .orElse(null);

    if (!Objects.equals(requestNameId, sessionInformation.getNameIDValue())) {
      LOGGER.error("Name ID didn't match the Name ID for this session. Expected {}, but got {}",
                   sessionInformation.getNameIDValue(),
                   requestNameId);
      // A NameID mismatch is reported with the code username_not_found.
      Saml2Error saml2Error = new Saml2Error("username_not_found",
                                             "Name ID didn't match the Name ID for this session");
      throw new TableauSAMLLogoutRequestValidationException(saml2Error);
    }
  }

  private void validateSessionID(LogoutRequest logoutRequest, SAMLSessionInformation sessionInformation) {
    //An IdP can send no session indices in order to request that the user be logged out of all sessions
    if (logoutRequest.getSessionIndexes().isEmpty()) {
      LOGGER.debug("IdP requested a global logout, no session index matching required");
      return;
    }

    LOGGER.debug("Validating logout request sessionIndexes");

    // The check passes when at least one request index is among the stored ones. For example,
    // stored [s1, s2] with request [s2, s9] passes, while request [s9] fails. The method reference
    // evaluates the stored list once, up front, so a null stored list throws NullPointerException
    // here.
    if (logoutRequest.getSessionIndexes()
                     .stream()
                     .map(SessionIndex::getSessionIndex)
                     .noneMatch(sessionInformation.getSessionIndexes()::contains)) {
      LOGGER.error(
        "Logout Request Session IDs did not match the ids that were used to create the current session." +
        "Expected {}, but got {}",
        sessionInformation.getSessionIndexes(),
        logoutRequest.getSessionIndexes());
      // A session index mismatch uses internal_validation_error, the same code as missing session
      // information.
      Saml2Error saml2Error = new Saml2Error("internal_validation_error", "Session ids don't match the current session");
      throw new TableauSAMLLogoutRequestValidationException(saml2Error);
    }
  }
}
