package com.elverel.domain.ldap;

/**
 * Abstraction used to share group information across implementations AD or generic openLDAP
 */
public interface ILdapGroup extends ILdapObject
{
    /**
     * Group attribute names. This hides ILdapObject.ATTRS, so name the interface when reading
     * either.
     */
    static final String[] ATTRS = { "name", "description", "mail" };

    String getName();

    String getDescription();

    String getEmail();

    /** The identifier that names this group uniquely in its directory. */
    String getUniqueIdentifier();
}
