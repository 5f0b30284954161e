/*
 * Holds one product key's entitlement as an immutable value: seat counts, expirations and feature
 * flags. The nested factory builds an instance from an ILicenseInfo. The getters widen the stored
 * int counts to Long.
 */
package com.elverel.domain.licensing;

/**
 * What one product key entitles the server to, read from its license info.
 */
public final class EntitlementLicenseInfo implements IEntitlementLicenseInfo {

    private final String m_serial;
    private final int m_numCores;
    private final int m_numPrepCores;
    private final int m_numInteractors;
    private final int m_numAuthors;
    private final int m_numBasicUsers;
    private final ILicensingExpiration m_expiration;
    private final ILicensingExpiration m_maintenanceExpiration;
    private final boolean m_valid;
    private final boolean m_guestUser;
    private final boolean m_flowsEnabled;
    private final boolean m_itManagementBundleEnabled;

    /**
     * The arguments are positional and several share a type, so a swapped pair of int counts or
     * boolean flags still compiles. Callers must keep this exact order.
     */
    public EntitlementLicenseInfo(String serial, int numCores, int numPrepCores, int numInteractors, int numAuthors,
                                  int numBasicUsers, ILicensingExpiration expiration,
                                  ILicensingExpiration maintenanceExpiration, boolean valid, boolean guestUser,
                                  boolean flowsEnabled, boolean itManagementBundleEnabled) {
        m_serial = serial;
        m_numCores = numCores;
        m_numPrepCores = numPrepCores;
        m_numInteractors = numInteractors;
        m_numAuthors = numAuthors;
        m_numBasicUsers = numBasicUsers;
        // Both expirations are stored as given, with no null check.
        m_expiration = expiration;
        m_maintenanceExpiration = maintenanceExpiration;
        m_valid = valid;
        m_guestUser = guestUser;
        m_flowsEnabled = flowsEnabled;
        m_itManagementBundleEnabled = itManagementBundleEnabled;
    }

    /** Builds entitlement infos from license infos. */
    public static final class EntitlementLicenseInfoFactory {

        /**
         * The factory has only a static method, so it is never instantiated.
         */
        private EntitlementLicenseInfoFactory() {
        }

        /**
         * The entitlement of the license with this serial. License infos of this version count
         * viewers, interactors and cores only: they grant no creator or prep-core seats, and no
         * flows or IT management bundle.
         */
        public static IEntitlementLicenseInfo getEntitlementLicenseInfo(String serial, ILicenseInfo licenseInfo) {
            // License viewers become basic users; prep cores and authors are fixed at 0, and flows
            // and the IT management bundle at false. For example, a license of 8 cores, 20
            // interactors and 50 viewers gives cores 8, prep cores 0, interactors 20, authors 0
            // and basic users 50.
            return new EntitlementLicenseInfo(serial, licenseInfo.getLicensedCores(), 0,
                    licenseInfo.getLicensedInteractors(), 0, licenseInfo.getLicensedViewers(),
                    licenseInfo.getExpiration(), licenseInfo.getMaintenanceExpiration(), licenseInfo.isValid(),
                    licenseInfo.hasGuestUser(), false, false);
        }
    }

    @Override
    public String getSerial() {
        return m_serial;
    }

    @Override
    public Long getNumCores() {
        // The int is widened and then boxed, so the result is never null and keeps the exact
        // value.
        return (long) m_numCores;
    }

    @Override
    public Long getNumPrepCores() {
        return (long) m_numPrepCores;
    }

    @Override
    public Long getNumInteractors() {
        return (long) m_numInteractors;
    }

    @Override
    public Long getNumAuthors() {
        return (long) m_numAuthors;
    }

    @Override
    public Long getNumBasicUsers() {
        return (long) m_numBasicUsers;
    }

    @Override
    public ILicensingExpiration getExpiration() {
        return m_expiration;
    }

    @Override
    public ILicensingExpiration getMaintenanceExpiration() {
        return m_maintenanceExpiration;
    }

    @Override
    public boolean isValid() {
        return m_valid;
    }

    @Override
    public boolean hasGuestUser() {
        return m_guestUser;
    }

    @Override
    public boolean hasFlowsEnabled() {
        return m_flowsEnabled;
    }

    @Override
    public boolean hasITManagementBundleEnabled() {
        return m_itManagementBundleEnabled;
    }
}
