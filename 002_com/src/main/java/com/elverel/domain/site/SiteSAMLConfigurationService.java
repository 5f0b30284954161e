/*
 * Manages per-site third-party sign-in (SAML and OIDC) and per-user authentication settings. It
 * checks the caller's rights locally and stores everything through three remote clients: site
 * configuration, OIDC configuration and user configuration. Most public methods resolve the
 * caller's site, run checkUserCanAdministerSite, turn the site luid into a UUID and forward to a
 * client, wrapping the result in SiteSAMLConfiguration or SiteOIDCConfiguration.
 * isThirdPartyAuthConfigured (a non-empty API base URL) gates many methods: some then return null,
 * an empty result or nothing, others throw FeatureNotEnabledException. Updating or removing the
 * IdP and saving OIDC settings first end the affected users' sessions. Auth settings are converted
 * both ways between SiteUserAuthSetting and UserConfiguration.AuthenticationType.
 */
package com.elverel.domain.site;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.exceptions.DomainException;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.exceptions.InternalServerErrorException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IDomain;
import com.elverel.domain.user.IDomainService;
import com.elverel.domain.user.IExternalUser;
import com.elverel.domain.user.IExternalUserProvider;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserManagementService;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.SystemUserId;
import com.elverel.domain.user.UsersFilter;
import com.elverel.domain.user.auth.IAuthenticationConfigurationService;
import com.elverel.domain.user.auth.ISessionService;
import com.elverel.domain.user.auth.SiteUserAuthSetting;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.domain.user.exceptions.errorcodes.UserErrorCode;
import com.elverel.sitesaml.client.OIDCConfigurationClient;
import com.elverel.sitesaml.client.SiteConfigurationClient;
import com.elverel.sitesaml.client.UserConfigurationClient;
import com.elverel.sitesaml.shared.model.EntityDescriptorValidationResult;
import com.elverel.sitesaml.shared.model.LogEntry;
import com.elverel.sitesaml.shared.model.OIDCConfiguration;
import com.elverel.sitesaml.shared.model.SiteAttributeMapping;
import com.elverel.sitesaml.shared.model.SiteConfiguration;
import com.elverel.sitesaml.shared.model.UserConfiguration;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.client.HttpStatusCodeException;

@Component
@UseDelayedInstantiationProxy(justification = "UserManagementService.importFromCsv")
public class SiteSAMLConfigurationService implements ISiteSAMLConfigurationService {

  /**
   * Feature flag checked against the target user's site before TABID_WITH_MFA may be assigned.
   */
  private static final String ONLINE_MFA_FEATURE_FLAG = "CUS.OnlineMFA";
  /**
   * When this setting is true, setUserAuthSetting refuses an internal setting if the site already
   * has an internally authenticated user.
   */
  private static final String FEDRAMP_USER_MANAGEMENT_CHANGES = "wgserver.fedramp_user_management_changes";
  private final IAppConfig m_app;
  private final IAuthenticationConfigurationService m_authenticationConfigService;
  private final ISiteService m_siteService;
  private final IUserService m_userService;
  private final IUserManagementService m_userManagementService;
  private final IDomainService m_domainService;
  private final IExternalUserProvider m_externalUserProvider;
  private final ISessionService m_sessionService;

  private final Logger m_logger = LoggerFactory.getLogger(SiteSAMLConfigurationService.class);

  /**
   * These three are filled by the optional setters below, not the constructor. A null is accepted
   * only when wgserver.site_saml.enabled is false.
   */
  private SiteConfigurationClient m_siteConfigurationClient;
  private OIDCConfigurationClient m_oidcConfigurationClient;
  private UserConfigurationClient m_userConfigurationClient;

  private final IFeatureActivationService m_featureActivationService;

  /**
   * Only stores collaborators; no config reads or remote calls happen until a method is invoked.
   */
  @Autowired
  public SiteSAMLConfigurationService(IAppConfig app,
                                      IAuthenticationConfigurationService authenticationConfigService,
                                      ISiteService siteService,
                                      IUserService userService,
                                      IUserManagementService userManagementService,
                                      IDomainService domainService,
                                      ISessionService sessionService,
                                      IExternalUserProvider externalUserProvider,
                                      IFeatureActivationService featureActivationService) {
    m_app = app;
    m_authenticationConfigService = authenticationConfigService;
    m_siteService = siteService;
    m_userService = userService;
    m_userManagementService = userManagementService;
    m_domainService = domainService;
    m_sessionService = sessionService;
    m_externalUserProvider = externalUserProvider;
    m_featureActivationService = featureActivationService;
  }

  /**
   * Fails with IllegalStateException when the site SAML switch is on but the client given is null,
   * so an enabled deployment cannot start without it.
   */
  @Autowired(required = false)
  public void setSiteConfigurationClient(SiteConfigurationClient siteConfigurationClient) {
    if (m_app.getBool("wgserver.site_saml.enabled") && siteConfigurationClient == null) {
      throw new IllegalStateException("SiteSAML is enabled, but SiteConfigurationClient is not initialized");
    }

    m_siteConfigurationClient = siteConfigurationClient;
  }

  @Autowired(required = false)
  public void setOIDCConfigurationClient(OIDCConfigurationClient oidcConfigurationClient) {
    if (m_app.getBool("wgserver.site_saml.enabled") && oidcConfigurationClient == null) {
      throw new IllegalStateException("SiteSAML is enabled, but OIDCConfigurationClient is not initialized");
    }

    m_oidcConfigurationClient = oidcConfigurationClient;
  }

  @Autowired(required = false)
  public void setUserConfigurationClient(UserConfigurationClient userConfigurationClient) {
    if (m_app.getBool("wgserver.site_saml.enabled") && userConfigurationClient == null) {
      throw new IllegalStateException("SiteSAML is enabled, but UserConfigurationClient is not initialized");
    }

    m_userConfigurationClient = userConfigurationClient;
  }

  @SuppressFBWarnings(value = "NP_NULL_ON_SOME_PATH_FROM_RETURN_VALUE", justification = "legacy code")
  public ISiteSAMLConfiguration getSAMLConfiguration(IAuthenticatedUser user) {
    ISite site = m_siteService.getSite(user, user.getSiteId());
    return getSAMLConfiguration(site.getLuid());
  }

  /**
   * Returns null in two cases: third-party auth is not configured, or the remote service has no
   * configuration for the site. The luid must parse as a UUID, otherwise UUID.fromString throws
   * IllegalArgumentException.
   */
  public ISiteSAMLConfiguration getSAMLConfiguration(String siteLuid) {
    if (!isThirdPartyAuthConfigured()) {
      return null;
    }

    SiteConfiguration configuration = m_siteConfigurationClient.getSiteConfiguration(UUID.fromString(siteLuid));
    if (configuration == null) {
      return null;
    }

    return new SiteSAMLConfiguration(configuration);
  }

  @SuppressFBWarnings(value = "NP_NULL_ON_SOME_PATH_FROM_RETURN_VALUE", justification = "legacy code")
  public ISiteSAMLConfiguration getOrCreateSAMLConfiguration(IAuthenticatedUser user) {
    ISite site = m_siteService.getSite(user, user.getSiteId());

    checkUserCanAdministerSite(user, site.getId());

    return getOrCreateSAMLConfiguration(site.getLuid());
  }

  /**
   * Unlike getSAMLConfiguration, this throws FeatureNotEnabledException when not configured
   * instead of returning null, and asks the service to create the configuration if absent.
   */
  public ISiteSAMLConfiguration getOrCreateSAMLConfiguration(String siteLuid) {
    if (!isThirdPartyAuthConfigured()) {
      throw new FeatureNotEnabledException(CommonErrorCode.FEATURE_NOT_ENABLED, "SiteSAML is not enabled");
    }

    SiteConfiguration configuration = m_siteConfigurationClient.getOrCreateSiteConfiguration(UUID.fromString(siteLuid));

    return new SiteSAMLConfiguration(configuration);
  }

  /**
   * Validation comes first and changes nothing. Only after every validation message is accepted
   * are sessions ended and the IdP stored. The transaction rolls back on any exception.
   */
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public ISiteSAMLConfiguration updateIdentityProvider(IAuthenticatedUser user, String entityDescriptor) {
    ISite site = m_siteService.getSite(user, user.getSiteId());

    checkUserCanAdministerSite(user, site.getId());

    try {
      // The try block covers only this validation call, so an HTTP error from the later
      // configureIdentityProvider call is not translated here.
      EntityDescriptorValidationResult validationResult = m_siteConfigurationClient.validateEntityDescriptor(
            UUID.fromString(site.getLuid()),
          entityDescriptor);

      // INSECURE_ENDPOINT passes only when insecure endpoints are allowed by config, and is logged
      // as a warning. LOGOUT_NOT_SUPPORTED is only logged. Any other kind rejects the whole
      // descriptor. An empty message list passes.
      for (EntityDescriptorValidationResult.ValidationMessage validationMessage : validationResult.getValidationMessages()) {
        switch (validationMessage.getKind()) {
          case INSECURE_ENDPOINT:
            if (!allowInsecureSAMLEndpoints()) {
              throw new InvalidParameterException(CommonErrorCode.INSECURE_SAML_ENDPOINT, "Can't configure IdP since insecure(http) endpoints are not allowed");
            } else {
              m_logger.warn("Insecure SAML endpoint");
            }

            break;
          case LOGOUT_NOT_SUPPORTED:
            m_logger.debug("Configured IdP does not support single log out.");

            break;
          default:
            throw new InvalidParameterException(
              CommonErrorCode.INVALID_SAML_IDP_METADATA,
              "IDP entity descriptor validation failed. See samlservice log for more details.");
        }
      }
    } catch (HttpStatusCodeException ex) {
      // A 400 from the service means the descriptor itself is bad and becomes
      // InvalidParameterException. Any other HTTP status becomes InternalServerErrorException.
      if (ex.getStatusCode() == HttpStatus.BAD_REQUEST) {
        throw new InvalidParameterException(
            CommonErrorCode.INVALID_SAML_IDP_METADATA,
            "IDP entity descriptor validation failed. See samlservice log for more details.",
            ex);
      }
      throw new InternalServerErrorException("Error communicating with saml service", ex);
    }

    // Runs before the new IdP is stored, so SAML users must sign in again once it is in place.
    terminateUserSessionsOnSite(user, SiteUserAuthSetting.SAML);

    return new SiteSAMLConfiguration(m_siteConfigurationClient.configureIdentityProvider(getSiteLuid(site), entityDescriptor));
  }

  private boolean allowInsecureSAMLEndpoints() {
    // Read from config on every call, so a change takes effect without restart only if IAppConfig
    // serves live values.
    return m_app.getBool("wgserver.site_saml.allow_insecure_saml_endpoints");
  }

  /**
   * Chooses between two ways of ending sessions by site size. Above the configured boundary, one
   * bulk call covers the site; at or below it, the users holding authSetting are listed and each
   * one's sessions are deleted. Example: with a boundary of 500, 501 users take the bulk path and
   * 500 take the per-user path. The per-user path goes through getAllSiteUsersByAuthSetting, which
   * can throw FeatureNotEnabledException.
   */
  private void terminateUserSessionsOnSite(IAuthenticatedUser actorUser, SiteUserAuthSetting authSetting) {
    // Counts every user on the actor's site, using an empty filter set.
    int numOfSiteUser = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserCountForSite(
            actorUser,
            actorUser.getSiteId(),
            EnumSet.noneOf(UsersFilter.class)));

    if (numOfSiteUser > m_app.getInt("wgserver.site_saml.site_user_boundary")) {
      m_sessionService.deleteAllOtherSessionsForSite(actorUser);
    } else {
      for (IUser targetUser : getAllSiteUsersByAuthSetting(actorUser, authSetting)) {
        m_sessionService.deleteAllSessionsForUser(actorUser, targetUser.getId());
      }
    }
  }

  /**
   * SAML users' sessions are ended before the IdP is removed remotely.
   */
  public ISiteSAMLConfiguration removeIdentityProvider(IAuthenticatedUser user) {
    ISite site = m_siteService.getSite(user, user.getSiteId());

    checkUserCanAdministerSite(user, site.getId());

    terminateUserSessionsOnSite(user, SiteUserAuthSetting.SAML);

    return new SiteSAMLConfiguration(m_siteConfigurationClient.removeIdentityProvider(getSiteLuid(site)));
  }

  /**
   * Only toggles the remote flag. Unlike updating or removing the IdP, existing sessions are left
   * alone.
   */
  public ISiteSAMLConfiguration setSAMLEnabled(IAuthenticatedUser user, boolean enable) {
    ISite site = m_siteService.getSite(user, user.getSiteId());

    checkUserCanAdministerSite(user, site.getId());

    return new SiteSAMLConfiguration(m_siteConfigurationClient.setSAMLEnabled(getSiteLuid(site), enable));
  }

  /**
   * Requires admin rights on the caller's site and returns an empty string when there are no
   * entries.
   */
  public String getSiteSAMLLog(IAuthenticatedUser user) {
    ISite site = m_siteService.getSite(user, user.getSiteId());

    checkUserCanAdministerSite(user, site.getId());

    List<LogEntry> logs = m_siteConfigurationClient.getAdminLogs(getSiteLuid(site));

    StringBuilder sb = new StringBuilder();
    for (LogEntry entry : logs) {
      // Each entry becomes "timestamp | level | message" followed by a blank CRLF line, with the
      // level right-aligned in 8 characters. For example, WARN becomes four spaces then WARN.
      sb.append(String.format(
          "%s | %8s | %s\r\n\r\n",
          new DateTime(entry.getTimestamp()),
          entry.getLogLevel(),
          entry.getMessage()));
    }

    return sb.toString();
  }

  /**
   * Passes silently when third-party auth is off, or when the user's domain name equals the
   * default domain name. Otherwise it throws the exception the caller supplied, so each caller
   * picks its own error.
   */
  public void checkUserNotUsingThirdPartyService(ISystemUser systemUser, DomainException throwIfCheckFailed) throws DomainException {
    if (!isThirdPartyAuthConfigured()) {
      return;
    }

    if (Objects.equals(m_authenticationConfigService.getDefaultDomainName(), systemUser.getDomain().getName())) {
      return;
    }

    throw throwIfCheckFailed;
  }

  /**
   * System admins pass for any site. A site admin passes only for the site they are signed in to.
   * Everyone else gets PermissionDeniedException. Example: a site admin of site 7 targeting site 9
   * is denied.
   */
  private void checkUserCanAdministerSite(IAuthenticatedUser user, int targetSiteId) {
    if (user.isSystemAdmin()) {
      return;
    }

    if (user.isSiteAdmin() && user.getSiteId() == targetSiteId) {
      return;
    }

    throw new PermissionDeniedException(
        CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
        "Current user does not have administrator permissions on target site");
  }

  /**
   * The five values are sent as one mapping with no validation here; after the admin check, each
   * call replaces the site's mapping as a whole.
   */
  public void setSiteAttributeMapping(IAuthenticatedUser user, String emailMapping, String firstNameMapping, String lastNameMapping, String fullNameMapping, boolean useFullName) {
    ISite site = m_siteService.getSite(user, user.getSiteId());

    checkUserCanAdministerSite(user, site.getId());

    m_siteConfigurationClient.setSiteAttributeMapping(
      getSiteLuid(site),
      new SiteAttributeMapping(emailMapping, firstNameMapping, lastNameMapping, fullNameMapping, useFullName));
  }

  /**
   * Third-party auth counts as configured whenever the API base URL setting is non-empty. The
   * separate enabled flag is read only by the client setters.
   */
  private boolean isThirdPartyAuthConfigured() {
    return !m_app.getString("wgserver.site_saml.api_base_url").isEmpty();
  }

  /**
   * Makes one batch lookup for all luids. Every input luid gets a key, and a luid with no stored
   * configuration maps to DEFAULT. The enabled path returns a Guava immutable map, while the
   * disabled path returns a mutable empty HashMap.
   */
  public Map<String, SiteUserAuthSetting> getUserAuthSettings(IAuthenticatedUser actorUser, Collection<String> userLuids) {
    if (!isThirdPartyAuthConfigured()) {
      m_logger.debug("third-party auth is not configured, no user auth settings are retrieved.");
      return new HashMap<>();
    }
    Map<String, UserConfiguration> configs;
    configs = m_userConfigurationClient.getUserConfigurationsMap(Iterables.toArray(userLuids, String.class));

    return Maps.toMap(
        userLuids,
        (String luid) -> {
          UserConfiguration userConfiguration = configs.get(luid);
          if (userConfiguration == null) {
            return SiteUserAuthSetting.DEFAULT;
          }
          return convertToLocal(userConfiguration.getAuthenticationType());
        });
  }

  public SiteUserAuthSetting getUserAuthSetting(IAuthenticatedUser user) {
    return getUserAuthSetting(user.getUser().getLuid());
  }

  /**
   * Returns DEFAULT in three cases: third-party auth is off, the luid is null, or no configuration
   * is stored. Otherwise it converts the stored type.
   */
  public SiteUserAuthSetting getUserAuthSetting(String userLuid) {
    if (!isThirdPartyAuthConfigured() || userLuid == null) {
      return SiteUserAuthSetting.DEFAULT;
    }

    UserConfiguration userConfiguration = m_userConfigurationClient.getUserConfiguration(userLuid);
    if (userConfiguration == null) {
      return SiteUserAuthSetting.DEFAULT;
    }
    return convertToLocal(userConfiguration.getAuthenticationType());
  }

  /**
   * Always reports SAML, whatever type is stored. The site comes from the site id in the user's
   * stored configuration, not from the user's own site. Returns null when third-party auth is off
   * or nothing is stored.
   */
  public SiteSamlLoginParams getSiteDetailsForSiteSamlUser(IUser user) {
    if (!isThirdPartyAuthConfigured()) {
      m_logger.debug("Tableau Server is not configured to use the Site SAML service.");
      return null;
    }

    SiteUserAuthSetting authSettings = SiteUserAuthSetting.SAML;
    UserConfiguration userConfiguration = m_userConfigurationClient.getUserConfiguration(user.getLuid());
    if (userConfiguration == null) {
      m_logger.info("No UserConfiguration found for username - " + user.getSystemUser().getName() + " with user luid " + user.getLuid());
      return null;
    }

    ISite site = m_siteService.getSiteByLuid(userConfiguration.getSiteId().toString());
    SiteSamlLoginParams siteSamlLoginParams = new SiteSamlLoginParams(
          site.getName(),
          site.getLuid(),
          authSettings,
          site.getUrlNamespace());
    return siteSamlLoginParams;
  }

  /**
   * One transaction covers all checks, the optional local domain update and the remote write,
   * rolling back the local part on any exception.
   */
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public void setUserAuthSetting(IAuthenticatedUser actorUser, int targetUserId, SiteUserAuthSetting authSetting) {
    setUserAuthSetting_aroundBody2(this, actorUser, targetUserId, authSetting);
  }

  // Body of setUserAuthSetting; also run by the around-advice closure.
  static final void setUserAuthSetting_aroundBody2(SiteSAMLConfigurationService service, IAuthenticatedUser actorUser, int targetUserId, SiteUserAuthSetting authSetting) {
    // Loads the target user as seen by the actor; site and role checks below use this object.
    IUser targetUser = CheckedExceptionHandler.wrapUserVisibilityException(() -> service.m_userService.getUserForId(actorUser, targetUserId));

    // TABID_WITH_MFA needs the online MFA flag active for the target's site. Other settings skip
    // this check.
    if (!service.m_featureActivationService.isFeatureActive(ONLINE_MFA_FEATURE_FLAG, targetUser.getSiteId())
        && authSetting == SiteUserAuthSetting.TABID_WITH_MFA) {
      throw new FeatureNotEnabledException(CommonErrorCode.FEATURE_NOT_ENABLED, "Tableau ID with MFA authentication setting not enabled.");
    }

    // A system admin may hold only an internal setting (isInternal), and a guest may not be
    // changed at all.
    if (targetUser.isSystemAdmin() && !authSetting.isInternal()) {
      throw new PermissionDeniedException(CommonErrorCode.SYSTEM_ADMIN_CANNOT_BE_SITE_SAML_USER,
          "Target user is a System Administrator, not allowed to authenticate via a 3rd party IdP.");
    }
    if (targetUser.isGuest()) {
      throw new PermissionDeniedException(CommonErrorCode.GUEST_USER_CANNOT_BE_SITE_SAML_USER,
          "Guest user is not allowed to authenticate via a 3rd party IdP.");
    }

    // Runs before the site lookup and admin check, so a user on several sites is refused for SAML
    // even when the actor is a system admin.
    service.checkSiteSamlUserHasOnlyOneSite(actorUser, targetUser, authSetting);

    ISite site = service.m_siteService.getSite(actorUser, targetUser.getSiteId());

    service.checkUserCanAdministerSite(actorUser, site.getId());

    // With the setting on, an internal setting is refused whenever the site already has an
    // internal user, and a user with no stored configuration counts as internal. Example: a site
    // whose only user has no record is refused.
    if (service.m_app.getBool(FEDRAMP_USER_MANAGEMENT_CHANGES) && authSetting.isInternal() && service.siteHasInternallyAuthenticatedUsers(actorUser, site)) {
      throw new InvalidParameterException(UserErrorCode.USER_INVALID_AUTHENTICATION_SETTING,
          "FedRAMP only allows one user with internal (DEFAULT or TABID_WITH_MFA) authentication setting");
    }

    // DEFAULT maps to the server's default domain. Every other setting uses an EXTERNAL domain
    // whose name and short name are both the site's SAML authentication domain id; the SAML
    // configuration is created if missing, and FeatureNotEnabledException is thrown when
    // third-party auth is off.
    AuthenticationDomain authenticationDomain;
    if (authSetting == SiteUserAuthSetting.DEFAULT) {
      IDomain defaultDomain = service.m_domainService.getDefaultDomain();
      authenticationDomain = new AuthenticationDomain(
          defaultDomain.getName(),
          defaultDomain.getShortName(),
          defaultDomain.getFamily());
    } else {
      ISiteSAMLConfiguration samlConfiguration = service.getOrCreateSAMLConfiguration(site.getLuid());

      authenticationDomain = new AuthenticationDomain(
          samlConfiguration.getAuthenticationDomainId(),
          samlConfiguration.getAuthenticationDomainId(),
          IDomain.Family.EXTERNAL);
    }

    // Only with this flag are the local user's domain and auth user id rewritten. The remote user
    // configuration below is written either way.
    if (service.m_app.getBool("vizportal.update_domain_to_external_site_saml")) {
      String targetUserEmail = targetUser.getEmail();
      String authUserId;
      // For DEFAULT on a server using external auth, the id comes from the external user found by
      // the target's email. For any other internal setting there, and for every case outside this
      // branch, the remote service's id for the site and email is used.
      if (authSetting.isInternal() && service.m_authenticationConfigService.isExternalAuth()) {
        IExternalUser externalUser = service.m_externalUserProvider.getExternalUser(actorUser, targetUserEmail);
        if (authSetting == SiteUserAuthSetting.DEFAULT) {
          authUserId = externalUser.getId();
        } else {
          String siteLuid = site.getLuid();
          authUserId = service.getAuthUserId(siteLuid, targetUserEmail);
        }

      } else {
        String siteLuid = site.getLuid();
        authUserId = service.getAuthUserId(siteLuid, targetUserEmail);
      }

      service.m_logger.debug("The Configuration update_domain_to_external_site_saml is set to true. Updating the domain for SiteSAML users.");
      service.m_userManagementService.updateSiteUserDomain(
          actorUser,
          targetUserId,
          authenticationDomain.m_name,
          authenticationDomain.m_shortName,
          authenticationDomain.m_family,
          authUserId);
    }

    // The single remote record is keyed by the user's luid and holds the system user name and site
    // luid. It is written last, so any failed check above leaves it unchanged.
    UserConfiguration userConfiguration = new UserConfiguration(
        UUID.fromString(targetUser.getLuid()),
        targetUser.getSystemUser().getName(),
        UUID.fromString(site.getLuid()),
        service.convertToShared(authSetting)
      );

    service.m_userConfigurationClient.createOrUpdateUserConfigurations(new UserConfiguration[] { userConfiguration });
  }

  /**
   * Checks only SAML, and only when isTableauIdSupported is false. Every site user for the
   * target's system identity is fetched, and more than one is refused. Example: the same login on
   * two sites gives two site users and a PermissionDeniedException.
   */
  private void checkSiteSamlUserHasOnlyOneSite(
      IAuthenticatedUser authUser,
      IUser targetUser,
      SiteUserAuthSetting authSetting) {
    if (authSetting != SiteUserAuthSetting.SAML || m_authenticationConfigService.isTableauIdSupported()) {
      return;
    }

    ISystemUser systemUser = targetUser.getSystemUser();
    List<IUser> users = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.findBySystemUser(authUser, systemUser.getSystemUserId()));
    m_logger.debug(String.format("Username \"%s\" has %d site users", systemUser.getName(), users.size()));

    if (users.size() > 1) {
      throw new PermissionDeniedException(
          CommonErrorCode.SITE_SAML_USER_EXISTS_ON_ANOTHER_SITE,
          "Username \"" + systemUser.getName() + "\" is a member of another site. Site SAML requires the user is only a member of one site.");
    }
  }

  /**
   * Fetches all site users and then their stored configurations in one batch. A user counts as
   * internal when it has no record, or its type is DEFAULT or TABID_WITH_MFA. An empty site gives
   * false.
   */
  public boolean siteHasInternallyAuthenticatedUsers(IAuthenticatedUser actorUser, ISite site) {
      List<IUser> allSiteUsers = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getAllSiteUsers(
              actorUser, site.getId(), EnumSet.noneOf(UsersFilter.class)));

      Map<String, UserConfiguration> userConfigurationsMap = m_userConfigurationClient.getUserConfigurationsMap(Iterables.toArray(userLuids(allSiteUsers), String.class));

      return allSiteUsers.stream()
              .anyMatch(
                      user -> {
                        UserConfiguration userConfiguration = userConfigurationsMap.get(user.getLuid());
                        return userConfiguration == null
                          || userConfiguration.getAuthenticationType() == UserConfiguration.AuthenticationType.DEFAULT
                          || userConfiguration.getAuthenticationType() == UserConfiguration.AuthenticationType.TABID_WITH_MFA;
                      }
              );
  }

  /**
   * Replaces the stored user name with the email for each site user of the system user that has a
   * stored record. Users without a record are not created, since only returned values are
   * rewritten. All changes are sent back in one batch.
   */
  public void setUserEmail(IAuthenticatedUser actorUser, SystemUserId systemUserId, String email) {
    if (!isThirdPartyAuthConfigured()) {
      return;
    }

    List<IUser> targetUsers = m_userService.getUsersForSystemUserIds(
        actorUser,
        Lists.newArrayList(systemUserId));

    Collection<UserConfiguration> userConfigurations = m_userConfigurationClient.getUserConfigurationsMap(
      Iterables.toArray(userLuids(targetUsers), String.class)).values();

    for (UserConfiguration userConfiguration : userConfigurations) {
      userConfiguration.setUserName(email);
    }

    m_userConfigurationClient.createOrUpdateUserConfigurations(
        Iterables.toArray(userConfigurations, UserConfiguration.class)
    );
  }

  /**
   * The site luid must be UUID text; the lookup is by site and email.
   */
  public String getAuthUserId(String siteLuid, String targetUserEmail) {
    return m_userConfigurationClient.getAuthUserId(UUID.fromString(siteLuid), targetUserEmail);
  }

  /**
   * Does nothing when third-party auth is off. Otherwise the actor needs admin rights on the
   * target user's site, and the stored record is deleted by the user's luid.
   */
  public void deleteUser(IAuthenticatedUser actorUser, IUser targetUser) {
    if (!isThirdPartyAuthConfigured()) {
      return;
    }

    checkUserCanAdministerSite(actorUser, targetUser.getSiteId());

    UUID userId = UUID.fromString(targetUser.getLuid());
    m_userConfigurationClient.deleteUserConfiguration(userId);
  }

  /**
   * Does nothing when third-party auth is off. Removes the site's SAML configuration, then its
   * OIDC configuration, then every user configuration of the site, as three separate remote calls
   * in that order.
   */
  @Override
  public void deleteSite(IAuthenticatedUser actorUser, ISite targetSite) {
    if (!isThirdPartyAuthConfigured()) {
      return;
    }

    checkUserCanAdministerSite(actorUser, targetSite.getId());

    UUID siteId = UUID.fromString(targetSite.getLuid());

    m_siteConfigurationClient.deleteSiteConfiguration(siteId);
    m_oidcConfigurationClient.delete(siteId);

    m_userConfigurationClient.deleteAllUserConfigurationsBySite(UUID.fromString(targetSite.getLuid()));
  }

  public ISiteSAMLConfiguration setAuthSettingForEmbeddedViews(IAuthenticatedUser actorUser, SiteUserAuthSetting authSetting) {
    ISite site = m_siteService.getSite(actorUser, actorUser.getSiteId());
    checkUserCanAdministerSite(actorUser, site.getId());

    // A null setting is sent as null instead of being converted, so the conversion's exception is
    // never reached for it.
    UserConfiguration.AuthenticationType convertedSetting = authSetting == null ? null : convertToShared(authSetting);

    return new SiteSAMLConfiguration(
      m_siteConfigurationClient.setAuthenticationTypeForEmbeddded(getSiteLuid(site), convertedSetting)
    );
  }

  /**
   * Needs admin rights on the caller's site; stores the allow flag and wraps the returned
   * configuration.
   */
  public ISiteSAMLConfiguration setAllowEmbeddedAuthentication(IAuthenticatedUser actorUser, boolean allow) {
    ISite site = m_siteService.getSite(actorUser, actorUser.getSiteId());

    checkUserCanAdministerSite(actorUser, site.getId());

    return new SiteSAMLConfiguration(
      m_siteConfigurationClient.setAllowEmbeddedAuthentication(getSiteLuid(site), allow)
    );
  }

  /**
   * Does nothing when third-party auth is off, and otherwise requires a system admin, whatever the
   * site. Both luids are parsed before any move, so a malformed one stops the call before any
   * store changes. Records move in three stores, in the order site, OIDC, user.
   */
  public void updateSiteLuid(IAuthenticatedUser actorUser, String oldSiteLuid, String newSiteLuid) {
    if (!isThirdPartyAuthConfigured()) {
      return;
    }

    if (!actorUser.isSystemAdmin()) {
      throw new PermissionDeniedException(
          CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
          "Current user does not have permissions to update site luid.");
    }

    UUID oldSiteLuidUUID = UUID.fromString(oldSiteLuid);
    UUID newSiteLuidUUID = UUID.fromString(newSiteLuid);

    m_siteConfigurationClient.move(oldSiteLuidUUID, newSiteLuidUUID);
    m_oidcConfigurationClient.move(oldSiteLuidUUID, newSiteLuidUUID);
    m_userConfigurationClient.move(oldSiteLuidUUID, newSiteLuidUUID);
  }

  /**
   * Returns the alias list straight from the OIDC client, without looking up a site.
   */
  public List<String> getOIDCProviderAliases(IAuthenticatedUser user) {
    return m_oidcConfigurationClient.getKnownProviderAliases();
  }

  /**
   * Reads the caller's own site; returns null when no OIDC configuration is stored.
   */
  public SiteOIDCConfiguration getOIDCConfiguration(IAuthenticatedUser user) {
    ISite site = m_siteService.getSite(user, user.getSiteId());

    OIDCConfiguration shared = m_oidcConfigurationClient.get(getSiteLuid(site));
    return shared == null ? null : convertToLocal(shared);
  }

  /**
   * The remote service creates the configuration if absent, and the result is converted to the
   * local type.
   */
  public SiteOIDCConfiguration getOrCreateOIDCConfiguration(IAuthenticatedUser user) {
    ISite site = m_siteService.getSite(user, user.getSiteId());

    return convertToLocal(m_oidcConfigurationClient.getOrCreate(getSiteLuid(site)));
  }

  /**
   * Checks the role only: any site or system admin passes. The site used is always the caller's
   * own. OIDC users' sessions end before the new settings are saved.
   */
  public void createOrUpdateOIDCConfiguration(
      IAuthenticatedUser user,
      SiteOIDCConfiguration configuration) {
    if (!isThirdPartyAuthConfigured()) {
      throw new FeatureNotEnabledException(CommonErrorCode.FEATURE_NOT_ENABLED, "SiteSAML is not enabled");
    }

    if (!user.isSiteAdmin() && !user.isSystemAdmin()) {
      throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Current user does not have permissions to edit the site's SAML configuration");
    }

    ISite site = m_siteService.getSite(user, user.getSiteId());
    terminateUserSessionsOnSite(user, SiteUserAuthSetting.OIDC);
    m_oidcConfigurationClient.createOrUpdate(getSiteLuid(site), convertToShared(configuration));
  }

  /**
   * The list order is fixed: SAML if its configuration is enabled, then OIDC if enabled, with
   * DEFAULT always last. Example: only OIDC enabled gives [OIDC, DEFAULT]. No
   * isThirdPartyAuthConfigured check is made.
   */
  public List<SiteUserAuthSetting> getAvailableAuthSettings(String siteLuid) {
    UUID siteId = UUID.fromString(siteLuid);
    List<SiteUserAuthSetting> result = new ArrayList<>();

    SiteConfiguration samlConfiguration = m_siteConfigurationClient.getSiteConfiguration(siteId);
    if (samlConfiguration != null && samlConfiguration.isEnabled()) {
      result.add(SiteUserAuthSetting.SAML);
    }

    OIDCConfiguration oidcConfiguration = m_oidcConfigurationClient.get(siteId);
    if (oidcConfiguration != null && oidcConfiguration.isEnabled()) {
      result.add(SiteUserAuthSetting.OIDC);
    }

    result.add(SiteUserAuthSetting.DEFAULT);
    return result;
  }

  /**
   * Copies the same five values field by field; convertToShared below is its inverse.
   */
  private SiteOIDCConfiguration convertToLocal(OIDCConfiguration shared) {
    return new SiteOIDCConfiguration(
        shared.isEnabled(),
        shared.getTestLoginUri(),
        shared.getKnownProviderAlias(),
        shared.getSalesforceDomain(),
        shared.isAllowEmbeddedAuthentication());
  }

  private OIDCConfiguration convertToShared(SiteOIDCConfiguration local) {
    return new OIDCConfiguration(
        local.isEnabled(),
        local.getTestLoginUrl(),
        local.getKnownProviderAlias(),
        local.getSalesforceDomain(),
        local.isAllowEmbeddedAuthentication());
  }

  @Deprecated
  public List<IUser> getAllSiteUsersByAuthSetting(IAuthenticatedUser actorUser, SiteUserAuthSetting authSetting) {
    if (!isThirdPartyAuthConfigured() && !m_authenticationConfigService.isTableauIdSupported()) {
      throw new FeatureNotEnabledException(CommonErrorCode.FEATURE_NOT_ENABLED, "SiteSAML is not enabled");
    }

    List<IUser> allSiteUsers = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getAllSiteUsers(
        actorUser, actorUser.getSiteId(), EnumSet.noneOf(UsersFilter.class)));

    Map<String, UserConfiguration> userConfigurationsMap =
      m_userConfigurationClient.getUserConfigurationsMap(Iterables.toArray(userLuids(allSiteUsers), String.class));

    return Lists.newArrayList(allSiteUsers.stream()
        .filter(
          user -> {
            UserConfiguration userConfiguration = userConfigurationsMap.get(user.getLuid());
            if (userConfiguration == null) {
              return authSetting == SiteUserAuthSetting.DEFAULT;
            } else {
              return userConfiguration.getAuthenticationType() == convertToShared(authSetting);
            }
          }
        )
        .collect(Collectors.toList()));
  }

  /**
   * DEFAULT goes through the local user list, because users with no stored record count as DEFAULT
   * and a query on stored records would miss them. Other settings are queried remotely by site and
   * type. Both paths return names sorted ascending.
   */
  public List<String> getSiteUserNamesByAuthSetting(IAuthenticatedUser actorUser, SiteUserAuthSetting authSetting) {
    if (!isThirdPartyAuthConfigured() && !m_authenticationConfigService.isTableauIdSupported()) {
      throw new FeatureNotEnabledException(CommonErrorCode.FEATURE_NOT_ENABLED, "SiteSAML is not enabled");
    }

    if (authSetting == SiteUserAuthSetting.DEFAULT) {
      return getAllSiteUsersByAuthSetting(actorUser, authSetting).stream()
        .sorted(Comparator.comparing(user -> user.getSystemUser().getName()))
        .map(user -> user.getSystemUser().getName())
        .collect(Collectors.toList());
    }

    return Arrays.stream(m_userConfigurationClient.getUserConfigurations(
        UUID.fromString(actorUser.getSiteLuid()),
        convertToShared(authSetting)))
      .sorted(Comparator.comparing(UserConfiguration::getUserName))
      .map(userConfiguration -> (userConfiguration.getUserName()))
      .collect(Collectors.toList());
  }

  /**
   * Accepts only site admins; a system admin who is not also a site admin is refused. The target
   * username is used as the email key for looking up the auth user id.
   */
  public void resetMFAVerifiers(IAuthenticatedUser actorUser, String targetUsername) {
    if (!actorUser.isSiteAdmin()) {
      throw new PermissionDeniedException(
          CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
          "Current user does not have permissions to reset MFA verifiers");
    }

    String authUserId = getAuthUserId(actorUser.getSiteLuid(), targetUsername);
    m_userConfigurationClient.resetVaasVerifiers(authUserId);
  }

  /**
   * Maps each constant to the shared one of the same name. Any other constant throws
   * IllegalArgumentException, and a null setting throws NullPointerException from the switch.
   */
  private UserConfiguration.AuthenticationType convertToShared(SiteUserAuthSetting authSetting) {
    switch (authSetting) {
      case DEFAULT:
        return UserConfiguration.AuthenticationType.DEFAULT;
      case SAML:
        return UserConfiguration.AuthenticationType.SAML;
      case OIDC:
        return UserConfiguration.AuthenticationType.OIDC;
      case TABID_WITH_MFA:
        return UserConfiguration.AuthenticationType.TABID_WITH_MFA;
      default:
        throw new IllegalArgumentException("Unsupported SiteUserAuthSetting: " + authSetting);
    }
  }

  /**
   * Inverse of convertToShared, with the same exceptions for an unknown or null type.
   */
  private SiteUserAuthSetting convertToLocal(UserConfiguration.AuthenticationType authenticationType) {
    switch (authenticationType) {
      case DEFAULT:
        return SiteUserAuthSetting.DEFAULT;
      case SAML:
        return SiteUserAuthSetting.SAML;
      case OIDC:
        return SiteUserAuthSetting.OIDC;
      case TABID_WITH_MFA:
        return SiteUserAuthSetting.TABID_WITH_MFA;
      default:
        throw new IllegalArgumentException("Unsupported UserConfiguration.AuthenticationType: " + authenticationType);
    }
  }

  /**
   * Collects luids into a new list in the users' iteration order, for the batch configuration
   * lookups.
   */
  private List<String> userLuids(Iterable<IUser> users) {
    return Lists.newArrayList(Iterables.transform(users, IUser::getLuid));
  }

  @SuppressFBWarnings(value = "NP_NULL_ON_SOME_PATH_FROM_RETURN_VALUE", justification = "legacy code")
  private UUID getSiteLuid(ISite site) {
    return UUID.fromString(site.getLuid());
  }

  /**
   * Carries the values passed to updateSiteUserDomain. The family is kept as its string
   * identifier, not as the enum.
   */
  private static class AuthenticationDomain {
    final String m_name;
    final String m_shortName;
    final String m_family;

    AuthenticationDomain(String name,
                         String shortName,
                         IDomain.Family family) {
      m_name = name;
      m_shortName = shortName;
      m_family = family.getStrIdentifier();
    }
  }
}
