package com.elverel.domain.credentials;

import java.util.Date;
import java.util.Map;

/**
 * Information about a credential, without sensitive data.
 */
public interface ICredentialSummary {
  /**
   * Returns the id of the credential.
   *
   * @return LUID of the credential
   */
  String getLuid();

  /**
   * Sets the id of the credential.
   *
   * @param luid LUID of the credential
   */
  void setLuid(String luid);

  /**
   * Returns the target this credential is for, if it has a target with any details. Includes
   * any details about the target.
   *
   * @return the target this credential is for, if it exists.
   */
  ICredentialTarget getTarget();

  /**
   * Sets the target for the summary.
   *
   * @param target target to use
   */
  void setTarget(ICredentialTarget target);

  /**
   * Returns the authentication type of the remote system.
   *
   * @return a string depicting the type of authentication
   */
  String getTargetAuth();

  /**
   * Returns the remote system endpoint.
   *
   * @return a string representing the endpoint
   */
  String getTargetEndpoint();

  /**
   * Returns the remote system endpoint class.
   *
   * @return a string representing the class
   */
  String getTargetClass();

  /**
   * Returns the remote system endpoint database.
   *
   * @return a string representing the database
   */
  String getTargetDb();

  /**
   * Returns the remote system endpoint username.
   *
   * @return the username
   */
  String getTargetUsername();

  /**
   * Returns the remote system endpoint user's role.
   *
   * @return the user's role
   */
  String getTargetUserRole();

  /**
   * Returns the remote system endpoint extra information.
   *
   * @return extra information about objects
   */
  Map<String, String> getTargetExtraInfo();

  /**
   * Retrieves the timestamp of the creation of the credential.
   *
   * @return a Date
   */
  Date getCreatedAt();

  /**
   * Sets the timestamp of the creation of the credential.
   *
   * @param createdAt timestamp of creation
   */
  void setCreatedAt(Date createdAt);

  /**
   * Retrieves the timestamp of the last update of the credential.
   *
   * @return a Date
   */
  Date getUpdatedAt();

  /**
   * Sets the timestamp of the last update of the credential.
   *
   * @param updatedAt timestamp of last update
   */
  void setUpdatedAt(Date updatedAt);

  /**
   * Returns the owner of the credential.
   *
   * @return an IPrincipal representing the owner
   */
  IPrincipal getOwner();

  /**
   * Returns the type of the credential principal owner.
   *
   * @return the type of the principal
   */
  IPrincipal.PrincipalType getPrincipalType();

  /**
   * Sets the owner of the credential.
   *
   * @param owner an IPrincipal representing the owner
   */
  void setOwner(IPrincipal owner);
}
