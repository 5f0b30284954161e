package com.elverel.domain.ldap;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.SearchResult;

/**
 * A connection to one directory (LDAP) server: set up its environment with put, connect, search,
 * and close.
 */
public interface ILdapConnector {

    /**
     * Searches below searchDN for the entries the filter matches, returning the given attributes.
     *
     * @param scope a {@link javax.naming.directory.SearchControls} scope
     */
    NamingEnumeration<SearchResult> search(String searchDN, String filter, String[] attributes, int scope);

    /**
     * Searches like {@link #search}, sorted by sortKey and a page of at most limit entries at a
     * time (0 for no paging); the next call continues after the previous page.
     */
    NamingEnumeration<SearchResult> pagedSearch(String searchDN, String filter, String[] attributes, int scope,
                                                String sortKey, int limit);

    /**
     * The cookie of the last paged search, null when there are no more pages.
     */
    byte[] getPageCookie() throws NamingException;

    /** Sets a value of the connection's environment; takes effect on the next connect. */
    void put(String key, String value);

    /** Connects (and binds) to the server. */
    void initializeConnection();

    /** Closes the connection. */
    void closeContext();
}
