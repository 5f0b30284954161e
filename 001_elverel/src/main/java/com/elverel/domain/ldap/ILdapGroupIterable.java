/*
 * Iterable over LDAP groups that is also AutoCloseable; its close() declares no checked exception,
 * so try-with-resources needs no catch.
 */
package com.elverel.domain.ldap;

import java.util.Iterator;

public interface ILdapGroupIterable extends AutoCloseable, Iterable<ILdapGroup> {

    Iterator<ILdapGroup> iterator();

    void close();
}
