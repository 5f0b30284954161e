package com.elverel.domain.oauthconnections;

/**
 * This is an interface used for inserting oauth clients into the database, unlike
 * IOAuthClient which is for fetching clients from the database
 */
public interface IOAuthClientConfig {

  /**
   * Database class this OAuth configuration is for.
   */
  String getDbClass();

  /**
   * Instance URL of the `dbClass` that this client configuration will be used to authenticate with.
   */
  String getInstanceUrl();

  /**
   * Application's client ID used for authentication with the `dbClass`.
   */
  String getClientId();

  /**
   * Application's client secret used for authentication with the `dbClass`, as plain text
   */
  String getClientSecret();

  /**
   * URI that `dbClass` should use for OAuth callbacks.
   */
  String getRedirectUri();

}
