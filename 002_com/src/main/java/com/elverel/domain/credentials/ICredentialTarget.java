package com.elverel.domain.credentials;

import java.util.Map;

/**
 * Information about a target remote system.
 */
public interface ICredentialTarget {

  /**
   * The target class of the remote system for the credential, something like "postgres" or "tableau_oauth".
   */
  String getTargetClass();

  /**
   * The name of the authentication type of the remote system for the credential, something like "oauth".
   */
  String getTargetAuth();

  /**
   * The endpoint of the remote system for the credential.
   */
  String getTargetEndpoint();

  /**
   * The port used to connect to the remote system for the credential.
   */
  int getTargetPort();

  /**
   * The user this credential is associated with on the remote system.
   */
  String getTargetUsername();

  /**
   * An extra string to identify the remote system. Like a Postgres DBMS could have multiple
   * databases on the same instance.
   */
  String getTargetDb();

  /**
   * The role of the user this credential is associated with on the remote system.
   */
  String getTargetUserRole();

  /**
   * Any extra info that may be needed to identify a remote source.
   */
  Map<String, String> getTargetExtraInfo();
}
