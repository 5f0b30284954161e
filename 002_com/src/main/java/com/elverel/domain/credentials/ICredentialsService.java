package com.elverel.domain.credentials;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

/**
 * Service for saving and retrieving credentials.
 */
public interface ICredentialsService {

  /**
   * Represents the different type of credentials we will control.
   */
  enum CredentialType {
    /**
     * The constants keep their declared order, so ordinal() and compareTo follow it. Inserting or
     * reordering a constant shifts the ordinal of every constant after it. Any code that stores or
     * compares ordinals would then read a different type. CREDENTIAL_TYPE_UNDEFINED comes first,
     * so its ordinal is 0.
     */
    CREDENTIAL_TYPE_UNDEFINED,
    /**
     * CREDENTIAL_TYPE_NONE is a separate constant from CREDENTIAL_TYPE_UNDEFINED, so code that
     * checks for one does not match the other. Add new types after CREDENTIAL_TYPE_EXTENSIONS so
     * the existing ordinals stay as they are.
     */
    CREDENTIAL_TYPE_NONE,
    CREDENTIAL_TYPE_PASSWORD,
    CREDENTIAL_TYPE_OAUTH,
    CREDENTIAL_TYPE_NOTIFICATIONS,
    CREDENTIAL_TYPE_EXTENSIONS
  };

  /**
   * Returns all credentials that would authenticate the acting user for the given site, without sensitive data.
   *
   * @param actor   the user trying to list credentials
   * @param siteLuid the ID of the site to list credentials for
   * @return a list of credential information, each with no secrets
   */
  List<ICredentialSummary> listCredentials(IAuthenticatedUser actor, String siteLuid);

  /**
   * Returns the secrets within the credential with the given ID, if the acting user
   * has permission.
   *
   * @param actor                 the user trying to get credentials
   * @param credentialLuid        the ID of the credential containing secrets
   * @return an ISecrets containing the credential
   */
  ISecrets getSecretsFinal(IAuthenticatedUser actor, String credentialLuid);

  /**
   * Returns the secrets within the credential with the given ID, if the acting user
   * has permission.
   *
   * @param actor          the user trying to get credentials
   * @param credentialLuid the ID of the credential containing secrets
   * @param reason         why this credential is being retrieved. For audit purposes.
   * @return an ISecrets containing the credential
   */
  ISecrets getSecrets(IAuthenticatedUser actor, String credentialLuid, String reason);



  /**
   * Create a new ICredential and returns the LUID of the created credential.
   *
   * @param actor                 the user trying to get credentials
   * @param target                the type of connection this credential will be used to authenticate with
   * @param secrets               the secrets. Meaning of secrets and keys depends on credential type
   * @return the LUID of the newly created credential
   */
  String createCredential(IAuthenticatedUser actor, ICredentialTarget target, ISecrets secrets);

  /**
   * Delete the credential with the given LUID.
   *
   * @param actor          the user trying to delete the credential
   * @param credentialLuid the LUID of the credential to delete
   */
  void deleteCredentialFinal(IAuthenticatedUser actor, String credentialLuid);

  /**
   * Delete the credential with the given ID.
   *
   * @param actor          the user trying to delete the credential
   * @param credentialLuid the LUID of the credential to delete
   * @param key            additional key for the deletion
   */
  void deleteCredential(IAuthenticatedUser actor, String credentialLuid, String key);


}
