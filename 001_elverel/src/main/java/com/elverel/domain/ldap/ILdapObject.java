/*
 * Common shape of a directory entry: kind, distinguished name, GUID and domain. ILdapGroup and
 * ILdapUser declare their own ATTRS, which hide this one.
 */
package com.elverel.domain.ldap;

import java.util.UUID;

public interface ILdapObject {
    static final String[] ATTRS = { "distinguishedName", "objectGUID", "objectClass" };

    public static enum ObjectType {
        USER,
        GROUP,
        FOREIGN_SECURITY_PRINCIPAL
    }

    ObjectType getType();

    String getDistinguishedName();

    UUID getGUID();

    String getDomain();
}
