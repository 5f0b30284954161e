/*
 * Serves licensing data to the web client through remoted methods that each take the authenticated
 * caller and delegate to the injected licensing-role, server-license and site services, then pack
 * the results into view models. getLicensingInfo combines three parts: per-product-key details,
 * per-machine core allocations and the server-wide capacity and usage aggregate. The aggregate is
 * also returned on its own by getServerLicensingConsumptionInfo. The two site-consumption methods
 * first require a system or site admin. getSiteLicensingConsumptionInfo also requires a non-zero
 * site id and site capacity checking enabled for that site.
 */
package com.elverel.api.webclient.impl;

import com.google.common.base.Preconditions;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.webclient.viewmodels.CoreLicensingInfoViewModel;
import com.elverel.api.webclient.viewmodels.LicensingInfoViewModel;
import com.elverel.api.webclient.viewmodels.ProductKeyInfoViewModel;
import com.elverel.api.webclient.viewmodels.ServerLicensingAggregatedNumbersViewModel;
import com.elverel.api.webclient.viewmodels.SiteLicensingAggregatedNumbersViewModel;
import com.elverel.api.webclient.viewmodels.UsersRemainingViewModel;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.licensing.ICoreLicense;
import com.elverel.domain.licensing.IEntitlementLicenseInfo;
import com.elverel.domain.licensing.ILicensingRoleService;
import com.elverel.domain.licensing.IServerLicenseCapacityCombined;
import com.elverel.domain.licensing.IServerLicenseCapacityDetailed;
import com.elverel.domain.licensing.IServerLicenseService;
import com.elverel.domain.licensing.LicensingRoleType;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ObjectUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Holds no state beyond the four final service references set in the constructor, so every call
 * works only from its arguments and those services.
 */
@WebClientApiMethodCollection
@ApiRegistry(teamAlias = "slap")
public class WebClientLicensingAppService
{

    /**
     * Create an instance of WebClientLicensingAppService.
     */
    @Autowired
    public WebClientLicensingAppService(
            ILicensingRoleService licensingRoleService,
            IServerLicenseService serverLicenseService,
            ISiteService siteService,
            IAppConfig            app)
    {
        // References are stored as given with no null checks, so a null service shows up only when
        // a method that uses it runs.
        m_licensingRoleService = licensingRoleService;
        m_serverLicenseService = serverLicenseService;
        m_siteService = siteService;
        m_app = app;
    }

    /**
     * Get information about the set of product keys and core licenses.
     */
    @ApiRegistry(
            teamAlias = "usrgrplicensemgmt",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies = "Server Licensing CPP lib. 3rd party Licensing storage",
            supports = "Licensing Management"
    )
    @RemotedMethod
    @Instrumented("api.webClient.getLicensingInfo")
    public LicensingInfoViewModel getLicensingInfo(final IAuthenticatedUser authUser)
    {
        // Get information about the set of product keys and core licenses.
        // What is returned is the following:
        // - a list of details about each product key installed on the server
        // - a list of details about each machine on which Tableau is installed
        final List<ProductKeyInfoViewModel> productKeyInfos = new ArrayList<>();

        // This lookup and getServerLicenseInfoCached in the aggregate step are separate calls, so
        // the key list and the aggregate totals in one response are read at different moments.
        final IServerLicenseCapacityDetailed serverLicenseInfo = m_serverLicenseService.getServerLicenseInfo(authUser);
        final List<IEntitlementLicenseInfo> productKeys = serverLicenseInfo.getProductKeys();
        // A null key list leaves productKeyInfos empty, so the response carries an empty list
        // here, never null.
        if (productKeys != null)
        {
            for (final IEntitlementLicenseInfo productKeyInfo : productKeys)
            {
                // ObjectUtils.toString turns a null expiration into an empty string, so a key
                // without an expiration or maintenance expiration reports "" rather than null.
                final ProductKeyInfoViewModel productKeyInfoToReturn = new ProductKeyInfoViewModel(
                        productKeyInfo.getSerial(),
                        productKeyInfo.getNumCores(),
                        productKeyInfo.getNumPrepCores(),
                        productKeyInfo.getNumInteractors(),
                        productKeyInfo.getNumAuthors(),
                        productKeyInfo.getNumBasicUsers(),
                        ObjectUtils.toString(productKeyInfo.getExpiration()),
                        ObjectUtils.toString(productKeyInfo.getMaintenanceExpiration()),
                        productKeyInfo.isValid(),
                        productKeyInfo.hasGuestUser(),
                        productKeyInfo.hasFlowsEnabled(),
                        productKeyInfo.hasITManagementBundleEnabled());
                productKeyInfos.add(productKeyInfoToReturn);
            }
        }

        // Stays null unless the totals below show core licensing, so callers must handle a null
        // core list as well as an empty one.
        List<CoreLicensingInfoViewModel> coreLicensingInfos = null;

        final long total_num_of_core_licenses = serverLicenseInfo.getTotalCores();
        final long total_num_of_prep_core_licenses = serverLicenseInfo.getTotalPrepCores();
        // Core allocations are fetched only when either total is positive; for example 8 cores and
        // 0 prep cores triggers the fetch, while 0 and 0 skips it and leaves the list null.
        if (total_num_of_core_licenses > 0 || total_num_of_prep_core_licenses > 0)
        {
            final List<ICoreLicense> corelicenses = m_serverLicenseService.getAllCoreLicenses(authUser);
            coreLicensingInfos = new ArrayList<>();
            // Adds one entry per core license, in the order the service returns them; the result
            // is iterated directly, so the service must return a list, possibly empty.
            for (final ICoreLicense coreLicense : corelicenses)
                coreLicensingInfos.add(new CoreLicensingInfoViewModel(
                        coreLicense.getMachineIp(),
                        coreLicense.getMachineCores(),
                        coreLicense.getAllocatedCores(),
                        coreLicense.getAllocatedPrepCores()));
           
        }

        // Don't currently return the key -> corelicense association.

        return new LicensingInfoViewModel(productKeyInfos, coreLicensingInfos, getServerLicensingAggregatedNumbersViewModel(authUser));
    }

    /**
     * Builds the server-wide capacity and usage numbers per licensing role.
     */
    private ServerLicensingAggregatedNumbersViewModel getServerLicensingAggregatedNumbersViewModel(final IAuthenticatedUser authUser)
    {
        // Capacities come from the combined capacity view rather than the detailed per-key view
        // used by getLicensingInfo.
        final IServerLicenseCapacityCombined serverLicenseInfo = m_serverLicenseService.getServerLicenseInfoCached(authUser);

        final long totalCoreLicenses = serverLicenseInfo.getCoreCapacity();
        final long totalPrepCoreLicenses = serverLicenseInfo.getPrepCoreCapacity();

        // Get total capacity (across product keys)
        final long totalExplorerUsers = serverLicenseInfo.getInteractorCapacityCombined();

        // Explorer capacity uses the combined interactor figure, while creator and viewer use
        // their plain capacities; each used count is its own service call, four in all including
        // unlicensed.
        final long usedExplorerUsers = m_licensingRoleService.getTotalSystemUsersCountByLicensingRole(authUser, LicensingRoleType.EXPLORER);

        final long totalCreatorUsers = serverLicenseInfo.getAuthorCapacity();
        final long usedCreatorUsers = m_licensingRoleService.getTotalSystemUsersCountByLicensingRole(authUser, LicensingRoleType.CREATOR);

        final long totalViewerUsers = serverLicenseInfo.getBasicCapacity();
        final long usedViewerUsers = m_licensingRoleService.getTotalSystemUsersCountByLicensingRole(authUser, LicensingRoleType.VIEWER);

        // Get a count of all of the unlicensed users.
        final long unlicensedUsers = m_licensingRoleService.getTotalSystemUsersCountByLicensingRole(authUser, LicensingRoleType.UNLICENSED);

        // Totals come first, then used counts in the same explorer, creator, viewer order, then
        // unlicensed, so the constructor's parameter order must match exactly.
        return new ServerLicensingAggregatedNumbersViewModel(totalCoreLicenses, totalPrepCoreLicenses, totalExplorerUsers, totalCreatorUsers, totalViewerUsers, usedExplorerUsers,
                usedCreatorUsers, usedViewerUsers, unlicensedUsers);
    }

    /**
     * Gets the available user quota for the user.
     */
    @ApiRegistry(
            teamAlias = "usrgrplicensemgmt",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            supports = "Licensing Management"
    )
    @RemotedMethod
    @Instrumented("api.webClient.getRemainingUserQuota")
    public UsersRemainingViewModel getRemainingUserQuota(final IAuthenticatedUser user)
    {
        // Returns the site service's quota unchanged; unlike the site-consumption methods, this
        // one applies no admin check of its own.
        return new UsersRemainingViewModel(m_siteService.getAvailableUserQuota(user));
    }

    /**
     * Applies the same admin gate as getSiteLicensingConsumptionInfo and returns the
     * capacity-check flag that method requires, so the client can find out in advance whether that
     * call would throw.
     */
    @RemotedMethod
    @ApiRegistry(
            teamAlias = "usrgrplicensemgmt",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.INSTANT,
            supports = "Licensing Management"
    )
    @Instrumented("api.webClient.hasSiteLicensingConsumptionInfo")
    public boolean hasSiteLicensingConsumptionInfo(final IAuthenticatedUser user)
    {
        // Permission checks.
        if (!user.isSystemAdmin() && !user.isSiteAdmin())
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "Only a system or content admin can get information about site licensing consumption");
        // Uses the caller's site id directly, without the non-zero check that
        // getSiteLicensingConsumptionInfo applies.
        return m_licensingRoleService.isSiteCapacityCheckEnabled(user, user.getSiteId());
    }

    /**
     * Gets server licensing consumption numbers.
     */
    @RemotedMethod
    @ApiRegistry(
            teamAlias = "usrgrplicensemgmt",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            supports = "Licensing Management"
    )
    @Instrumented("api.webClient.getServerLicensingConsumptionInfo")
    public ServerLicensingAggregatedNumbersViewModel getServerLicensingConsumptionInfo(
            final IAuthenticatedUser user)
    {
        // No permission check is made here; any caller reaching this method gets the server-wide
        // numbers.
        return getServerLicensingAggregatedNumbersViewModel(user);
    }

    /**
     * Gets the numbers of users used/total at the user's site.
     */
    @RemotedMethod
    @ApiRegistry(
            teamAlias = "usrgrplicensemgmt",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            supports = "Licensing Management"
    )
    @Instrumented("api.webClient.getSiteLicensingConsumptionInfo")
    public SiteLicensingAggregatedNumbersViewModel getSiteLicensingConsumptionInfo(final IAuthenticatedUser user)
    {
        // Permission checks.
        if (!user.isSystemAdmin() && !user.isSiteAdmin())
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "Only a system or content admin can get information about site licensing consumption");

        // Runs after the permission check, so a non-admin without a site gets
        // PermissionDeniedException, while an admin with site id 0 gets IllegalArgumentException.
        Preconditions.checkArgument(user.getSiteId() != 0, "no site id for user");
        final int siteId = user.getSiteId();
        // Site numbers are built only when capacity checking is enabled; otherwise the call fails
        // with UnsupportedOperationException.
        if (!m_licensingRoleService.isSiteCapacityCheckEnabled(user, siteId))
            throw new UnsupportedOperationException("Site capacity check must be enabled");

        final Integer explorerCapacity = m_licensingRoleService.getTierCapacityForOnlineLegacySite(LicensingRoleType.EXPLORER, siteId);
        // A missing tier capacity counts as 0, so a site with no explorer capacity but 3 explorer
        // users reports a total of 0 and 3 used.
        final long totalExplorerUsers = explorerCapacity != null ? explorerCapacity : 0;
        final long usedExplorerUsers = m_licensingRoleService.getSiteUsersCountByLicensingRole(user, siteId, LicensingRoleType.EXPLORER);

        final Integer creatorCapacity = m_licensingRoleService.getTierCapacityForOnlineLegacySite(LicensingRoleType.CREATOR, siteId);
        final long totalCreatorUsers = creatorCapacity != null ? creatorCapacity : 0;
        final long usedCreatorUsers = m_licensingRoleService.getSiteUsersCountByLicensingRole(user, siteId, LicensingRoleType.CREATOR);

        final Integer viewerCapacity = m_licensingRoleService.getTierCapacityForOnlineLegacySite(LicensingRoleType.VIEWER, siteId);
        final long totalViewerUsers = viewerCapacity != null ? viewerCapacity : 0;
        final long usedViewerUsers = m_licensingRoleService.getSiteUsersCountByLicensingRole(user, siteId, LicensingRoleType.VIEWER);

        // Unlicensed users have a count but no capacity, so no total is looked up for them.
        final long unlicensedUsers = m_licensingRoleService.getSiteUsersCountByLicensingRole(user, siteId, LicensingRoleType.UNLICENSED);

        // Argument order is three totals, three used counts, then unlicensed, and must match the
        // view model constructor.
        return new SiteLicensingAggregatedNumbersViewModel(totalExplorerUsers, totalCreatorUsers, totalViewerUsers, usedExplorerUsers, usedCreatorUsers, usedViewerUsers,
                unlicensedUsers);
    }

    /**
     * Each field below is assigned once in the constructor and never reassigned.
     */
    private final ILicensingRoleService m_licensingRoleService;
    private final IServerLicenseService m_serverLicenseService;
    private final ISiteService m_siteService;
    private final IAppConfig            m_app;
}
