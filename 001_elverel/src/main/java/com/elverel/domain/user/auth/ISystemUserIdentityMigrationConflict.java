package com.elverel.domain.user.auth;

import com.elverel.domain.user.ISystemUser;

import java.util.List;

/**
 * A system user whose identity migration could not complete, with the identity records found for it.
 */
public interface ISystemUserIdentityMigrationConflict {

    int getId();

    ISystemUser getISystemUser();

    List<ISystemUserIdentityMigrationConflictIdentityData> getIIdentityDataRecords();

    IdentityMigrationFailureType getFailureType();

    /** Whether an administrator acknowledged the conflict, so that the identity is discarded. */
    Boolean getDiscardIdentity();

    String getErrorMessage();

    /** The other system user that holds the identity, or null when the failure is no duplicate. */
    ISystemUser getDuplicateISystemUser();
}
