package com.elverel.winldap.dll;

/**
 * Native entry points of the Windows LDAP wrapper. Instance methods take the raw pointer plus the
 * wrapper object. The library is loaded when this class is first used; where it cannot be loaded
 * the class fails to initialize with the link error.
 */
public class TabWinLDAPJNI {
  static {
    System.loadLibrary("tabwinldapjava");
  }

  public final static native long new_TabWinLDAP(String jarg1, long jarg2, long jarg3, String jarg4, String jarg5,
      boolean jarg6) throws TabWinLDAPException;

  public final static native void delete_TabWinLDAP(long jarg1);

  public final static native void TabWinLDAP_Close(long jarg1, TabWinLDAP jarg1_);
}
