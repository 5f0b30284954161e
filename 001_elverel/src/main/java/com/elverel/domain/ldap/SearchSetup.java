package com.elverel.domain.ldap;

/**
 * Where and what to search in a directory: the domain, the base DN and the (escaped) search term.
 */
public class SearchSetup {
    public String searchDomain;
    public String searchDn;
    public String searchString;
}
