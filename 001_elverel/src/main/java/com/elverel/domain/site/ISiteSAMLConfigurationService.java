package com.elverel.domain.site;

import com.elverel.domain.exceptions.DomainException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.auth.SiteThirdPartyAuthenticationState;
import com.elverel.domain.user.auth.SiteUserAuthSetting;

import java.util.Collection;
import java.util.Map;
import java.util.List;

/**
 * Wraps SAML functionality that is specific to site management.
 */
public interface ISiteSAMLConfigurationService {


  /**
   * Get the SAML configuration for the site.
   * @param authenticatedUser the authenticated user.
   * @return the SAML configuration for the site.
   */
  ISiteSAMLConfiguration getSAMLConfiguration(IAuthenticatedUser authenticatedUser);

  /** The SAML configuration of the site, or null when third-party authentication is not configured. */
  ISiteSAMLConfiguration getSAMLConfiguration(String siteLuid);

  /**
   * Updates the identity provider IdP (SSO Service URL) for SAML.
   *
   * @param  user          The current authenticated user.
   * @param  idpMetadata   The idp metadata in Base64 or XML.
   * @return the updated saml configuration.
   */
  ISiteSAMLConfiguration updateIdentityProvider(IAuthenticatedUser user, String idpMetadata);

  /**
   * Removes the current SAML identity provider.
   *
   * @param  user The current authenticated user.
   * @return the updated saml configuration.
   */
  ISiteSAMLConfiguration removeIdentityProvider(IAuthenticatedUser user);

  /**
   * Enables or disables SAML configuration. At least one identity provider
   * must be configured for SAML to be enabled.
   */
  ISiteSAMLConfiguration setSAMLEnabled(IAuthenticatedUser authenticatedUser, boolean samlEnabled);

  /**
   * Checks that the given user may edit the site's SAML configuration.
   *
   * @param authenticatedUser The current authenticated user.
   */
  default void checkUserCanEditSAMLConfiguration(IAuthenticatedUser authenticatedUser) {
    throw new UnsupportedOperationException("checkUserCanEditSAMLConfiguration is not available in this version");
  }

  /**
   * Returns true if third-party authentication is allowed for the site.
   *
   *  @param site The site
   */
  default boolean isThirdPartyAuthAllowed(ISite site) {
    throw new UnsupportedOperationException("isThirdPartyAuthAllowed is not available in this version");
  }

  /**
   * Returns the authentication state for the given site.
   *
   * Throws an UnauthorizedAccessException unless the user is a site admin.
   *
   * @param user authenticated User user.
   *
   * @return the authentication state for the given site.
   */
  default SiteThirdPartyAuthenticationState getSiteAuthState(IAuthenticatedUser user) {
    throw new UnsupportedOperationException("getSiteAuthState is not available in this version");
  }

  /**
   * Gets user auth settings for multiple users.
   *
   * @param authenticatedUser The current authenticated user.
   * @param userLuids The luids of the users for which we need settings.
   * @return SiteUserAuthSetting.
   */
  Map<String, SiteUserAuthSetting> getUserAuthSettings(IAuthenticatedUser authenticatedUser, Collection<String> userLuids);

  /**
   * Returns the users auth setting.
   *
   * Throws an UnauthorizedAccessException unless the user is a site admin.
   *
   * @param user authenticated User user.
   *
   * @return the users auth setting.
   */
  SiteUserAuthSetting getUserAuthSetting(IAuthenticatedUser user);

  /**
   * Gets a user auth setting.
   *
   * @param userId The id of the user for which we need the setting.
   * @return SiteUserAuthSetting.
   */
  default SiteUserAuthSetting getUserAuthSetting(int userId) {
    throw new UnsupportedOperationException("getUserAuthSetting is not available in this version");
  }

  /**
   * Sets the auth setting for the given user.
   *
   * @param authenticatedUser The current authenticated user to update the user setting.
   * @param userId The id of the user to set the setting for.
   * @param userAuthSetting The auth setting for the user.
   * @param samlConfiguration The site's SAML configuration.
   */
  default void setUserAuthSetting(IAuthenticatedUser authenticatedUser, int userId, SiteUserAuthSetting userAuthSetting, ISiteSAMLConfiguration samlConfiguration) {
    throw new UnsupportedOperationException("setUserAuthSetting is not available in this version");
  }

  /**
   * Sets the user email to be equal to the auth user id.
   *
   * @param authenticatedUser The name identifier for the authenticated user performing this operation.
   * @param user The user to set email for.
   * @param userAuthUserId The auth user id used as the new email.
   */
  default void setUserEmail(IAuthenticatedUser authenticatedUser, ISystemUser user, String userAuthUserId) {
    throw new UnsupportedOperationException("setUserEmail is not available in this version");
  }

  /**
   * Gets the current SAML log.
   *
   * @param authenticatedUser The current authenticated user.
   * @return The SAML log, base-64 encoded.
   */
  String getSiteSAMLLog(IAuthenticatedUser authenticatedUser);

  /**
   * Checks that the user is not using a third-party service, or else throws an Exception.
   *
   * @param user The user to check.
   * @param ex An optional Exception, or null if no exception occurred.
   * @throws DomainException If a third-party service is in use.
   */
  void checkUserNotUsingThirdPartyService(ISystemUser user, DomainException ex) throws DomainException;

  /**
   * Sets the attributes used for mapping SAML assertion attributes
   * for all users on this site.
   *
   * @param authenticatedUser The current authenticated user.
   * @param emailMapping The attribute containing the user's email address.
   * @param firstNameMapping The attribute containing the user's first name (only if not using fullName attribute mapping).
   * @param lastNameMapping The attribute containing the user's last name (only if not using fullName attribute mapping).
   * @param fullNameMapping The attribute containing the user's full name (only if using fullName attribute mapping).
   * @param useFullName Indicates whether or not there is an attribute provided for the user's full name.
   */
  void setSiteAttributeMapping(IAuthenticatedUser authenticatedUser, String emailMapping, String firstNameMapping,
                               String lastNameMapping, String fullNameMapping, boolean useFullName);

  /**
   * Either returns the attribute corresponding to the uniqueUserId as the UserAuthUserId OR
   * returns a string in the format [authDomain]:[userName]
   *
   *  @param authDomain The name of the attribute that indicates the user id
   *  @param userName The name of the user
   *  @return The UserAuthUserId for a user
   */
  String getAuthUserId(String authDomain, String userName);

  /**
   * Delete user.
   *
   * @param authenticatedUser The type of authorization for this user.
   * @param userToDelete The user to delete
   */
  void deleteUser(IAuthenticatedUser authenticatedUser, IUser userToDelete);

  /**
   * Deletes the SAML data of the site.
   *
   * @param authenticatedUser The type of authorization for this user.
   * @param site The site to delete
   */
  void deleteSite(IAuthenticatedUser authenticatedUser, ISite site);

  ISiteSAMLConfiguration getOrCreateSAMLConfiguration(IAuthenticatedUser user);

  ISiteSAMLConfiguration getOrCreateSAMLConfiguration(String siteLuid);

  ISiteSAMLConfiguration setAllowEmbeddedAuthentication(IAuthenticatedUser actorUser, boolean allow);

  ISiteSAMLConfiguration setAuthSettingForEmbeddedViews(IAuthenticatedUser actorUser, SiteUserAuthSetting authSetting);

  List<IUser> getAllSiteUsersByAuthSetting(IAuthenticatedUser actorUser, SiteUserAuthSetting authSetting);

  List<SiteUserAuthSetting> getAvailableAuthSettings(String siteLuid);

  List<String> getOIDCProviderAliases(IAuthenticatedUser user);

  SiteOIDCConfiguration getOrCreateOIDCConfiguration(IAuthenticatedUser user);

  /** The OIDC configuration of the caller's site, or null when the site has none. */
  SiteOIDCConfiguration getOIDCConfiguration(IAuthenticatedUser user);

  void createOrUpdateOIDCConfiguration(IAuthenticatedUser user, SiteOIDCConfiguration configuration);

  List<String> getSiteUserNamesByAuthSetting(IAuthenticatedUser actorUser, SiteUserAuthSetting authSetting);

  boolean siteHasInternallyAuthenticatedUsers(IAuthenticatedUser actorUser, ISite site);

  void resetMFAVerifiers(IAuthenticatedUser actorUser, String targetUsername);

  SiteSamlLoginParams getSiteDetailsForSiteSamlUser(IUser user);

  SiteUserAuthSetting getUserAuthSetting(String userLuid);

  void setUserAuthSetting(IAuthenticatedUser actorUser, int targetUserId, SiteUserAuthSetting authSetting);

  void updateSiteLuid(IAuthenticatedUser actorUser, String oldSiteLuid, String newSiteLuid);
}
