package com.elverel.domain.oauthconnections;

import com.elverel.domain.user.auth.EncryptedAttribute;

/**
 * OAuth client configuration for a specific site and connection class
 */
public interface IOAuthClient {

  /**
   * Returns the ID of the OAuth client
   */
  int getId();

  /**
   * The connection class this OAuth configuration is for
   */
  String getDbClass();

  /**
   * The instance URL of the `dbClass` that this client configuration will be used to authenticate with
   */
  String getInstanceUrl();

  /**
   * The application's client ID used for authentication with the `dbClass`
   */
  String getClientId();

  /**
   * The URI that `dbClass` should use for OAuth callbacks
   */
  String getRedirectUri();

  /**
   * The application's client secret used for authentication with the `dbClass`
   *
   * Note: This is encrypted, and wrapped with EncryptedAttribute
   */
  EncryptedAttribute getClientSecretAndAssetKey();

}
