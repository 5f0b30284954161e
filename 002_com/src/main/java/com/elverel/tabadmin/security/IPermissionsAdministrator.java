package com.elverel.tabadmin.security;

import com.elverel.service.ServiceEnvironment;

import java.io.IOException;

/**
 * Gives a service's run-as account the rights it needs to run.
 */
public interface IPermissionsAdministrator {
    /** Gives the account its access to the service's directories. */
    void apply(String accountName, ServiceEnvironment serviceEnvironment) throws IOException;

    /** Gives the account raw access to the disks' volumes. */
    void applyDiskIO(String accountName);
}
