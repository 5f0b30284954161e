package com.elverel.domain.user.auth;

/**
 * One identity record found for a system user whose identity migration ended in a conflict.
 */
public interface ISystemUserIdentityMigrationConflictIdentityData {

    int getId();

    String getDisplayName();

    String getDistinguishedName();

    String getSAMAccountName();

    String getDomainFqdn();

    String getUserPrincipalName();
}
