package com.elverel.domain.ldap;

/**
 * Abstraction used to share user information across implementations AD or generic openLDAP
 */
public interface ILdapUser extends ILdapObject
{
    /**
     * User attribute names. This hides ILdapObject.ATTRS, so qualify the interface when both are
     * needed.
     */
    final static String[] ATTRS = { "displayName", "mail", "sAMAccountName" };


    String getDisplayName();

    String getUsername();

    String getEmail();
}
