package com.elverel.winldap.dll;

/**
 * Thrown by the native LDAP library when a connection cannot be opened or bound; the message
 * carries the library's error.
 */
public class TabWinLDAPException extends Exception {
  public TabWinLDAPException(String message) {
    super(message);
  }
}
