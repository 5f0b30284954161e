package com.elverel.domain.oauthconnections;

import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

/**
 * Every call is scoped to the authenticated user and that user's site. getOAuthClient looks a
 * client up by its string application client ID. removeOAuthClientById instead takes the int id
 * from IOAuthClient.getId, so the two identifiers are not interchangeable. Configs are added with
 * a plain-text client secret, while fetched clients return it as an EncryptedAttribute.
 * addOAuthClients reports each insert through its own result and optional error message.
 */
public interface IOAuthClientService {

  /**
   * Inserts many OAuth client configurations into the repository, returning a
   * list of result objects which will contain the ID of the client inserted,
   * and an optional error message
   *
   * @param authUser      Authenticated user making the request.
   * @param locInfo       The localization info to use for this
   * @param clientConfigs A list of OAuth client configurations to insert.
   *
   * @return List of results from inserting the clients in the input list
   */
  List<IAddOAuthClientResult> addOAuthClients(IAuthenticatedUser authUser, LocalizationInfo locInfo, List<IOAuthClientConfig> clientConfigs);

  /**
   * Returns a specific OAuth client configuration for a specific user, site, db class and client id.
   *
   * @param authUser Authenticated user making the request.
   * @param dbClass  The `dbClass` of the client being requested.
   * @param clientId The `clientId` of the client being requested.
   *
   * @return An IOAuthClient object corresponding to the client configuration stored
   */
  IOAuthClient getOAuthClient(IAuthenticatedUser authUser, String dbClass, String clientId);

  /**
   * Returns a list of oauth clients configured for a given site and db class
   *
   * @param authUser Authenticated user making the request.
   * @param dbClass  Database connection class that the user should have oauth configurations defined for
   *
   * @return a list of IOAuthClients for the provided user, site, and dbClass
   */
  List<IOAuthClient> getOAuthClientsByUserSiteAndDbClass(IAuthenticatedUser authUser, String dbClass);

  /**
   * Returns a list of all OAuth client configurations for a given User and Site
   *
   * @param authUser Authenticated user making the request.
   *
   * @return A list of IOAuthClients for the provided authenticated user
   */
  List<IOAuthClient> getOAuthClientsForUserSite(IAuthenticatedUser authUser);

  /**
   * Removes an OAuth client for a given User and Site with the provided id
   *
   * @param authUser Authenticated user making the request.
   * @param clientId ID of client to remove
   */
  void removeOAuthClientById(IAuthenticatedUser authUser, int clientId);

  /**
   * Removes all OAuth clients for a given User and Site
   *
   * @param authUser Authenticated user making the request.
   */
  void removeOAuthClientsForUserSite(IAuthenticatedUser authUser);
}
