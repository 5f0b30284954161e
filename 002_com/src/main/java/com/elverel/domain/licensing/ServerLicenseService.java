/*
 * Answers the server's license questions through a caching verifier from the licensing library,
 * which is created lazily for the server product and the running package's version.
 * checkLicenseWithRetry refreshes the verifier's state, reduces the state code to valid or not,
 * and stores that in m_licensed, which isLicensed then returns without another check. Most other
 * queries go through activeLicense, which re-reads the verifier's cached state and yields a
 * license only when that state is valid and the library calls the license valid; without one they
 * return zero, false, an empty map, "" or null. Capacity reports for administrators first pass
 * checkIsAdmin, and features the library cannot check return fixed negative answers.
 */
package com.elverel.domain.licensing;

import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.license.dll.CachingVerifier;
import com.elverel.license.dll.Criteria;
import com.elverel.license.dll.DateTime;
import com.elverel.license.dll.License;
import com.elverel.license.dll.LicenseCachingVerifierPtr;
import com.elverel.license.dll.LicenseInfoPtr;
import com.elverel.license.dll.LicenseState;
import com.elverel.license.dll.LicenseStateInfo;
import com.elverel.license.dll.Product;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The server's license service: every answer comes from the licensing library, through a caching
 * verifier for the server product. Nothing is licensed unless the library finds a valid license.
 */
public class ServerLicenseService implements IServerLicenseService {

    private static final Logger LOGGER = LoggerFactory.getLogger(ServerLicenseService.class);

    /** Pause between two checks of checkLicenseWithRetry. */
    private static final long RETRY_PAUSE_MILLIS = 1000L;

    /**
     * Null until the first call of initializeForCheckLicense, which creates it once under the
     * object's lock; every other method reaches it through verifier().
     */
    private LicenseCachingVerifierPtr m_verifier;
    /**
     * Result of the latest checkLicenseWithRetry, false before any check; volatile so that
     * isLicensed on another thread sees the newest result without taking a lock.
     */
    private volatile boolean m_licensed;
    /**
     * Only stored by setTesting and returned by isTesting; nothing else in this class reads it.
     */
    private volatile boolean m_testing;

    /**
     * Synchronized so that two threads arriving at once cannot both create a verifier; the null
     * test makes every later call return at once.
     */
    @Override
    public synchronized void initializeForCheckLicense() {
        if (m_verifier != null) {
            return;
        }
        // The Implementation-Version of the package's manifest; null when the class is loaded
        // without one, in which case the criteria get "".
        String version = ServerLicenseService.class.getPackage().getImplementationVersion();
        Criteria criteria = new Criteria(Product.getSERVER(), "", version == null ? "" : version, "", "");
        // The verifier is tied to the OS user name ("" when the property is unset) and to this
        // machine's host name.
        m_verifier = CachingVerifier.create(System.getProperty("user.name", ""), criteria, "", "", "", localHostName());
    }

    /**
     * Runs at most retries + 1 checks and stops at the first valid one. Example: maxRetries 2 and
     * no valid license gives checks 1, 2 and 3 with two one-second pauses, then an error log and
     * false; null or a negative value gives a single check.
     */
    @Override
    public boolean checkLicenseWithRetry(Integer maxRetries, Level logLevel) {
        // Any level other than null or OFF turns on the per-check log, which is always written at
        // info whatever level was passed.
        final boolean verbose = logLevel != null && !Level.OFF.equals(logLevel);
        final int retries = maxRetries == null ? 0 : Math.max(0, maxRetries);
        for (int attempt = 0; ; attempt++) {
            try {
                // UpdateState comes before GetLicenseState so the code read is fresh rather than
                // the verifier's cached value.
                verifier().UpdateState();
                LicenseStateInfo state = verifier().GetLicenseState();
                int licenseState = state.getM_state();
                // The state object is released only after its code has been copied into
                // licenseState.
                state.delete();
                m_licensed = isValidState(licenseState);
                if (verbose) {
                    LOGGER.info("License check {} of {}: state {}", attempt + 1, retries + 1, licenseState);
                }
            } catch (RuntimeException e) {
                m_licensed = false;
                LOGGER.warn("License check {} of {} failed: {}", attempt + 1, retries + 1, e.getMessage());
            }
            // Stops on success or once the last allowed attempt has run, so no pause follows the
            // final check.
            if (m_licensed || attempt >= retries) {
                break;
            }
            try {
                Thread.sleep(RETRY_PAUSE_MILLIS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        if (!m_licensed) {
            LOGGER.error("No valid license found after {} check(s).", retries + 1);
        }
        return m_licensed;
    }

    /**
     * Same check, always with the per-check log at info.
     */
    @Override
    public boolean checkLicenseWithRetry(int maxRetries) {
        return checkLicenseWithRetry(Integer.valueOf(maxRetries), Level.INFO);
    }

    @Override
    public boolean isLicensed() {
        return m_licensed;
    }

    /**
     * The licensing library of this version has no check for the IT management bundle, so no
     * license is taken to include it.
     */
    @Override
    public boolean hasITManagementBundle() {
        return false;
    }

    /**
     * The licensing library of this version has no check for on-premise governance, so no license
     * is taken to include it.
     */
    @Override
    public boolean hasOnPremiseGovernanceEnabled() {
        return false;
    }

    /**
     * The licensing library of this version has no check for identity-based activation, so no
     * license is taken to allow its reporting, whatever the site's setting.
     */
    @Override
    public boolean isIdentityBasedActivationReportingEnabled(String siteLuid, boolean siteIdentityBasedActivationEnabled) {
        return false;
    }

    @Override
    public boolean isIdentityBasedActivationReportingEnabled(String userLuid, String siteLuid,
                                                             boolean siteIdentityBasedActivationEnabled) {
        return isIdentityBasedActivationReportingEnabled(siteLuid, siteIdentityBasedActivationEnabled);
    }

    /**
     * Four state codes count as licensed, trial and grace among them, so m_licensed is true during
     * an active trial or grace period.
     */
    private static boolean isValidState(int licenseState) {
        return licenseState == LicenseState.LicenseOK
                || licenseState == LicenseState.TrialActive
                || licenseState == LicenseState.GraceActive
                || licenseState == LicenseState.MaintExpiredTrialOK;
    }

    /**
     * Calls initializeForCheckLicense each time so any method may be the first one used; after
     * creation that call only takes the lock and returns.
     */
    private LicenseCachingVerifierPtr verifier() {
        initializeForCheckLicense();
        return m_verifier;
    }

    /** The license in force, or null when there is none. */
    private LicenseInfoPtr activeLicense() {
        // Uses the cached state without UpdateState, so it reflects the last refresh; an invalid
        // state hides a license even when the state holds one.
        LicenseStateInfo state = verifier().GetLicenseState();
        if (!isValidState(state.getM_state())) {
            return null;
        }
        LicenseInfoPtr license = state.getActiveLicense();
        return (license != null && license.IsValid()) ? license : null;
    }

    /**
     * Any failure to resolve the local host falls back to the name "localhost".
     */
    private static String localHostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            return "localhost";
        }
    }

    /**
     * Library months are treated as 1-based: a month of 3 becomes index 2, Calendar.MARCH. clear()
     * leaves the time fields at zero, so the result is midnight in the default time zone.
     */
    private static Calendar toCalendar(DateTime date) {
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(date.GetYear(), date.GetMonth() - 1, date.GetDay());
        return calendar;
    }

    /**
     * Keeps only the named attributes the license has, in the order given; the map is empty when
     * no license is in force.
     */
    private Map<String, String> attributes(String... names) {
        LicenseInfoPtr license = activeLicense();
        Map<String, String> result = new LinkedHashMap<>();
        if (license != null) {
            for (String name : names) {
                if (license.HasAttribute(name)) {
                    result.put(name, license.GetAttribute(name));
                }
            }
        }
        return result;
    }

    /**
     * Boolean.parseBoolean takes only "true", in any case, as true; a missing attribute or no
     * license gives false.
     */
    private boolean attributeIsTrue(String name) {
        LicenseInfoPtr license = activeLicense();
        return license != null && license.HasAttribute(name) && Boolean.parseBoolean(license.GetAttribute(name));
    }

    @Override
    public boolean hasGuestBranding() {
        LicenseInfoPtr license = activeLicense();
        return license != null && license.HasGuestBranding();
    }

    @Override
    public boolean hasSingleMachine() {
        return attributeIsTrue(License.getAttrSingleMachine());
    }

    @Override
    public boolean isNoInitialSql() {
        LicenseInfoPtr license = activeLicense();
        return license != null && license.GetNoInitialSQL();
    }

    @Override
    public Map<String, String> getDataSourceCapabilities() {
        // Standard and extra data-source attributes together; either key is absent when the
        // license lacks it.
        return attributes(License.getAttrDCStd(), License.getAttrDCCap());
    }

    @Override
    public Map<String, String> getMapSourceCapabilities() {
        return attributes(License.getAttrMapStd(), License.getAttrMapCap());
    }

    @Override
    public boolean isOemLicense() {
        return verifier().IsOEMLicense();
    }

    @Override
    public boolean noPeriodicCheck() {
        LicenseInfoPtr license = activeLicense();
        // True only when the license in force has the no-periodic-check capability; periodicCheck
        // then skips its check.
        return license != null && license.HasCapability(License.getCapNoPerCheck(), "");
    }

    @Override
    public boolean hasGuestUser() {
        LicenseInfoPtr license = activeLicense();
        return license != null && license.HasGuestUser();
    }

    @Override
    public boolean allowsGuest() {
        return hasGuestUser();
    }

    @Override
    public boolean isTesting() {
        return m_testing;
    }

    @Override
    public void setTesting(boolean isTesting) {
        m_testing = isTesting;
    }

    @Override
    public boolean needValidLicense() {
        // Same library call as needLicense; the two answers cannot differ.
        return verifier().NeedLicense();
    }

    @Override
    public boolean needLicense() {
        return verifier().NeedLicense();
    }

    @Override
    public int capacityCores() {
        LicenseInfoPtr license = activeLicense();
        // Zero when no license is in force, which isCoreLicense reads as "not a core license".
        return license == null ? 0 : license.GetLicensedCores();
    }

    @Override
    public int capacityViewers() {
        LicenseInfoPtr license = activeLicense();
        return license == null ? 0 : license.GetLicensedViewers();
    }

    @Override
    public int capacityInteractors() {
        LicenseInfoPtr license = activeLicense();
        return license == null ? 0 : license.GetLicensedInteractors();
    }

    @Override
    public boolean isCoreLicense() {
        // A licensed core count above zero marks a core-based license; with no license in force
        // this is false.
        return capacityCores() > 0;
    }

    @Override
    public void logLicenseInfo() {
        verifier().LogLicenseInfo();
    }

    @Override
    public boolean isTrial() {
        return verifier().IsTrial();
    }

    @Override
    public boolean isAsr() {
        return verifier().IsAsr();
    }

    @Override
    public boolean needRegistration() {
        return verifier().NeedsRegistration();
    }

    @Override
    public boolean requestsRegistration() {
        LicenseInfoPtr license = activeLicense();
        return license != null && license.RequiresRegistration();
    }

    @Override
    public int getMax(LicenseRoleType role) {
        // Only interactor and viewer roles have counts in the license; every other role gets 0.
        switch (role) {
            case INTERACTOR:
                return capacityInteractors();
            case VIEWER:
                return capacityViewers();
            default:
                return 0;
        }
    }

    /** The library of this version reports the license in force only; no list of keys. */
    @Override
    public List<ILicenseInfo> lookupCapacities() {
        return new ArrayList<>();
    }

    @Override
    public void activate(String productKey) {
        verifier().Activate(productKey);
    }

    @Override
    public void returnLicense(String activationId) {
        verifier().Return(activationId);
    }

    @Override
    public void resyncLicenses() {
        verifier().ResyncAll();
    }

    @Override
    public void activateTrial() {
        verifier().ActivateTrial();
    }

    @Override
    public boolean warnExpiration() {
        LicenseInfoPtr license = activeLicense();
        // Permanent licenses never warn; otherwise the library decides whether the expiration is
        // within the license's own number of warning days.
        return license != null && !license.IsPermanent() && license.ShouldWarn(license.GetWarnDays());
    }

    @Override
    public Calendar getExpiration() {
        LicenseInfoPtr license = activeLicense();
        // Null both when no license is in force and when the license never expires.
        return (license == null || license.IsPermanent()) ? null : toCalendar(license.GetExpiration());
    }

    /** The library of this version reports no maintenance date apart from the expiration. */
    @Override
    public Calendar getMaintenanceExpiration() {
        return null;
    }

    @Override
    public String getRegistrationForm() {
        LicenseInfoPtr license = activeLicense();
        return license == null ? "" : license.GetRegForm();
    }

    @Override
    public int getLicenseState() {
        // The raw state code from the cached state, without UpdateState; isValidState is not
        // applied here.
        LicenseStateInfo state = verifier().GetLicenseState();
        return state.getM_state();
    }

    @Override
    public int machineCores() {
        // Narrows the library's core count to int.
        return (int) verifier().DetectMachineCoreCount();
    }

    @Override
    public boolean machineCoresConsistent() {
        return verifier().DetectMachineCoreCountConsistency();
    }

    @Override
    public boolean processOfflineActivationResponse(String encodedSignedResponse) {
        return verifier().ProcessOfflineActivationResponse(encodedSignedResponse);
    }

    @Override
    public void processOfflineReturnResponse(String encodedSignedResponse) {
        verifier().ProcessOfflineReturnResponse(encodedSignedResponse);
    }

    @Override
    public Map<String, ILicenseInfo> filterDuplicateLicenseKeyBySerial(List<ILicenseInfo> rawLicenseInfos) {
        Map<String, ILicenseInfo> bySerial = new LinkedHashMap<>();
        for (ILicenseInfo info : rawLicenseInfos) {
            bySerial.putIfAbsent(info.getSerial(), info);
        }
        return bySerial;
    }

    @Override
    public boolean periodicCheck(Integer period, boolean useActiveProcessors, Integer overrideCores) {
        return noPeriodicCheck() || checkLicenseWithRetry(0);
    }

    /** Cores are allocated to machines by the repository's core-license records, which this service does not keep. */
    @Override
    public int totalAllocatedCores() {
        return 0;
    }

    @Override
    public List<ICoreLicense> getAllCoreLicenses() {
        return Collections.emptyList();
    }

    @Override
    public void validateLicenseDatabase() {
        LOGGER.info("No core-license records to validate.");
    }

    /** The licensing library of this version has no check for flows, so no license is taken to include them. */
    @Override
    public boolean hasFlowsEnabled() {
        return false;
    }

    /** The licensing library of this version has no check for cataloging, so no license is taken to include it. */
    @Override
    public boolean hasCatalogingEnabled() {
        return false;
    }

    /** The licensing library of this version has no check for extract query configuration, so no license allows it. */
    @Override
    public boolean hasExtractQueryConfigurationEnabled() {
        return false;
    }

    /** The licensing library of this version counts no creator seats, so none are taken to be granted. */
    @Override
    public boolean hasAuthorCapacity() {
        return false;
    }

    @Override
    public boolean hasBasicCapacity() {
        // Viewer seats in the license in force count as basic capacity; none gives false.
        return capacityViewers() > 0;
    }

    @Override
    public Map<String, ILicenseInfo> lookupCapacitiesAndFilterDuplicates() {
        // lookupCapacities returns an empty list, so this map is always empty.
        return filterDuplicateLicenseKeyBySerial(lookupCapacities());
    }

    @Override
    public IServerLicenseCapacityDetailed getServerLicenseInfo(IAuthenticatedUser user) {
        checkIsAdmin(user);
        final List<IEntitlementLicenseInfo> productKeys = new ArrayList<>();
        long totalCores = 0;
        for (Map.Entry<String, ILicenseInfo> license : lookupCapacitiesAndFilterDuplicates().entrySet()) {
            IEntitlementLicenseInfo info = EntitlementLicenseInfo.EntitlementLicenseInfoFactory
                    .getEntitlementLicenseInfo(license.getKey(), license.getValue());
            productKeys.add(info);
            if (info.isValid()) {
                totalCores += info.getNumCores() == null ? 0 : info.getNumCores();
            }
        }
        // Copied to a final local so the anonymous result can return it; the list and totals are
        // fixed at this call.
        final long cores = totalCores;
        return new IServerLicenseCapacityDetailed() {
            @Override
            public List<IEntitlementLicenseInfo> getProductKeys() {
                return productKeys;
            }

            @Override
            public long getTotalCores() {
                return cores;
            }

            @Override
            public long getTotalPrepCores() {
                return 0;
            }
        };
    }

    /** Read from the license in force, which the verifier caches. */
    @Override
    public IServerLicenseCapacityCombined getServerLicenseInfoCached(IAuthenticatedUser user) {
        checkIsAdmin(user);
        final long cores = capacityCores();
        final long interactors = capacityInteractors();
        final long viewers = capacityViewers();
        return new IServerLicenseCapacityCombined() {
            @Override
            public long getCoreCapacity() {
                return cores;
            }

            @Override
            public long getPrepCoreCapacity() {
                return 0;
            }

            @Override
            public long getInteractorCapacityCombined() {
                return interactors;
            }

            @Override
            public long getAuthorCapacity() {
                return 0;
            }

            @Override
            public long getBasicCapacity() {
                return viewers;
            }
        };
    }

    /**
     * The same empty list as getAllCoreLicenses(), reached only after the administrator check.
     */
    @Override
    public List<ICoreLicense> getAllCoreLicenses(IAuthenticatedUser user) {
        checkIsAdmin(user);
        return getAllCoreLicenses();
    }

    /**
     * System or site administrators pass; a null user and any other user get a
     * PermissionDeniedException.
     */
    private static void checkIsAdmin(IAuthenticatedUser user) {
        if (user == null || !(user.isSystemAdmin() || user.isSiteAdmin())) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Only administrators may read the server's license information");
        }
    }

    /**
     * The licensing library of this version has no check for power tools, so no license is taken
     * to allow them.
     */
    @Override
    public PowerToolLicenseInfo getPowerToolsLicenseInfo(IAuthenticatedUser user, String product) {
        return new PowerToolLicenseInfo(PowerToolLicenseInfo.LicenseState.UNLICENSED);
    }

    /** The licensing library of this version keeps no record of external products; the use is only logged. */
    @Override
    public void registerExternalProduct(String id, String product, String productVersion) {
        LOGGER.info("External product {} {} ({}) is not registered: the licensing library keeps no such records.",
                product, productVersion, id);
    }

    /**
     * The licensing library of this version has no check for identity-based activation, so no
     * license is taken to allow it, whatever the site's setting.
     */
    @Override
    public boolean isIdentityBasedActivationEnabled(String userLuid, String siteLuid,
                                                    boolean siteIdentityBasedActivationEnabled) {
        return false;
    }

    /**
     * The licensing library of this version cannot issue authorizations to run, so every request
     * is refused.
     */
    @Override
    public AuthorizeToRunResult requestAuthorizationToRun(IAuthenticatedUser user, AuthorizationToRunDTO authorizationToRun) {
        // Every call ends in a ServerUnlicensedException after the log line; no result is ever
        // returned.
        LOGGER.info("Authorization to run refused: the licensing library issues none.");
        throw new ServerUnlicensedException(CommonErrorCode.UNLICENSED_SERVER, "No authorization to run can be issued.");
    }
}
