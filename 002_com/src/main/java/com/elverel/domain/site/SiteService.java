/*
 * Manages sites. It creates sites, changes their luid and availability, deletes them, looks them
 * up by id, name, luid or URL namespace, and answers storage, user-quota and count queries.
 * Lookups read through ISitesCache, while change paths load the entity through ISiteDao, change it
 * and evict it from the cache. Created, updated and deleted notifications go to
 * SiteChangeObservationSupport; inside an active transaction they are deferred to afterCommit, so
 * a rolled-back change is never announced. When the Postgres Allegro setting and the
 * OnPremiseGovernance feature flag are both on, the constructor builds concurrency and rate-limit
 * clients, and createSite uses them to push per-site token bucket limits read from global
 * settings. Each method that changes a site first requires a system administrator.
 */
package com.elverel.domain.site;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.newrelic.api.agent.Trace;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.grpc.discovery.IServiceDiscovery;
import com.vallalor.grpc.discovery.IServiceLocation;
import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.elverel.allegro.api.v1.model.AcquireBatchedTokenBucketIds;
import com.elverel.allegro.api.v1.model.TokenBucketId;
import com.elverel.allegro.api.v1.model.UpdateBatchedConcurrencyConfigs;
import com.elverel.allegro.api.v1.model.UpdateBatchedRateLimitConfigs;
import com.elverel.allegro.api.v2.client.Allegro;
import com.elverel.allegro.api.v2.client.AllegroClientException;
import com.elverel.allegro.api.v2.client.AuthMethodName;
import com.elverel.allegro.api.v2.client.service.IConcurrencyConfigurationService;
import com.elverel.allegro.api.v2.client.service.IRateLimitConfigurationService;
import com.elverel.core.FeatureFlags;
import com.elverel.core.configuration.GlobalSetting;
import com.elverel.core.configuration.IGlobalSettingService;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.core.util.ApplicationContextHolder;
import com.elverel.dbcache.CacheEvictor;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.admin.IAdminService;
import com.elverel.domain.backgroundjobs.BackgroundJobQueueType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ISelfServiceSchedulesSiteMigrationService;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.extracts.ExtractApiErrorCode;
import com.elverel.domain.content.extracts.ISiteExtractEncryptionService;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.flows.drafts.IFlowDraftService;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionService;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exception.StorageQuotaException;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.extracts.ExtractEncryptionMode;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.licensing.ILicensingRoleService;
import com.elverel.domain.search.ISearchService;
import com.elverel.domain.search.ISiteSearchResult;
import com.elverel.domain.site.audit.ISiteAuditingService;
import com.elverel.domain.site.cache.ISitesCache;
import com.elverel.domain.site.dao.ISiteDao;
import com.elverel.domain.site.entity.SiteSearchResult;
import com.elverel.domain.site.errorcodes.SiteErrorCode;
import com.elverel.domain.site.exceptions.SiteLuidExistsException;
import com.elverel.domain.site.util.UnmodifiableSite;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.SystemUserId;
import com.elverel.domain.user.UsersFilter;
import com.elverel.domain.user.auth.IAuthenticationConfigurationService;
import com.elverel.domain.user.auth.ISessionService;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.utils.LUIDValidator;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.SortedSet;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Spring bean registered under a fixed name. The justification on the delayed-instantiation proxy
 * annotation names the dependency cycle through UserService that the proxy is declared for.
 */
@Component("VizPortalSiteService")
@UseDelayedInstantiationProxy(justification = "AuthorizationService->UserService->SiteService->UserService")
public class SiteService implements ISiteService
{
    private static final Logger LOGGER = LoggerFactory.getLogger(SiteService.class);

    /**
     * Database access for writes, paged and filtered queries, counts, and the uncached entity
     * loads that the change paths mutate.
     */
    private final ISiteDao m_siteDao;
    private final IUserService m_userService;
    /**
     * Application configuration, read for the SaaS, public, feature and Allegro switches and for
     * the Allegro API key and token ids.
     */
    protected final IAppConfig m_app;
    /**
     * Records create-free audit events here: luid updates and the activate, suspend and lock
     * transitions.
     */
    private final ISiteAuditingService m_auditService;
    /**
     * Injected lazily; it deletes all sessions of a site when the site is suspended or locked.
     */
    private final ISessionService m_sessionService;
    /**
     * Receives the created, updated, deleted and default-site notifications; injected lazily.
     */
    private final SiteChangeObservationSupport m_siteChangeObservationSupport;
    /**
     * Decides whether getLicensedSitesForUser is refused because site lookup is external.
     */
    private final IAuthenticationConfigurationService m_authenticationConfigService;
    /**
     * Used for the luid report after creation and for on-demand sample requests.
     */
    private final IOnlineSiteService m_onlineSiteService;
    private final ILocalizedStrings m_localizedStrings;
    /**
     * Built in the constructor rather than injected; createSite runs it through
     * validateSiteAndSiteAdminParameters.
     */
    private final SiteParamsValidator m_siteParamsValidator;

    /**
     * Also built in the constructor. createSite uses it to sanitize parameters, derive the
     * permissions value and copy settings onto the new entity.
     */
    private SiteSettingsHelper m_siteSettingsHelper;
    /**
     * Runs the licensed-site and accessible-count lookups for non-admins under cross-site
     * privileges.
     */
    private final ICrossSiteQueryHandler m_crossSiteQueryHandler;
    private final IFlowService m_flowService;
    private final IFlowDraftService m_flowDraftService;
    private final IWorkbookService m_workbookService;
    private final IDatasourceService m_datasourceService;
    private final IPublishedConnectionService m_pconnService;
    /**
     * Serves cached reads by id, name, luid and URL namespace. Each change path in this class
     * evicts the affected entity, so later reads reload it.
     */
    private final ISitesCache m_sitesCache;
    /**
     * Source of the global governance limits that updateSiteAllegroConfigs pushes for a new site.
     */
    private final IGlobalSettingService m_globalSettingService;
    /**
     * Used only in the constructor, to locate the Allegro endpoint.
     */
    private final IServiceDiscovery m_serviceDiscovery;
    /**
     * Decides, through the SiteSOLRMigration activation, whether getSiteNamesForUser queries the
     * database or the search service.
     */
    private final IFeatureActivationService m_featureActivationService;

    /**
     * Both clients stay null unless the constructor's Allegro setup succeeds. If setup fails after
     * the first client is built, only the rate-limit client is null. updateSiteAllegroConfigs
     * needs both and otherwise skips its work.
     */
    private IConcurrencyConfigurationService m_concurrencyConfigurationService;
    private IRateLimitConfigurationService m_rateLimitConfigurationService;

    // PG Allegro enable config and service setup constants
    private static final String ALLEGRO_NAMESPACE = "on_premise";
    /**
     * Config key whose value is the API key, read with m_app.getString; this is not the key
     * itself.
     */
    private static final String ALLEGRO_API_KEY = "allegro.api_key";
    /**
     * Service name passed to service discovery to find the Allegro endpoint.
     */
    private static final String ALLEGRO_SERVICE_IN_TSM = "allegro";
    /**
     * Scope name written into every TokenBucketId, paired with the site luid as the scope value.
     */
    private static final String ALLEGRO_SCOPE_NAME = "siteLuid";
    /**
     * Config key whose value is the token id for the runtime rate-limit bucket; the three queue
     * buckets get their keys from BackgroundJobQueueType instead.
     */
    private static final String ALLEGRO_RATE_LIMIT_TOKEN = "backgrounder.consume_governance.tokenId.default";

    // Configuration values for Allegro token buckets setup
    private static final Integer DEFAULT_CONFIG_VALUE = Integer.MAX_VALUE;
    /**
     * Multiplier that turns the hour-based runtime limit into seconds. Together with the
     * Integer.MAX_VALUE cap, it bounds the converted value.
     */
    private static final Integer SECONDS_IN_AN_HOUR = 3600;
    /**
     * Refill minute sent with every rate-limit config.
     */
    private static final Integer DEFAULT_REFILL_AT_MINUTE = 0;

    /**
     * The constructor and createSite use Allegro only when both this config flag and the feature
     * flag below hold.
     */
    private static final String ALLEGRO_POSTGRES_ENABLED = "allegro.postgres_enabled";
    private static final String ON_PREMISE_GOVERNANCE = "OnPremiseGovernance";


    @Autowired
    public SiteService(ISiteDao siteDao,
            IUserService userService,
            ISiteAuditingService auditService,
            IAppConfig app,
            ILicensingRoleService licensingRoleService,
            @Lazy ISessionService sessionService,
            IAuthenticationConfigurationService authenticationConfigService,
            @Lazy SiteChangeObservationSupport siteChangeObservationSupport,
            IOnlineSiteService onlineSiteService,
            IBackgroundJobService backgroundJobService,
            @Lazy IAdminService adminService,
            ILocalizedStrings localizedStrings,
            @Lazy ISiteExtractEncryptionService siteExtractEncryptionService,
            @Lazy IFlowService flowService,
            @Autowired(required = false) CacheEvictor hibernateCacheEvictor,
            @Lazy IFeatureActivationService featureActivationService,
            @Lazy ISelfServiceSchedulesSiteMigrationService selfServiceSchedulesSiteMigrationService,
            @Lazy ICrossSiteQueryHandler crossSiteQueryHandler,
            @Lazy IFlowDraftService flowDraftService,
            @Lazy IWorkbookService workbookService,
            @Lazy IDatasourceService datasourceService,
            ISitesCache sitesCache,
            @Lazy IPublishedConnectionService pconnService,
            IServiceDiscovery serviceDiscovery,
            IGlobalSettingService globalSettingService)
    {
        m_siteDao = siteDao;
        m_userService = userService;
        m_app = app;
        m_auditService = auditService;
        m_sessionService = sessionService;
        m_siteChangeObservationSupport = siteChangeObservationSupport;
        m_authenticationConfigService = authenticationConfigService;
        m_onlineSiteService = onlineSiteService;
        m_localizedStrings = localizedStrings;
        // The validator receives this instance, so its calls through ISiteService come back into
        // this service.
        m_siteParamsValidator = new SiteParamsValidator(m_siteDao,
                userService,
                app,
                adminService,
                licensingRoleService,
                this,
                featureActivationService,
                pconnService);
        m_serviceDiscovery = serviceDiscovery;
        m_globalSettingService = globalSettingService;
        m_featureActivationService = featureActivationService;
        // Same pattern: the helper gets this service plus the collaborators it needs for
        // sanitizing and applying settings.
        m_siteSettingsHelper = new SiteSettingsHelper(app,
                adminService,
                this,
                siteExtractEncryptionService,
                flowService,
                backgroundJobService,
                licensingRoleService,
                featureActivationService,
                selfServiceSchedulesSiteMigrationService,
                auditService,
                crossSiteQueryHandler);

        // The evictor is optional (required = false). It is null when no such bean exists, and
        // registration is then skipped.
        if (hibernateCacheEvictor != null)
        {
            // Registers the site entity class under the "sites" key for eviction.
            hibernateCacheEvictor.registerEntityForEviction("sites",
                    com.elverel.domain.site.entity.Site.class.getName());
        }

        m_crossSiteQueryHandler = crossSiteQueryHandler;
        m_flowService = flowService;
        m_flowDraftService = flowDraftService;
        m_workbookService = workbookService;
        m_datasourceService = datasourceService;
        m_pconnService = pconnService;
        m_sitesCache = sitesCache;

        // Governance needs both the config switch and the feature flag; otherwise both client
        // fields stay null.
        if (m_app.getBool(ALLEGRO_POSTGRES_ENABLED) && FeatureFlags.isFeatureFlagSet(m_app, ON_PREMISE_GOVERNANCE))
        {
            // Any exception from discovery or client construction is logged rather than thrown, so
            // the service still starts, possibly without one or both clients.
            try
            {
                //Service Discovery
                IServiceLocation serviceLocation = m_serviceDiscovery.getSingleInstance(ALLEGRO_SERVICE_IN_TSM);
                // Host and port come from the single discovered instance of the Allegro service.
                String hostName = serviceLocation.getHost();
                int port = serviceLocation.getPort();
                LOGGER.info("Located service " + ALLEGRO_SERVICE_IN_TSM + " at: " + hostName + ":" + port);

                //Allegro initialization for Concurrency and Rate limit
                m_concurrencyConfigurationService = Allegro.getInSecureConcurrencyConfigurationService(ALLEGRO_NAMESPACE, hostName, port, m_app.getString(ALLEGRO_API_KEY), AuthMethodName.API_KEY);
                // Both clients share the namespace, endpoint and API key, and both authenticate by
                // API key.
                m_rateLimitConfigurationService = Allegro.getInSecureRateLimitConfigurationService(ALLEGRO_NAMESPACE, hostName, port, m_app.getString(ALLEGRO_API_KEY), AuthMethodName.API_KEY);
            }

            catch (Exception e)
            {
                // Only the exception's text is logged; the stack trace is not passed to the
                // logger.
                LOGGER.error("Something went wrong with Allegro Service discovery: " + e);
            }
        }
    }

    /**
     * Creates a site in one transaction. The steps are: permission check, sanitizing, validation,
     * applying settings, the optional Allegro push, persist, cache eviction, the luid report, and
     * a created notification that fires after commit. Any exception rolls the whole transaction
     * back, and the queued notification then never fires.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public ISite createSite(IAuthenticatedUser user, SiteParams siteParams,
                            SiteAdminSiteParams siteAdminParams)
    {
        // Only a system admin may create a site; this check runs before any sanitizing or
        // validation.
        if (!user.isSystemAdmin())
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Only a system administrator can create a site");
        }

        // checks for prohibited bits and sets defaults
        siteParams = m_siteSettingsHelper.sanitizeSiteParams(siteParams, null);
        // Admin parameters are sanitized against the cataloging flag of the already sanitized
        // siteParams, so this step must come after site-param sanitizing. The null existing site
        // marks this call as a creation.
        siteAdminParams = m_siteSettingsHelper.sanitizeSiteAdminParams(siteAdminParams, null,
                siteParams.isCatalogingEnabled());

        // Create an instance to populate for persisting.
        com.elverel.domain.site.entity.Site site =
                new com.elverel.domain.site.entity.Site();

        // validates input values and allowed change states
        validateSiteAndSiteAdminParameters(
                user, siteParams, siteAdminParams, null, false);

        // On creation there is no existing value. The derived-permissions value is therefore
        // computed from the cataloging flag and the admin setting, which is passed as null when no
        // admin params were given.
        Boolean isDerivedPermissionsEnabled = m_siteSettingsHelper.getDerivedPermissionsValue(siteParams.isCatalogingEnabled(),
                null /* existingValue */,
                siteAdminParams == null ? null : siteAdminParams.isDerivedPermissionsEnabled());
        // persists all parameters values to a site entity
        site = m_siteSettingsHelper.setSiteProperties(
                user, site, siteParams, true, isDerivedPermissionsEnabled);

        // persists params which are admin-only settable
        site = m_siteSettingsHelper.setSiteAdminSettings(site, siteAdminParams, true, user);

        // In SaaS with the SelfServiceSchedules flag, the new entity gets self-service schedules
        // enabled whatever the params asked for.
        if ( m_app.getBool("saas.enabled") &&
            FeatureFlags.isFeatureFlagSet(m_app, "SelfServiceSchedules") )
        {
            site.setSelfServiceSchedulesEnabled(true);
        }

        if (m_app.getBool(ALLEGRO_POSTGRES_ENABLED) && FeatureFlags.isFeatureFlagSet(m_app, ON_PREMISE_GOVERNANCE))
        {
            // Uses the luid the caller supplied or, when there is none, the luid the settings
            // helper left on the entity. Config pushes happen before persist.
            // AllegroClientException is caught inside, so a failed push does not stop creation.
            updateSiteAllegroConfigs(siteParams.getLuid() == null ? site.getLuid() : siteParams.getLuid());
            // Set whenever the governance gate holds, whether or not the push above ran or
            // succeeded.
            site.setBackgrounderGovernanceDefaultLimitEnabled(true);
        }

        // formatSiteString puts the name, namespace, luid, user quota and tier capacities in one
        // line.
        LOGGER.info("Created site: " + formatSiteString(site));

        // Persist site.
        m_siteDao.persist(site);
        // The site is persisted first and then evicted, so a cached lookup afterwards reloads it
        // from the database.
        m_sitesCache.evict(site);

        // report the site updating for downstream actions.
        m_onlineSiteService.updateSiteLuid(user, site.getId(), siteParams.getLuid());

        // report the site creation for downstream actions; do this after persisting
        // to avoid downstream actions happening on a failed persist
        notifySiteCreated(user, Site.getISite(new UnmodifiableSite(site)));

        // The caller gets a view over the entity itself, while the notification above got one
        // built over an UnmodifiableSite wrapper.
        return Site.getISite(site);
    }

    /**
     * Updates site luid
     * @param user the authenticated user
     * @param siteId the id associated with the site
     * @param newSiteLuid the site luid to update to
     * @return updated site
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public ISite updateSiteLuid(IAuthenticatedUser user, int siteId, String newSiteLuid)
    {
        // Changes a site's luid after a system-admin check and a duplicate check, then sends an
        // updated notification and writes an audit record. The entity comes from the DAO, not the
        // cache, and is changed in place.
        if (!user.isSystemAdmin())
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Only a system administrator can update site luid");
        }

        // Throws NotFoundException if the id does not exist.
        com.elverel.domain.site.entity.Site entity = getSiteById(siteId);

        // Any site found under the new luid triggers SiteLuidExistsException. That includes this
        // site itself, so setting a site's current luid again also throws.
        m_sitesCache.findByLuid(newSiteLuid).ifPresent(foundSite ->
        {
            throw new SiteLuidExistsException(SiteErrorCode.SITE_LUID_ALREADY_EXISTS, newSiteLuid);
        });

        // Built before setLuid runs, for the old-site argument of the notification.
        UnmodifiableSite oldSite = new UnmodifiableSite(entity);
        ISite oldISite = Site.getISite(oldSite);

        // Eviction runs while the entity still carries its old luid.
        m_sitesCache.evict(entity);
        entity.setLuid(newSiteLuid);
        // The returned and audited view is built over the entity after the luid change.
        ISite updatedISite = Site.getISite(entity);

        // Deferred until commit when a transaction is active; a rollback drops it.
        this.notifySiteUpdated(user, oldISite, Site.getISite(new UnmodifiableSite(entity)));

        // audit updated site info
        m_auditService.auditUpdateSite(user.getUserId(), updatedISite);

        return updatedISite;
    }

    /**
     * Validates siteParams and siteAdminSiteParams so that they're all set correctly
     * @param user the user that starts the create/update site api
     * @param siteParams the site property parameters to validate
     * @param siteAdminParams the site admin property parameters to validate
     * @param existingSite the existing site to be updated, null when creating a new site
     * @param ignoreUserCount whether we want to bypass the check on whether number of users
     *              exceeds the user quota provided for the site
     */
    private void validateSiteAndSiteAdminParameters(IAuthenticatedUser user, SiteParams siteParams,
                        SiteAdminSiteParams siteAdminParams, ISite existingSite,
                        boolean ignoreUserCount)
    {
        // The extract encryption mode may be set as a site param or as a site admin param,
        // but not both.
        if (siteParams != null && siteParams.getExtractEncryptionMode() != null &&
                siteAdminParams != null && siteAdminParams.getExtractEncryptionMode() != null)
        {
            // An extract encryption mode present in both parameter objects is rejected before
            // either validator runs.
            throw new InvalidParameterException(ExtractApiErrorCode.INVALID_PARAMETERS);
        }

        // Site params are checked before admin params, and the first failing check throws.
        // ignoreUserCount reaches only the site-param check.
        m_siteParamsValidator.validateSiteParameters(
                user, siteParams, existingSite, ignoreUserCount);
        m_siteParamsValidator.validateSiteAdminSiteParameters(
                user, siteAdminParams, existingSite);
    }

    /**
     * When the features.siteservice_getsite_permissions_check setting is off, no permission check
     * runs and any caller may read any site by id.
     */
    @Override
    public ISite getSite(IAuthenticatedUser user, int id)
    {
        if (m_app.getBool("features.siteservice_getsite_permissions_check"))
        {
            boolean bSkipSiteCheck = false;
            // The system service user or system admin may query any site, not only the site
            // associated with the auth token.
            if (user.isServiceProcessUser() || user.isSystemAdmin())
            {
                // Service process users and system admins skip the site-match check.
                bSkipSiteCheck = true;
            }

            // As long as the user isn't the system service user or a system admin, only let that
            // user continue if the site id the user is querying for is in accordance with the
            // auth token set up at login time.
            if (!bSkipSiteCheck)
            {
                // Everyone else may read only the site id carried by their own authenticated user.
                if (user.getSiteId() != id)
                    throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                        "User does not have permission to site " + id);
            }
        }

        // Served from the cache; throws NotFoundException when the id is unknown.
        return Site.getISite(getSiteByIdCached(id));
    }

    /**
     * Reads the caller's own site with no permission check; the annotation marks the method for
     * agent tracing.
     */
    @Trace
    public ISite getSite(IAuthenticatedUser user)
    {
        // Get the site by using the incoming user context.
        return Site.getISite(getSiteByIdCached(user.getSiteId()));
    }

    /**
     * Same lookup as the overload above, for a plain IUser.
     */
    public ISite getSite(IUser user)
    {
        // Get the site by using the incoming user context.
        return Site.getISite(getSiteByIdCached(user.getSiteId()));
    }

    /**
     * No user and no permission check; the caller supplies the site id directly.
     */
    @Override
    public ISite getSite(int siteId)
    {
        return Site.getISite(getSiteByIdCached(siteId));
    }

    /**
     * Loads straight from the DAO and bypasses the cache. The change paths use it because they
     * mutate and then evict the returned entity.
     */
    private com.elverel.domain.site.entity.Site getSiteById(int siteId)
    {
        com.elverel.domain.site.entity.Site site =
                m_siteDao.findById(siteId);
        if (site == null)
        {
            throw new NotFoundException(CommonErrorCode.SITE_NOT_FOUND,
                                        "Site with id " + siteId + " could not be found.");
        }
        return site;
    }

    /**
     * Cache-backed counterpart of getSiteById, throwing the same NotFoundException message for an
     * unknown id.
     */
    private com.elverel.domain.site.entity.Site getSiteByIdCached(int siteId)
    {
        return m_sitesCache.findById(siteId)
                .orElseThrow(() -> new NotFoundException(CommonErrorCode.SITE_NOT_FOUND,
                                                         "Site with id " + siteId + " could not be found."));
    }

    /**
     * Cached lookup by exact name; throws NotFoundException when no site has that name.
     */
    public ISite getSiteByName(String name)
    {
        return m_sitesCache.findByName(name)
                .map(site ->
                     {
                         LOGGER.trace("Found site '{}' by name '{}'", site.getId(), name);
                         return Site.getISite(site);
                     })
                .orElseThrow(() ->
                             new NotFoundException(CommonErrorCode.SITE_NOT_FOUND,
                                                   "Site with name " + name + " could not be found."));
    }

    /**
     * A namespace with any disallowed character fails with IllegalArgumentException from
     * Preconditions, before the cache is consulted and instead of NotFoundException.
     */
    @Override
    public ISite getSiteByUrlNamespace(String urlNamespace)
    {
        LOGGER.trace("Querying for site by URL namespace {}", urlNamespace);

        // Since the result is cached, disallow the query if there are
        // bad characters in the namespace.
        Preconditions.checkArgument(!isNamespaceHavingBadCharacters(urlNamespace));

        // Unlike the id, name and luid lookups, the not-found exception here carries no message.
        return m_sitesCache.findByUrlNamespace(urlNamespace)
                .map(site ->
                     {
                         LOGGER.trace("Found site '{}' by namespace '{}'", site.getId(), urlNamespace);
                         return Site.getISite(site);
                     })
                .orElseThrow(() -> new NotFoundException(CommonErrorCode.SITE_NOT_FOUND));
    }

    private boolean isNamespaceHavingBadCharacters(String urlNamespace)
    {
        // A namespace is bad if sanitizing changes its length. "sales-2" stays at 7 characters and
        // passes; "sales.2" shrinks from 7 to 6 and is rejected. A null namespace throws
        // NullPointerException here.
        return urlNamespace.length() != getSanitizedUrlNamespace(urlNamespace).length();
    }

    /**
     * remove all characters which are not alphanumeric, hyphen or underscore.
     */
    static String getSanitizedUrlNamespace(String rawNamespace)
    {
        // Keeps only ASCII letters, digits, hyphen and underscore; for example, "a b/c" becomes
        // "abc".
        return rawNamespace.replaceAll("[^a-zA-Z0-9\\-_]", "");
    }

    public String getLocalOrRemoteSiteLuidByUrlNamespace(String urlNamespace)
    {
        // Resolves through getSiteByUrlNamespace, so the same character check and
        // NotFoundException apply.
        return getSiteByUrlNamespace(urlNamespace).getLuid();
    }

    @Override
    public ISite getSiteByLuid(String luid)
    {
        // Cached lookup by luid string; the string is passed to the cache without format
        // validation.
        return m_sitesCache.findByLuid(luid)
                .map(site ->
                     {
                         LOGGER.trace("Found site '{}' by LUID '{}'", site.getId(), luid);
                         return Site.getISite(site);
                     })
                .orElseThrow(() ->
                             new NotFoundException(CommonErrorCode.SITE_NOT_FOUND, "Site with luid " + luid + " could not be found."));
    }

    public SortedSet<ISite> getSitesForUser(IAuthenticatedUser user)
    {
        // Membership is looked up by the system user behind the authenticated user, so it spans
        // every site that system user belongs to.
        SystemUserId systemUserId = user.getUser().getSystemUser().getSystemUserId();
        return m_userService.getSitesWithMembership(systemUserId);
    }

    /**
     * Picks a database path or the search service according to the SiteSOLRMigration feature
     * activation. Both paths return one page plus a total count.
     */
    public PageOfItems<ISiteSearchResult> getSiteNamesForUser(IAuthenticatedUser user, FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams)
    {
        PageOfItems<ISiteSearchResult> siteNames = null;

        if (m_featureActivationService.isFeatureActive("SiteSOLRMigration"))
        {
            // For non-admins, a systemUserId equality clause is appended to the caller's own
            // filterParams list and stays on that object after the call.
            if (!user.isSystemAdmin())
            {
                // we need to add system user id filter for non-admins
                filterParams.clauses.add(new FilterClause("systemUserId", FilterClause.Operator.EQUALS, String.valueOf(user.getUser().getSystemUser().getSystemUserId())));
            }

            // The admin flag goes to the DAO along with the filter, sort and paging.
            List<com.elverel.domain.site.entity.Site> sites = m_siteDao.getSitesForUserByParams(filterParams, sortOrderClauses, pagingParams, user.isSystemAdmin());

            List<ISiteSearchResult> siteSearchResults = new ArrayList<>();
            for (com.elverel.domain.site.entity.Site each : sites)
            {
                // Each entity is wrapped in a SiteSearchResult, in the order the DAO returned
                // them.
                siteSearchResults.add(new SiteSearchResult(each));
            }

            // The count uses the same filter, including any appended systemUserId clause.
            // Math.toIntExact throws ArithmeticException if the count exceeds the int range.
            int numOfSites = Math.toIntExact(m_siteDao.getSiteCountByParams(filterParams, user.isSystemAdmin()));

            // More items remain when the total exceeds startIndex + maxItems. With startIndex 0
            // and maxItems 10, a total of 25 gives true and a total of 10 gives false.
            siteNames = new PageOfItems<ISiteSearchResult>(siteSearchResults, numOfSites, (numOfSites > pagingParams.startIndex + pagingParams.maxItems));
        }
        else
        {
            // Get the search service.
            ISearchService searchServiceCurrent = ApplicationContextHolder.getBean(ISearchService.class);
            // The search service is fetched from the application context at call time rather than
            // injected.
            siteNames = searchServiceCurrent.getSiteNamesForUser(user, filterParams, sortOrderClauses, pagingParams);
        }

        return siteNames;
    }


    /**
     * Returns the quota minus projected usage, where projected usage is current usage plus the new
     * size minus the size being replaced.
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public Long getRemainingSiteQuota(IAuthenticatedUser user, int siteId, long newResourceSize, long existingResourceSize)
    {
        com.elverel.domain.site.entity.Site site = getSiteByIdCached(siteId);
        Long storageQuota = site.getStorageQuota();

        if (storageQuota == null)
        {
            // A null quota means no limit, so usage is not computed at all.
            return null;
        }

        long storageUsed = getTotalStorageUsed(user, siteId);
        LOGGER.debug("Storage used : {}. New content version size is {}. Old size is {}", storageUsed, newResourceSize, existingResourceSize);
        // Example: quota 1000, used 700, and a new version of 400 replacing one of 100 give 1000 -
        // (700 + 400 - 100) = 0. A negative result means the quota would be exceeded.
        return storageQuota - (storageUsed + newResourceSize - existingResourceSize);
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void verifyStorageQuota(IAuthenticatedUser user, Long newContentVersionSize, int siteId, String language) throws StorageQuotaException
    {
        LanguageCode languageCode = new LanguageCode(language);
        LOGGER.debug("Verifying storage quota on site {}. Checking with new resource size: {}", siteId, newContentVersionSize);
        // A null size counts as 0 and nothing is treated as replaced, so this checks whether
        // current usage plus the new size fits.
        Long storageRemaining = getRemainingSiteQuota(user, siteId, newContentVersionSize == null ? 0 : newContentVersionSize, 0);
        // A null result (no quota) and exactly zero both pass; only a negative remainder throws.
        if (storageRemaining != null && storageRemaining < 0)
        {
            // The overage is the negated remainder: a remainder of -250 reports 250 bytes over.
            LOGGER.debug("Site quota exceeded by {} bytes.", storageRemaining * -1);
            // The overage is formatted as a localized size string in the caller's language and
            // placed into the localized quota message.
            String overage = m_localizedStrings.getLocalizedStorageSize(storageRemaining * -1, languageCode);
            throw new StorageQuotaException(m_localizedStrings.get("errors.site.quota_exceeded", languageCode, overage),
                                            new ServerStatusInfo(
                                                    new TableauErrorCode(-1781235632),
                                                    TableauErrorSource.Client,
                                                    TableauStatusCode.RESOURCE_EXHAUSTED));
        }
    }

    @Override
    public long getTotalStorageUsed(IAuthenticatedUser user, int siteId)
    {
        // Delegates to the set version with one id and reads that site's entry, defaulting to 0.
        return getTotalStorageUsed(user, Collections.singleton(siteId)).getOrDefault(siteId, 0L);
    }

    /**
     * Sums stored bytes per site from five content services, calling each service once for the
     * whole id set.
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public Map<Integer, Long> getTotalStorageUsed(IAuthenticatedUser user, Set<Integer> siteIds)
    {
        // Get the storage for each entity type and store them in each maps
        Map<Integer, Long> flowsStorageMap = m_flowService.getTotalStorageUsed(user, siteIds);
        // Flow drafts are fetched separately and added to the flows figure below.
        Map<Integer, Long> flowDraftsStorageMap = m_flowDraftService.getTotalStorageUsed(user, siteIds);
        Map<Integer, Long> workbooksStorageMap = m_workbookService.getTotalStorageUsed(user, siteIds);
        Map<Integer, Long> datasourcesStorageMap = m_datasourceService.getTotalStorageUsed(user, siteIds);
        Map<Integer, Long> pconnStorageMap = m_pconnService.getTotalStorageUsed(user, siteIds);

        // Keys come from siteIds itself, so every requested id gets an entry, and a set cannot
        // produce duplicate keys. A site missing from a service's map counts 0 for that type.
        // Example: workbooks 100, datasources 50, flows 30 and drafts 20, published connections 0
        // give 200.
        return siteIds.stream().collect(Collectors.toMap(
            id -> id,
            id ->
            {
                long workbooks = workbooksStorageMap.getOrDefault(id, 0L);
                long datasources = datasourcesStorageMap.getOrDefault(id, 0L);
                long flows = flowsStorageMap.getOrDefault(id, 0L) + flowDraftsStorageMap.getOrDefault(id, 0L);
                long pconns = pconnStorageMap.getOrDefault(id, 0L);

                long sum = workbooks + datasources + flows + pconns;
                LOGGER.debug("Storage used (in bytes): Datasources {}, Workbooks {}, Flows {}, and Published Connections {} . Total is {}",
                             datasources, workbooks, flows, pconns, sum);
                return sum;
            }
        ));
    }

    /**
     * System admins may ask about any site; site admins may ask only about their own site id.
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @SuppressFBWarnings(value = "NP_NULL_ON_SOME_PATH_FROM_RETURN_VALUE",
        justification = "legacy code")
    public boolean hasAvailableUserQuota(IAuthenticatedUser user, int siteId)
    {
        // For now only system admin and site admin have the permission to call this method
        // for the user's own site
        if (!(user.isSystemAdmin() || (user.isSiteAdmin() && user.getSiteId() == siteId)))
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
        }

        com.elverel.domain.site.entity.Site site = getSiteByIdCached(siteId);
        // With user quota disabled the site is unlimited, so the answer is true without counting
        // users.
        if (!site.isUserQuotaEnabled())
        {
            return true;
        }

        // Counts users by tiered site role for this one site, with no user filters.
        Map<Integer, Integer> licensedUsersCounts = m_userService.getUserCountByTieredSiteRoleForSites(user,
                Lists.newArrayList(siteId), EnumSet.noneOf(UsersFilter.class));

        // Strictly greater: a quota of 10 with 9 counted users gives true, and with 10 gives
        // false.
        return site.getUserQuota() > licensedUsersCounts.get(siteId);
    }

    /**
     * Any site admin passes here, but the site read is always the caller's own, so there is no
     * site id to match.
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @SuppressFBWarnings(value = "NP_NULL_ON_SOME_PATH_FROM_RETURN_VALUE",
        justification = "legacy code")
    public Long getAvailableUserQuota(IAuthenticatedUser user)
    {
        // For now only system admin and site admin have the permission to call this method
        // for the user's own site
        if (!(user.isSystemAdmin() || user.isSiteAdmin()))
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
        }

        // Goes through getSite(user, id) with the caller's own id, so the optional site-match
        // check there passes.
        ISite site = this.getSite(user, user.getSiteId());

        if (!site.isUserQuotaEnabled())
        {
            // Returns null, not a number, when the site has no user quota.
            return null;
        }

        int siteId = site.getId();

        Map<Integer, Integer> licensedUsersCounts = m_userService.getUserCountByTieredSiteRoleForSites(user,
                Lists.newArrayList(siteId), EnumSet.noneOf(UsersFilter.class));

        // Can be negative: a quota of 10 with 12 counted users gives -2. The subtraction happens
        // in int and is then widened to long.
        return (long) (site.getUserQuota() - licensedUsersCounts.get(siteId));
    }

    /**
     * Gets a page of sites starting at the given site id.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<ISite> getSites(IAuthenticatedUser user, int startId, int maxItems)
    {
        // System-admin only. The DAO is given a starting id and a maximum count, and the entities
        // come back as ISite views.
        if (!user.isSystemAdmin())
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Calling user does not have permissions for this method.");
        }

        List<com.elverel.domain.site.entity.Site> entities = m_siteDao.findPaged(startId, maxItems);
        return convertToISites(entities);
    }

    /**
     * Filtered, paged listing for system admins. The total counts all sites matching the filter,
     * not just this page.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public PageOfItems<ISite> getSites(IAuthenticatedUser user, FilterParams filterParams, PagingParams pagingParams)
    {
        if (!user.isSystemAdmin())
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    String.format("Calling user %d does not have permissions to query a list of all sites.", user.getUserId()));
        }

        // The site luids in the filter params are strings; converting them to UUIDs rejects invalid luids
        getSiteLuidsFromFilterParams(filterParams);

        List<com.elverel.domain.site.entity.Site> entities = m_siteDao.getSites(filterParams, pagingParams);

        // The whole filter is passed to the count query, so every clause shapes both the page in
        // entities and siteCount.
        int siteCount = Math.toIntExact(m_siteDao.getSiteCountByParams(filterParams, user.isSystemAdmin()));

        // Same rule as getSiteNamesForUser: more items remain when total > startIndex + maxItems.
        return new PageOfItems<>(convertToISites(entities), siteCount,
                siteCount > pagingParams.startIndex + pagingParams.maxItems ? true
                                                                            : false);
    }

    /**
     * Lists the sites the caller is licensed on, filtered and paged. Refused with
     * ForbiddenOperationException when site lookup is external.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public PageOfItems<ISite> getLicensedSitesForUser(IAuthenticatedUser user, FilterParams filterParams, PagingParams pagingParams)
    {
        if (m_authenticationConfigService.isSiteLookupExternal())
        {
            throw new ForbiddenOperationException(SiteErrorCode.EXTERNAL_SITE_LOOKUP_UNSUPPORTED,
                    "Sites lookup for online is unsupported for this domain api");
        }

        // The licensed site ids are fetched under cross-site privileges.
        List<Integer> siteIds = m_crossSiteQueryHandler.makeCrossSiteQuery("getting the sites for a user",
                                                                           () -> m_userService.getSiteIdsForLicensedUser(user));

        // The site luids in the filter params are strings; convert them to UUIDs for the count query
        List<UUID> siteLuidUUIDs = getSiteLuidsFromFilterParams(filterParams);

        // The ids become strings in an IN clause on id, restricting the DAO query to licensed
        // sites.
        FilterClause idClause = new FilterClause("id", FilterClause.Operator.IN, siteIds
                .stream()
                .map(String::valueOf)
                .collect(Collectors.toList()));

        // Copies the caller's clauses into a new list, treating null as empty, so the caller's
        // FilterParams is left unchanged.
        List<FilterClause> filterClauses = Optional.ofNullable(filterParams.clauses)
                .map(Collection::stream)
                .orElseGet(Stream::empty)
                .collect(Collectors.toList());

        filterClauses.add(idClause);
        FilterParams newFilterParams = new FilterParams(filterClauses);
        List<com.elverel.domain.site.entity.Site> entities = m_siteDao.getSites(newFilterParams, pagingParams);

        // Without a luid filter, the total is the number of licensed ids; with one, the DAO counts
        // licensed ids that also match those luids. No other clause affects this total.
        int siteCount = siteLuidUUIDs == null ? siteIds.size() :
                Math.toIntExact(m_siteDao.getCountByIdAndLuids(siteIds, siteLuidUUIDs));

        // More items remain by the same total > startIndex + maxItems rule.
        return new PageOfItems<>(convertToISites(entities), siteCount,
                siteCount > pagingParams.startIndex + pagingParams.maxItems ? true : false);
    }

    /**
     * Gets the site ids between a site id range.
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<Integer> getSiteIds(IAuthenticatedUser user, int startId, int maxItems)
    {
        // System-admin only; returns up to maxItems ids from the DAO, starting at startId.
        if (!user.isSystemAdmin())
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Calling user does not have permissions for this method.");
        }

        return m_siteDao.getPagedSiteIds(startId, maxItems);
    }

    /**
     * Get site count, including restricted & inaccessible sites during sign-in attempt.
     * For non-admins the count is looked up with a cross-site query.
     * @param mayRequireRelogin If there's a possibility the user might be member of a restricted
     *                          site, requiring a re-login. False otherwise.
     * @return the total number of sites that the user can access, regardless of suspension/locking
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public int getAccessibleSiteCount(IAuthenticatedUser user, boolean mayRequireRelogin)
    {
        // System admins get the count of all sites straight from the DAO.
        if (user.isSystemAdmin())
        {
            return Math.toIntExact(m_siteDao.getAllCount());
        }

        // Everyone else gets their own accessible count, run under cross-site privileges.
        return m_crossSiteQueryHandler.makeCrossSiteQuery("Getting accessible site count during login, requires cross-site privileges",
                                                          () -> m_userService.getAccessibleSiteCount(user));
    }

    private List<ISite> convertToISites(List<com.elverel.domain.site.entity.Site> siteEntities)
    {
        // Maps each entity to an ISite view, keeping the input order.
        return siteEntities.stream().map(Site::getISite).collect(Collectors.toList());
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<ISite> getSitesByIds(IAuthenticatedUser user, Collection<Integer> siteIds)
    {
        if (!user.isSystemAdmin())
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Only a system administrator can query for sites.");
        }
        // Null or empty input returns a new empty list without calling the DAO.
        if ((siteIds != null) && !siteIds.isEmpty())
        {
            List<com.elverel.domain.site.entity.Site> entities =
                    m_siteDao.findByIds(siteIds);
            return convertToISites(entities);
        }
        else
        {
            return new ArrayList<>();
        }
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void verifySiteIds(IAuthenticatedUser user, Collection<Integer> siteIds)
    {
        if (!user.isSystemAdmin())
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Only a system administrator can verify site existence");
        }
        // The DAO returns those requested ids that exist.
        List<Integer> existingSiteIds = m_siteDao.getExistingSiteIds(siteIds);
        // Compares counts first. Only when fewer ids come back does it compute the missing ids by
        // set difference and name them in NotFoundException.
        if (existingSiteIds.size() < siteIds.size())
        {
            Set<Integer> requestedSiteIdsSet = Sets.newHashSet(siteIds);
            Set<Integer> existingSiteIdsSet = Sets.newHashSet(existingSiteIds);
            Set<Integer> nonExistentSiteIdsSet = Sets.difference(requestedSiteIdsSet, existingSiteIdsSet);

            throw new NotFoundException(CommonErrorCode.SITE_NOT_FOUND,
                    "The following sites could not be found " + nonExistentSiteIdsSet);
        }
    }

    /**
     * System-admin only. Sets the status, sends an updated notification after commit, audits, ends
     * sessions for suspended or locked sites, and evicts the cache entry.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void updateSiteAvailability(IAuthenticatedUser user, int siteId,
            ISite.Status siteStatus)
    {
        if (!user.isSystemAdmin())
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Only a system administrator can update site availability.");
        }

        final com.elverel.domain.site.entity.Site entity = getSiteById(siteId);
        ISite site = Site.getISite(entity);

        // Only suspension is refused for the default site; locking or activating it passes this
        // check.
        if (site.isDefaultSite() && siteStatus == ISite.Status.suspended)
        {
            throw new ForbiddenOperationException(SiteErrorCode.CANNOT_SUSPEND_DEFAULT_SITE,
                    "Default site cannot be suspended.");
        }

        // Built before setStatus runs, for the old-site argument of the notification.
        UnmodifiableSite oldSite = new UnmodifiableSite(entity);
        entity.setStatus(siteStatus);
        this.notifySiteUpdated(user, Site.getISite(oldSite), Site.getISite(new UnmodifiableSite(entity)));

        // Suspending and locking both delete all sessions of the site and differ only in the
        // locked flag passed; activating only audits.
        switch (siteStatus)
        {
            case active:
                m_auditService.auditActivateSite(user.getUserId(), site);
                break;
            case suspended:
                m_auditService.auditSuspendSite(user.getUserId(), site);
                m_sessionService.deleteAllSessionsForSite(siteId, false /* locked */);
                break;
            case locked:
                m_auditService.auditLockSite(user.getUserId(), site);
                m_sessionService.deleteAllSessionsForSite(siteId, true /* locked */);
                break;
            // Any other status throws after the status was set and the notification registered.
            // The exception rolls the transaction back, so the afterCommit notification does not
            // run.
            default:
                throw new UnsupportedOperationException(
                        "siteStatus must be active, suspended, or locked.");
        }

        // Eviction runs last, after the audit and session cleanup.
        m_sitesCache.evict(entity);
    }

    /**
     * System-admin only; the site is loaded, announced as deleted, removed through the DAO and
     * evicted from the cache.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteSiteById(IAuthenticatedUser user, Integer id)
    {
        if (!user.isSystemAdmin())
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Only a system administrator can delete a site");
        }

        // Loaded through the DAO, so an unknown id throws NotFoundException before anything is
        // deleted.
        com.elverel.domain.site.entity.Site site = getSiteById(id);

        UnmodifiableSite oldSite = new UnmodifiableSite(site);
        // The deleted notification is registered before the delete runs and fires only after
        // commit.
        this.notifySiteDeleted(user, Site.getISite(oldSite));

        m_siteDao.deleteById(id);
        // The entity loaded before the delete is the one evicted from the cache.
        m_sitesCache.evict(site);
    }

    public ISite getDefaultSite()
    {
        // The empty namespace has no characters to strip, so it passes the character check in
        // getSiteByUrlNamespace.
        return getSiteByUrlNamespace("");
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public int getSiteCount(IAuthenticatedUser user)
    {
        // System admins and service process users only; counts all sites through the DAO.
        if (!(user.isSystemAdmin() || user.isServiceProcessUser()))
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Calling user does not have permissions for this method.");
        }

        return Math.toIntExact(m_siteDao.getAllCount());
    }

    /**
     * Public installs are single-site, SaaS installs are multi-site, and every other install reads
     * the flag from the database. Public is checked first, so an install with both public.enabled
     * and saas.enabled reports false.
     */
    @Override
    public boolean isMultiSite()
    {
        // If the installation is public, it is always a single site.
        if (m_app.getBool("public.enabled"))
        {
            return false; // We are not multi-site.
        }

        if (m_app.getBool("saas.enabled"))
        {
            return true;
        }

        return getIsMultiSiteValueFromDB();
    }

    /**
     * Reads the multi-site flag from the database.
     */
    private boolean getIsMultiSiteValueFromDB()
    {
        return m_siteDao.isMultiSite();
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<Integer> getExistingSiteIds(IAuthenticatedUser user, Collection<Integer> siteIds)
    {
        // Same caller rule as getSiteCount; returns those of the given ids that exist.
        if (!(user.isSystemAdmin() || user.isServiceProcessUser()))
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Calling user does not have permissions for this method.");
        }
        return m_siteDao.getExistingSiteIds(siteIds);
    }

    public Map<String,Integer> requestOnDemandSamples(IAuthenticatedUser user, String sampleType)
    {
        // Passed straight through to the online site service, along with the caller.
        return m_onlineSiteService.requestOnDemandSamples(user, sampleType);
    }

    /**
     * Builds a log line such as "Name (namespace / luid) with quota: ...". The author, interactor
     * and basic-user capacity getters are printed under the creator, explorer and viewer labels.
     */
    private static String formatSiteString(com.elverel.domain.site.entity.Site site)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(site.getName());
        sb.append(" (").append(site.getUrlNamespace()).append(" / ").append(site.getLuid()).append(") ");

        // Null quotas or capacities print as "null" through StringBuilder.append.
        sb.append("with quota: ").append(site.getUserQuota());
        sb.append(", tierCreatorCapacity: ").append(site.getTierAuthorCapacity());
        sb.append(", tierExplorerCapacity: ").append(site.getTierInteractorCapacity());
        sb.append(", tierViewerCapacity: ").append(site.getTierBasicUserCapacity());

        return sb.toString();
    }

    /**
     * Propagation MANDATORY makes Spring throw if no transaction is active, so the lock the DAO
     * takes on the site belongs to the caller's transaction. exclusiveLock is passed through to
     * choose the kind of lock.
     */
    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.MANDATORY)
    public ExtractEncryptionMode getExtractEncryptionModeLocked(int siteId,
                                                                boolean exclusiveLock)
    {
        LOGGER.debug(
                "taking lock on site {}, exclusive={}",
                siteId,
                exclusiveLock);
        final Integer mode = m_siteDao.getExtractEncryptionModeLocked(
                siteId, exclusiveLock);

        // Maps the stored integer to the enum with fromValue.
        return ExtractEncryptionMode.fromValue(mode);
    }

    /**
     * Best effort: returns the luid of the caller's site, or an empty string when the user is
     * null, the site id is 0, no luid is stored, or the lookup throws.
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public String getSiteLuidOrEmptyStringForUser(IAuthenticatedUser user)
    {
        String luid = "";

        try
        {
            // Do best effort to return the site luid. If something goes wrong, we'll just return the empty string.
            if (user != null && user.getSiteId() != 0)
            {
                 final String foundLuid = m_siteDao.getLuidBySiteId(user.getSiteId());
                 if (foundLuid != null)
                 {
                     luid = foundLuid;
                 }
            }
        }
        catch(Exception ex)
        {
            // The exception is logged with its stack trace and swallowed, and the caller still
            // gets the empty string.
            LOGGER.error("Could not retrieve site luid for user", ex);
        }

        return luid;
    }

    /**
     * Only the service process user may trigger the default-site notification, which is sent at
     * once rather than deferred to commit.
     */
    public void initializeDefaultSite(IAuthenticatedUser serviceProcessUser, ISite defaultSite)
    {
        if (!serviceProcessUser.isServiceProcessUser())
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Calling user does not have permissions for this method.");
        }
        m_siteChangeObservationSupport.notifyDefaultSiteCreated(serviceProcessUser, defaultSite);
    }

    /**
     * With a real transaction active, the notification is queued for afterCommit, so observers
     * hear only about committed sites; on rollback it is dropped.
     */
    private void notifySiteCreated(IAuthenticatedUser user, ISite newSite)
    {
        // Setup any synchronization for downstream
        // configuration that should happen after the site
        // is committed.
        if (TransactionSynchronizationManager.isActualTransactionActive())
        {
            TransactionSynchronizationManager.registerSynchronization(
                    new TransactionSynchronization()
                    {
                        @Override
                        public void afterCommit()
                        {
                            // Runs after the transaction has committed, outside its rollback
                            // scope.
                            SiteService.this.m_siteChangeObservationSupport.notifySiteCreated(
                                    user, newSite);
                        }
                    });
        }
        // No active transaction; notify immediately.
        else
        {
            // Without an active transaction, the notification goes out at once.
            m_siteChangeObservationSupport.notifySiteCreated(user, newSite);
        }
    }

    /**
     * Same commit deferral as notifySiteCreated, for deletions.
     */
    private void notifySiteDeleted(IAuthenticatedUser user, ISite oldSite)
    {
        // Setup any synchronization for downstream
        // configuration that should happen after the site
        // is committed.
        if (TransactionSynchronizationManager.isActualTransactionActive())
        {
            TransactionSynchronizationManager.registerSynchronization(
                    new TransactionSynchronization()
                    {
                        @Override
                        public void afterCommit()
                        {
                            SiteService.this.m_siteChangeObservationSupport.notifySiteDeleted(
                                    user, oldSite);
                        }
                    });
        }
        // No active transaction; notify immediately.
        else
        {
            m_siteChangeObservationSupport.notifySiteDeleted(user, oldSite);
        }
    }

    /**
     * Same commit deferral, carrying both the old and the new view.
     */
    private void notifySiteUpdated(IAuthenticatedUser user, ISite oldSite, ISite newSite)
    {
        // Setup any synchronization for downstream configuration that should happen after the
        // site is committed.
        if (TransactionSynchronizationManager.isActualTransactionActive())
        {
            TransactionSynchronizationManager.registerSynchronization(
                    new TransactionSynchronization()
                    {
                        @Override
                        public void afterCommit()
                        {
                            SiteService.this.m_siteChangeObservationSupport.notifySiteUpdated(
                                    user, oldSite, newSite);
                        }
                    });
        }
        // No active transaction; notify immediately.
        else
        {
            m_siteChangeObservationSupport.notifySiteUpdated(user, oldSite, newSite);
        }
    }

    /**
     * Returns null when the filter has no luid IN clause; otherwise returns the parsed UUIDs,
     * throwing if any entry is invalid.
     */
    private List<UUID> getSiteLuidsFromFilterParams(FilterParams filterParams)
    {
        List<String> siteLuidStrings = filterParams.getInValue("luid");
        // parseLuid gives null for an invalid luid, and those nulls are filtered out before the
        // size check below.
        List<UUID> siteLuidUUIDs = (siteLuidStrings == null) ? null :
                siteLuidStrings.stream()
                        .map(LUIDValidator::parseLuid)
                        .filter(Objects::nonNull)
                        .collect(Collectors.toList());
        // parseLuid returns null if a luid is not valid, so if the
        // returned list is smaller then the original list, one of them
        // was not valid and needs to throw as an invalid parameter.
        if ((siteLuidUUIDs != null) && (siteLuidUUIDs.size() != siteLuidStrings.size()))
        {
            // Example: ["<valid luid>", "x"] parses to one UUID against two strings, so
            // InvalidParameterException is thrown.
            throw new InvalidParameterException(SiteErrorCode.SITE_INVALID_LUID);
        }
        return siteLuidUUIDs;
    }

    /**
     * Gets whether tiered site capacities enabled in per site level.
     * @param siteId id of the site
     * @return true if site belongs is SAAS or tiered site capacities enabled for the site; false otherwise
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public boolean isTieredSiteCapacitiesEnabled(int siteId)
    {
        // For SAAS, it is always enabled, we should not query the DB
        if (m_app.getBool("saas.enabled"))
        {
            // SaaS returns true before the feature flag or the database is consulted.
            return true;
        }

        // make sure on-premise feature flag is set
        if (!FeatureFlags.isFeatureFlagSet(m_app, "SiteQuota"))
        {
            // On premise, the SiteQuota feature flag must be set; otherwise every site reports
            // false.
            return false;
        }

        com.elverel.domain.site.entity.Site site = getSiteByIdCached(siteId);
        // Enabled when any one of the three tier capacities is set; a site with all three null is
        // not tiered.
        return site.getTierAuthorCapacity() != null ||
                site.getTierInteractorCapacity() != null ||
                site.getTierBasicUserCapacity() != null;
    }

    /**
     * Retrieves all SiteLuids
     *
     * @return the List of all SiteLuids if user is serviceProcessUser. Otherwise throw PermissionDeniedException
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<UUID> getAllSiteLuids(IAuthenticatedUser serviceProcessUser)
    {
        // Only the service process user may list every site luid.
        if (!serviceProcessUser.isServiceProcessUser())
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Calling user does not have permissions for this method.");
        }
        return m_siteDao.getAllSiteLuids();
    }

    public void refreshCache(IAuthenticatedUser authUser, int siteId)
    {
        try
        {
            // The site is looked up through the cache, and the entity it returns is the one
            // evicted.
            m_sitesCache.evict(getSiteByIdCached(siteId));
        }
        catch (NotFoundException e)
        {
            // An unknown id is logged as a warning instead of being thrown.
            LOGGER.warn("Site cache refresh failed, because site does not exist", e);
        }
    }

    /**
     * Creates token bucket, concurrency, and rate limit configs for an on premise site in Postgres Allegro
     */
    private void updateSiteAllegroConfigs(String siteLuid)
    {
        // Pushes per-site concurrency limits for the refresh, flow and subscription queues and a
        // runtime rate limit, each taken from a global setting. Logs and returns when either
        // client is missing.
        if (m_concurrencyConfigurationService == null || m_rateLimitConfigurationService == null)
        {
            LOGGER.error("Allegro services are not available; skipping allegro configs for site " + siteLuid);
            return;
        }

        // list of TokenBucketId buckets for services we need to create configs for
        List<TokenBucketId> refreshConfigBucketIdList = new ArrayList<>();
        // Each list holds a single TokenBucketId, because the batched request types take a list.
        List<TokenBucketId> flowConfigBucketIdList = new ArrayList<>();
        List<TokenBucketId> subscriptionConfigBucketIdList = new ArrayList<>();
        List<TokenBucketId> runTimeConfigBucketIdList = new ArrayList<>();

        // A bucket id combines the token id resolved from config with the site luid as the scope
        // value.
        refreshConfigBucketIdList.add(buildConfigBucketId(siteLuid, BackgroundJobQueueType.Refresh.getAllegroTokenIdConfig()));
        flowConfigBucketIdList.add(buildConfigBucketId(siteLuid, BackgroundJobQueueType.Flow.getAllegroTokenIdConfig()));
        subscriptionConfigBucketIdList.add(buildConfigBucketId(siteLuid, BackgroundJobQueueType.Subscription.getAllegroTokenIdConfig()));
        runTimeConfigBucketIdList.add(buildConfigBucketId(siteLuid, ALLEGRO_RATE_LIMIT_TOKEN));

        // Each setting is null when it is missing or not an integer, and a null setting skips only
        // its own request.
        Integer globalDefaultRefreshConfigSetting = getGlobalSettingAndConvertToIntegerWithDefault(GlobalSetting.Setting.BG_GOVERNANCE_EXTRACT_CONCURRENCY_LIMIT, null);
        Integer globalDefaultFlowConfigSetting = getGlobalSettingAndConvertToIntegerWithDefault(GlobalSetting.Setting.BG_GOVERNANCE_FLOWS_CONCURRENCY_LIMIT, null);
        Integer globalDefaultSubscriptionConfigSetting = getGlobalSettingAndConvertToIntegerWithDefault(GlobalSetting.Setting.BG_GOVERNANCE_SUBSCRIPTION_CONCURRENCY_LIMIT, null);
        Integer globalDefaultRateLimitConfigSetting = getGlobalSettingAndConvertToIntegerWithDefault(GlobalSetting.Setting.BG_GOVERNANCE_RUNTIME_LIMIT, null);

        // Send requests to Allegro to update the configs
        try
        {
            // The four calls share one try block, so an AllegroClientException from one call skips
            // every call after it.
            if (globalDefaultRefreshConfigSetting != null)
                m_concurrencyConfigurationService.createOrUpdateConcurrencyConfigs(
                    new UpdateBatchedConcurrencyConfigs(
                        new AcquireBatchedTokenBucketIds(refreshConfigBucketIdList), globalDefaultRefreshConfigSetting));

            if (globalDefaultFlowConfigSetting != null)
                m_concurrencyConfigurationService.createOrUpdateConcurrencyConfigs(
                    new UpdateBatchedConcurrencyConfigs(
                        new AcquireBatchedTokenBucketIds(flowConfigBucketIdList), globalDefaultFlowConfigSetting));

            if (globalDefaultSubscriptionConfigSetting != null)
                m_concurrencyConfigurationService.createOrUpdateConcurrencyConfigs(
                    new UpdateBatchedConcurrencyConfigs(
                        new AcquireBatchedTokenBucketIds(subscriptionConfigBucketIdList), globalDefaultSubscriptionConfigSetting));

            // Converts hours to seconds, capped at Integer.MAX_VALUE. The threshold is 2147483647
            // / 3600 = 596523, so 2 hours becomes 7200 and 596523 becomes 2147482800, while 596524
            // or more sends 2147483647.
            if (globalDefaultRateLimitConfigSetting != null)
                m_rateLimitConfigurationService.createOrUpdateRateLimitConfigs(
                    // convert from hours to seconds; use the max value if the result would overflow.
                    new UpdateBatchedRateLimitConfigs(
                        new AcquireBatchedTokenBucketIds(runTimeConfigBucketIdList),
                        globalDefaultRateLimitConfigSetting > (DEFAULT_CONFIG_VALUE / SECONDS_IN_AN_HOUR) ? DEFAULT_CONFIG_VALUE : globalDefaultRateLimitConfigSetting * SECONDS_IN_AN_HOUR,
                        DEFAULT_REFILL_AT_MINUTE));

        }
        catch (AllegroClientException e)
        {
            // Logged and swallowed, so createSite carries on without the remaining configs.
            LOGGER.error("Failed to create or update allegro configs: " + e);
        }
    }

    private TokenBucketId buildConfigBucketId(String siteLuid, String allegroTokenId)
    {
        // m_app.getString resolves the token id from the given config key.
        return new TokenBucketId(m_app.getString(allegroTokenId), ALLEGRO_SCOPE_NAME, siteLuid);
    }

    /**
     * This gets a global setting and converts it to an Integer. It needs to return null if it is not a valid number
     * for the downstream calls to the Allegro interface to know if they should be issued or skipped.
     * @param setting -- the Setting to get
     * @param defaultValue -- returned if conversion to Integer is not possible
     */
    private Integer getGlobalSettingAndConvertToIntegerWithDefault(GlobalSetting.Setting setting, Integer defaultValue)
    {
        // Reads the raw string with a null default. Integer.valueOf throws NumberFormatException
        // for null, so an absent setting also returns defaultValue.
        String extractLimitString = m_globalSettingService.getString(setting, null);
        try
        {
            // Accepts signed decimal text such as "5" or "-3"; text with spaces, such as " 5",
            // fails and falls back to the default.
            return Integer.valueOf(extractLimitString);
        }
        catch (NumberFormatException nfe){
            return defaultValue;
        }
    }
}
