package com.elverel.winldap.dll;

/**
 * A connection to an Active Directory domain controller through the Windows LDAP library (native,
 * Windows only): opened, bound with the given account, by the constructor, which throws when it
 * cannot connect or bind.
 */
public class TabWinLDAP {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public TabWinLDAP(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(TabWinLDAP obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TabWinLDAPJNI.delete_TabWinLDAP(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Connects to the domain on the LDAP port (or the SSL port when useSsl) and binds as the user;
   * an empty user name binds as the process's own account.
   */
  public TabWinLDAP(String domain, long port, long sslPort, String username, String password, boolean useSsl)
      throws TabWinLDAPException {
    this(TabWinLDAPJNI.new_TabWinLDAP(domain, port, sslPort, username, password, useSsl), true);
  }

  /** Unbinds and closes the connection. */
  public void Close() {
    TabWinLDAPJNI.TabWinLDAP_Close(swigCPtr, this);
  }
}
