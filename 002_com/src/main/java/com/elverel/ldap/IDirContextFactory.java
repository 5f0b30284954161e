package com.elverel.ldap;

import javax.naming.NamingException;
import javax.naming.directory.DirContext;

/**
 * Makes the directory context used to look up DNS SRV records of domain controllers.
 */
public interface IDirContextFactory
{
  DirContext build() throws NamingException;
}
