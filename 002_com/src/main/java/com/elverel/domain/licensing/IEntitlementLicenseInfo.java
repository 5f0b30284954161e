package com.elverel.domain.licensing;

/**
 * What one product key entitles the server to, as shown to administrators.
 */
public interface IEntitlementLicenseInfo {

    String getSerial();

    Long getNumCores();

    Long getNumPrepCores();

    Long getNumInteractors();

    Long getNumAuthors();

    Long getNumBasicUsers();

    ILicensingExpiration getExpiration();

    ILicensingExpiration getMaintenanceExpiration();

    boolean isValid();

    boolean hasGuestUser();

    boolean hasFlowsEnabled();

    boolean hasITManagementBundleEnabled();
}
