package com.elverel.security;

/**
 * The accounts the services of the installation run as, from its configuration.
 */
public interface IRunAsUserProvider {
    /** The configuration key of the account most services run as. */
    String getTabSvcAccountNameKey();

    /** The account most services run as. */
    String getTabSvcAccountName();

    /** The account of the services that need the installation's administrative rights. */
    String getPrivilegedAccountName();

    /** The account of the services that run as the system's network service. */
    String getNetworkServiceAccountName();

    /** The account of the services that run as the system's local service. */
    String getLocalServiceAccountName();

    /** Whether every service runs as the same account. */
    boolean usingSingleAccount();
}
