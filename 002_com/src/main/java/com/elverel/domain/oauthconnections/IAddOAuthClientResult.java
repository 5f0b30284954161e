package com.elverel.domain.oauthconnections;

/**
 * Each result comes from addOAuthClients and holds an id and an error message.
 */
public interface IAddOAuthClientResult {

  /**
   * The ID of the client
   */
  int getId();

  /**
   * A message describing the status of the insert
   */
  String getErrorMessage();

}
