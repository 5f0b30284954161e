/*
 * Iterable over LDAP users that is also AutoCloseable; its close() declares no checked exception,
 * so try-with-resources needs no catch.
 */
package com.elverel.domain.ldap;

import java.util.Iterator;

public interface ILdapUserIterable extends AutoCloseable, Iterable<ILdapUser> {

    Iterator<ILdapUser> iterator();

    void close();
}
