/*
 * Swaps the credentials of SAP HANA connections in a keychain for a signed SAML assertion for the
 * viewer, but only when SAML impersonation is enabled. The viewer is looked up first. If any
 * connection needs impersonation and there is no viewer, the call fails before any connection is
 * changed. One Base64-encoded assertion is then built and written as the password of every
 * matching connection, and their usernames are removed.
 */
package com.elverel.domain.keychain;

import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.exceptions.UserNotFoundException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.auth.IAuthenticationConfigurationService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.keychain.Keychain;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
class SAMLImpersonationCredentialHelper {

  private static final String AUTHENTICATION_ATTRIBUTE = "authentication";
  private static final String AUTH_INTEGRATED_VALUE = "auth-integrated";
  private static final String WG_AUTH_ATTRIBUTE = "workgroup-auth-mode";
  private static final String SAML_IMPERSONATE_VALUE = "saml-impersonate-client";
  private static final String SAP_HANA_CLASS_VALUE = "saphana";

  private Logger m_logger = LoggerFactory.getLogger(getClass());

  private final IAuthenticationConfigurationService m_authenticationConfigService;
  private final IAuthorizationService m_authorizationService;
  private final SAMLUtils m_samlUtils;

  /**
   * Field injection runs after the constructor, so this is null inside the constructor and only
   * usable once Spring has finished injecting.
   */
  @Autowired
  private IUserService m_userService;

  @Autowired
  public SAMLImpersonationCredentialHelper(
      IAuthenticationConfigurationService authenticationConfigService,
      IAuthorizationService authorizationService,
      SAMLUtils samlUtils) {

    m_authenticationConfigService = authenticationConfigService;
    m_authorizationService = authorizationService;
    m_samlUtils = samlUtils;
  }

  /**
   * The keychain must be non-null when impersonation is enabled, because its connections are read
   * without a null check.
   */
  public void addSAMLImpersonationCredentials(Keychain keychain, Integer viewerId) {
    if (!m_authenticationConfigService.isSAMLImpersonationEnabled()){
      return;
    }

    IUser viewer = null;

    // A null viewerId leaves viewer null, which only matters if some connection needs
    // impersonation.
    if (viewerId != null) {
      viewer = CheckedExceptionHandler.wrapUserVisibilityException(
          () -> m_userService.getUserForId(
              m_authorizationService.getAuthenticatedServiceProcessUser(), viewerId));
    }

    // A viewer is required as soon as any connection needs SAML impersonation
    for (Keychain.KeychainItem connection : keychain.getConnections()) {
      // This first pass only validates, so a missing viewer is caught before any connection is
      // modified.
      if (!requiresSAMLImpersonation(connection)) {
        continue;
      }
      if (viewer == null) {
        throw new UserNotFoundException(CommonErrorCode.SITE_USER_NOT_FOUND);
      }
      // One matching connection with a viewer is enough to pass validation.
      break;
    }

    String assertion = null;
    for (Keychain.KeychainItem connection : keychain.getConnections()) {
      if(requiresSAMLImpersonation(connection)){
        // The assertion is built lazily, once per call, so it is skipped when no connection
        // matches and shared when several do.
        if(assertion == null){
          assertion = constructAssertion(viewer);
        }
        connection.setPassword(assertion, true);
        connection.removeUsername();
      }
    }
  }

  private String constructAssertion(IUser viewer) {
    // This timeout is in minutes and is passed straight to the assertion generator.
    int minuteTimeout = m_authenticationConfigService.getSAPHANASSOAssertionTimeout();
    String unencoded;
    try{
      unencoded = m_samlUtils.generateSignedSamlAssertionForUser(viewer, "", minuteTimeout);
    } catch (Exception e){
      m_logger.info("Failed to generate signed saml assertion");
      throw new TableauRuntimeException(new ServerStatusInfo(
          new TableauErrorCode(-235358291), TableauErrorSource.NeedsClassification,
          TableauStatusCode.UNKNOWN), e);
    }
    // The assertion is encoded as UTF-8 bytes before standard Base64 encoding.
    return Base64.getEncoder().encodeToString(unencoded.getBytes(StandardCharsets.UTF_8));
  }

  private boolean requiresSAMLImpersonation(Keychain.KeychainItem connection) {
    if (!SAP_HANA_CLASS_VALUE.equals(connection.getDbClass())) {
      return false;
    }
    String wgAuthMode = connection.getConnectionAttribute(WG_AUTH_ATTRIBUTE);
    // With no workgroup-auth-mode, authentication=auth-integrated qualifies. If the mode is
    // present, only saml-impersonate-client qualifies, even when authentication is
    // auth-integrated.
    if (wgAuthMode == null) {
      return AUTH_INTEGRATED_VALUE.equals(connection.getConnectionAttribute(AUTHENTICATION_ATTRIBUTE));
    }
    return SAML_IMPERSONATE_VALUE.equals(wgAuthMode);
  }
}
