/*
 * Reads and updates per-site settings, and checks the caller's rights before most reads and every
 * write. Single-site reads mostly load the site entity through the sites cache. Batch reads load
 * entities with the DAO's findByIds and return a map keyed by site id, which has no entry for ids
 * the DAO did not find. Writes either change a loaded entity inside a Spring transaction and
 * register after-commit callbacks that evict the cache entry and notify change observers, or call
 * bulk DAO setters and then evict the whole cache. Many checks combine a server-wide switch (admin
 * service, application config key, feature flag or feature activation) with the site's own stored
 * value.
 */
package com.elverel.domain.site;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.newrelic.api.agent.Trace;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.featureflag.IFeatureFlagService;
import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.elverel.core.FeatureFlags;
import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.admin.IAdminService;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ISelfServiceSchedulesSiteMigrationService;
import com.elverel.domain.content.extracts.ISiteExtractEncryptionService;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionService;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.SiteNotFoundException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.licensing.ILicensingRoleService;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.site.audit.ISiteAuditingService;
import com.elverel.domain.site.cache.ISitesCache;
import com.elverel.domain.site.dao.ISiteDao;
import com.elverel.domain.site.settings.SiteTimeZoneProvider;
import com.elverel.domain.site.util.UnmodifiableSite;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUserService;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.web.utils.WebSecurityUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Function;
import java.util.stream.Collectors;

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
 * The VizPortal implementation of {@link ISiteSettingsService}
 */
@Component("VizPortalSiteSettingsService")
@UseDelayedInstantiationProxy(justification = "AuthorizationService->UserService->SiteService->UserService")
public class SiteSettingsService implements
    ISiteSettingsService
{
  private static final Logger LOGGER =
      LoggerFactory.getLogger(SiteSettingsService.class);

  private final ISiteDao m_siteDao;
  private final IUserService m_userService;
  protected final IAppConfig m_app;
  private final ISiteAuditingService m_auditService;
  private final SiteChangeObservationSupport m_siteChangeObservationSupport;
  private final IOnlineSiteService m_onlineSiteService;
  private final IAdminService m_adminService;
  private final IFlowService m_flowService;
  /**
   * Built in the constructor from the injected collaborators rather than injected itself; the two
   * update paths use it to check sanitized parameters before any change is applied.
   */
  private final SiteParamsValidator m_siteParamsValidator;
  private final IPendingItemsTrackerFactory m_trackerFactory;
  private final ISiteService m_siteService;
  private final IFeatureActivationService m_featureActivationService;
  private final ICrossSiteQueryHandler m_crossSiteQueryHandler;
  /**
   * Package-private cache of site entities. Read paths use it; every write path must evict the
   * changed entity or the whole cache, or cached reads keep returning the old values.
   */
  final ISitesCache m_sitesCache;
  /**
   * Built in the constructor. It sanitizes incoming parameter objects and copies them onto the
   * entity for both the server-admin and site-admin update paths.
   */
  private SiteSettingsHelper m_siteSettingsHelper;
  private IFeatureFlagService m_featureFlagService;
  /**
   * Application-config flag name read through FeatureFlags.isFeatureFlagSet by both named-sharing
   * checks.
   */
  private static final String NAMED_SHARING_FEATURE_FLAG = "NamedSharing";

  // Lazy: every collaborator is a proxy resolved on first use, as many of them use the site
  // settings service in turn, and constructor injection can't build such a cycle.
  @Autowired
  @Lazy
  public SiteSettingsService(final ISiteDao siteDao,
      final IUserService userService,
      final ISiteAuditingService auditService,
      final IAppConfig app,
      final ILicensingRoleService licensingRoleService,
      @Lazy final SiteChangeObservationSupport siteChangeObservationSupport,
      final IOnlineSiteService onlineSiteService,
      final IBackgroundJobService backgroundJobService,
      final IAdminService adminService,
      final ISiteExtractEncryptionService siteExtractEncryptionService,
      final IFlowService flowService,
      final ISiteService siteService,
      final IPendingItemsTrackerFactory trackerFactory,
      final IFeatureActivationService featureActivationService,
      final ISelfServiceSchedulesSiteMigrationService selfServiceSchedulesSiteMigrationService,
      final ICrossSiteQueryHandler crossSiteQueryHandler,
      final ISitesCache sitesCache,
      final IFeatureFlagService featureFlagService,
      final IPublishedConnectionService publishedConnectionService)
  {
    m_siteDao = siteDao;
    m_userService = userService;
    m_app = app;
    m_auditService = auditService;
    m_siteChangeObservationSupport = siteChangeObservationSupport;
    m_onlineSiteService = onlineSiteService;
    m_adminService = adminService;
    m_siteService = siteService;
    m_featureActivationService = featureActivationService;
    // Several injected services (licensing roles, background jobs, extract encryption, schedule
    // migration, published connections) are not stored as fields. They are only handed to this
    // validator and the helper below, which therefore receive the same lazy proxies as this
    // service.
    m_siteParamsValidator =
        new SiteParamsValidator(
            siteDao,
            userService,
            app,
            adminService,
            licensingRoleService,
            m_siteService,
            featureActivationService,
            publishedConnectionService);
    m_trackerFactory = trackerFactory;
    m_crossSiteQueryHandler = crossSiteQueryHandler;
    m_siteSettingsHelper = new SiteSettingsHelper(
        app,
        adminService,
        siteService,
        siteExtractEncryptionService,
        flowService,
        backgroundJobService,
        licensingRoleService,
        featureActivationService,
        selfServiceSchedulesSiteMigrationService,
        m_auditService,
        m_crossSiteQueryHandler);
    m_flowService = flowService;
    m_sitesCache = sitesCache;
    m_featureFlagService = featureFlagService;
  }

  /**
   * Rules in order: a null user is denied, a system admin passes for any site, and a site admin
   * passes only for the site id they are signed in to. Any other user is denied. Example: a site
   * admin of site 3 asking about site 5 gets PermissionDeniedException, and a system admin asking
   * about site 5 passes.
   */
  private void verifyUserIsAdminOfSite(final IAuthenticatedUser user, final int siteId)
  {
    if (user == null)
    {
      throw new PermissionDeniedException(
          CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
          "Calling user does not have permissions for this method.");
    }

    if (user.isSystemAdmin())
    {
      return;
    }

    if (user.isSiteAdmin())
    {
      if (user.getSiteId() != siteId)
      {
        throw new PermissionDeniedException(
            CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
            "A site admin can only change the site settings for their site");
      }
    } else
    {
      throw new PermissionDeniedException(
          CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
          "Only a site or system administrator can update a site");
    }
  }

  /**
   * Only a non-null system admin passes; site admins and a null user both get
   * PermissionDeniedException.
   */
  private void verifyUserIsSystemAdmin(final IAuthenticatedUser user)
  {
    if (user != null && user.isSystemAdmin())
    {
      return;
    }

    throw new PermissionDeniedException(
        CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
        "Only a site or system administrator can update a site");
  }

  /**
   * A system admin passes for any ids. Anyone else has the set of sites where their system user
   * holds membership fetched once, and every requested id must be in it; a single id outside it
   * fails the whole call. With an empty list the loop never runs, so a non-admin passes.
   */
  private void verifyUserIsSystemAdminOrBelongsToSites(final IAuthenticatedUser user,
      final List<Integer> siteIds)
  {
    if (user == null)
    {
      throw new PermissionDeniedException(
          CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
          "Calling user does not have permissions for this method.");
    }
    if (user.isSystemAdmin())
    {
      return;
    }

    // The lookup key is the system-user id reached through user.getUser().getSystemUser(), so it
    // covers all sites of that system user and not just the one currently signed in to.
    final Set<Integer> allowedSiteIds =
        m_userService.getSitesWithMembershipForSystemUser(
            user.getUser().getSystemUser().getSystemUserId());
    for (int siteId : siteIds)
    {
      if (!allowedSiteIds.contains(siteId))
      {
        throw new PermissionDeniedException(
            CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
            "Calling user does not have permissions for this method.");
      }
    }
  }

  /**
   * Reads straight from the DAO and bypasses the cache. Write paths use it so they change the
   * current persisted entity rather than a cached copy.
   */
  private com.elverel.domain.site.entity.Site
      getSiteOrThrowSiteNotFound(final int siteId)
  {
    final com.elverel.domain.site.entity.Site siteEntity =
        m_siteDao.findById(siteId);
    if (siteEntity == null)
    {
      throw new SiteNotFoundException("Site with id " + siteId + " could not be found.");
    }

    return siteEntity;
  }

  /**
   * Cache-backed lookup for read paths; an absent entry throws the same SiteNotFoundException
   * message as the DAO version.
   */
  private com.elverel.domain.site.entity.Site
      getSiteOrThrowSiteNotFoundCached(final int siteId)
  {
    return m_sitesCache.findById(siteId).orElseThrow(() -> new SiteNotFoundException(
        "Site with id " + siteId + " could not be found."));
  }

  /**
   * Returns null for a missing site. Its callers log and return quietly instead of throwing.
   */
  private com.elverel.domain.site.entity.Site getSiteWithNoThrow(final int siteId)
  {
    return m_siteDao.findById(siteId);
  }

  /**
   * Batch lookups leave out ids that findByIds did not return, so a missing key means the site
   * does not exist. Example: asking whether flows are enabled for site 7 with no site 7 yields an
   * empty map, and this method throws SiteNotFoundException.
   */
  private static boolean getSiteValueOrThrowSiteNotFound(final Map<Integer, Boolean> values,
      final int siteId)
  {
    final Boolean value = values.get(siteId);
    if (value == null)
    {
      throw new SiteNotFoundException("Site with id " + siteId + " could not be found.");
    }
    return value;
  }

  /**
   * The eviction runs only after a successful commit, so on rollback the cached entry stays as it
   * was. registerSynchronization needs active transaction synchronization, so callers must already
   * be inside a transaction.
   */
  private void evictSiteAfterCommit(final com.elverel.domain.site.entity.Site site)
  {
    TransactionSynchronizationManager
        .registerSynchronization(new TransactionSynchronization()
        {
          @Override
          public void afterCommit()
          {
            m_sitesCache.evict(site);
          }
        });
  }

  /**
   * Preconditions.checkArgument throws IllegalArgumentException for a null or empty list before
   * any permission check or DAO call runs.
   */
  private void checkSiteIdsNotEmpty(final List<Integer> siteIds)
  {
    // Refuse to act on a missing or empty list of sites
    Preconditions.checkArgument(siteIds != null && siteIds.size() > 0);
  }

  /**
   * Builds the log text for an updated site. Example: a site "Sales" with namespace "sales", luid
   * "L1", quota 100 and tier capacities 5, 10 and 50 yields "Sales (sales / L1) with quota: 100,
   * tierCreatorCapacity: 5, tierExplorerCapacity: 10, tierViewerCapacity: 50".
   */
  private static String formatSiteString(
      final com.elverel.domain.site.entity.Site site)
  {
    return site.getName()
        + " ("
        + site.getUrlNamespace()
        + " / "
        + site.getLuid()
        + ") with quota: "
        + site.getUserQuota()
        + ", tierCreatorCapacity: "
        + site.getTierAuthorCapacity()
        + ", tierExplorerCapacity: "
        + site.getTierInteractorCapacity()
        + ", tierViewerCapacity: "
        + site.getTierBasicUserCapacity();
  }

  /**
   * Observers receive both snapshots. Inside a transaction they are told only after it commits, so
   * a rolled-back update notifies no one. Outside a transaction they are told at once.
   */
  private void notifySiteUpdated(final IAuthenticatedUser user,
      final ISite oldSite,
      final ISite newSite)
  {
    // Make sure notifySiteUpdated happens after transaction is committed
    if (TransactionSynchronizationManager.isActualTransactionActive())
    {
      TransactionSynchronizationManager
          .registerSynchronization(new TransactionSynchronization()
          {
            @Override
            public void afterCommit()
            {
              m_siteChangeObservationSupport.notifySiteUpdated(user, oldSite, newSite);
            }
          });
    } else
    {
      m_siteChangeObservationSupport.notifySiteUpdated(user, oldSite, newSite);
    }
  }

  /**
   * Make a determination on whether reindexing is needed for sites based on
   * name changes
   *
   * @param existingSite the site prior to the update
   * @param siteParams the data to update the site to
   * @return true if reindexing is needed
   */
  private boolean
      needToReindexForUpdate(final ISite existingSite, final SiteParams siteParams)
  {
    // The name comparison is case-sensitive, unlike the two below. Renaming "Sales" to "sales"
    // triggers reindexing, but changing only the namespace from "Sales" to "sales" does not. A
    // null value in the params never equals the stored one, so it also counts as a change.
    final boolean siteNameChanged =
        !existingSite.getName().equals(siteParams.getSiteName());

    // pending url namespace updates are case-insensitive
    final boolean urlNamespaceChanged =
        !existingSite.getUrlNamespace().equalsIgnoreCase(siteParams.getUrlNamespace());

    // pending luid updates are case-insensitive
    final boolean siteLuidChanged =
        !existingSite.getLuid().equalsIgnoreCase(siteParams.getLuid());

    return siteNameChanged || urlNamespaceChanged || siteLuidChanged;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public ISite updateSiteSettingsForServerAdmin(final IAuthenticatedUser user,
      final int siteId,
      final SiteParams siteParams,
      final boolean ignoreUserCount)
  {
    // The caller is checked before anything is loaded, so a non-admin never reaches the DAO.
    verifyUserIsSystemAdmin(user);

    // first - get the site (unfiltered)
    final com.elverel.domain.site.entity.Site entity =
        getSiteOrThrowSiteNotFound(siteId);

    // second - persist the changes as a cross site query
    final UnmodifiableSite oldSite = new UnmodifiableSite(entity);
    // The snapshot above is taken before the supplier runs, so it holds the pre-update values that
    // observers compare against. The supplier's result is returned through the cross-site query
    // handler, which receives the justification text with the call.
    return m_crossSiteQueryHandler.makeCrossSiteQuery(
        "Server admin can update any site",
        () -> saveSiteSettingsForServerAdminTransactional(
            entity,
            oldSite,
            user,
            siteParams,
            ignoreUserCount));
  }

  /**
   * Step order matters. Eviction is registered first, then params are sanitized and validated,
   * then the reindex decisions are computed against the entity's current values. The entity is
   * changed only after that, and notification, audit and indexing follow. Moving the mutation
   * earlier would make both reindex checks compare the new values with themselves and always
   * report no change.
   */
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  private ISite saveSiteSettingsForServerAdminTransactional(
      final com.elverel.domain.site.entity.Site entity,
      final UnmodifiableSite oldSite,
      final IAuthenticatedUser user,
      SiteParams siteParams,
      final boolean ignoreUserCount)
  {
    // Evicting entity from the cache in case the name or something else has changed
    // in the db
    TransactionSynchronizationManager
        .registerSynchronization(new TransactionSynchronization()
        {
          @Override
          public void afterCommit()
          {
            m_sitesCache.evict(entity);
          }
        });

    // Tracker used to schedule index updates if needed
    final IPendingItemsTracker pendingItemsTracker =
        m_trackerFactory.getPendingItemsTracker();
    final ISite site = Site.getISite(entity);

    // this is the first thing that needs to happen in the update as it strips out some
    // fields that cannot be updated
    siteParams = m_siteSettingsHelper.sanitizeSiteParams(siteParams, entity);

    // Validation sees the sanitized params, so fields stripped by the helper are not validated.
    // Any exception here comes before the entity is changed and rolls back the transaction, so the
    // registered eviction never runs. ignoreUserCount is passed through unchanged.
    m_siteParamsValidator.validateSiteParameters(
        user,
        siteParams,
        site,
        ignoreUserCount);

    // A null guest-access value in the params leaves the setting alone, so no reindex follows.
    // Otherwise the request is compared with the stored value. Example: stored true and requested
    // false gives true here, and later the guest user's index entry is deleted.
    final boolean needToReindexForGuestAccessFlagUpdate =
        siteParams.isGuestAccessEnabled() != null
            ? siteParams.isGuestAccessEnabled() != entity.isGuestAccessEnabled()
            : false;

    // Must be computed before setSiteProperties for the same reason: afterwards the entity holds
    // the requested values.
    final boolean needToReindex = needToReindexForUpdate(site, siteParams);

    // Logging only; version-history changes are recorded with the old and new values before they
    // are applied.
    if (site.isVersionHistoryEnabled() != siteParams.isVersionHistoryEnabled())
    {
      LOGGER.info(String.format(
          "User [%s] is changing version history enabled on site [%s] from [%s] to [%s].",
          user.getUserId(),
          site.getId(),
          site.isVersionHistoryEnabled(),
          siteParams.isVersionHistoryEnabled()));
    }
    // Objects.equals lets either limit be null without an exception; null to 10 counts as a change
    // and is logged.
    if (!Objects.equals(
        site.getContentVersionLimit(),
        siteParams.getContentVersionLimit()))
    {
      LOGGER.info(String.format(
          "User [%s] is changing version history limit on site [%s] from [%s] to [%s].",
          user.getUserId(),
          site.getId(),
          site.getContentVersionLimit(),
          siteParams.getContentVersionLimit()));
    }

    // despite the function below auto determining the setting as true/false, we want to
    // retain the null setting (which tells the server to use cataloging as the derived
    // permissions value)
    final Boolean isDerivedPermissionsEnabled =
        m_siteSettingsHelper.getDerivedPermissionsValue(
            siteParams.isCatalogingEnabled(),
            entity,
            null);

    // Copies the sanitized params onto the managed entity. The derived-permissions value from the
    // helper, which may be null, is passed along as is.
    m_siteSettingsHelper.setSiteProperties(
        user,
        entity,
        siteParams,
        false,
        isDerivedPermissionsEnabled);

    // Logged after the mutation, so the text shows the new name, namespace, luid, quota and
    // capacities.
    LOGGER.info("Updated site: " + formatSiteString(entity));

    // record the site luid with the online site service
    m_onlineSiteService.updateSiteLuid(user, site.getId(), siteParams.getLuid());

    // Old snapshot against a fresh snapshot of the changed entity; notifySiteUpdated defers
    // delivery until commit because this runs inside a transaction.
    notifySiteUpdated(
        user,
        Site.getISite(oldSite),
        Site.getISite(new UnmodifiableSite(entity)));
    // The audit entry takes the site view built before the mutation, with the caller's id taken
    // from user.getUser().
    m_auditService.auditUpdateSite(user.getUser().getId(), site);

    if (needToReindex)
    {
      // Scheduled through the tracker obtained at the start of this method, using the decision
      // made before the change.
      pendingItemsTracker.scheduleForIndexing(
          SearchIndexEntityType.SITE,
          IPendingSearchUpdate.IndexOperation.UPDATE,
          site.getId());
    }

    if (needToReindexForGuestAccessFlagUpdate)
    {
      // By now the entity holds the new guest flag. Enabled re-indexes the site's guest user with
      // UPDATE, and disabled removes that user from the index with DELETE.
      final IPendingSearchUpdate.IndexOperation indexOp = entity.isGuestAccessEnabled()
          ? IPendingSearchUpdate.IndexOperation.UPDATE
          : IPendingSearchUpdate.IndexOperation.DELETE;

      pendingItemsTracker.scheduleForIndexing(
          SearchIndexEntityType.USER,
          indexOp,
          m_userService.getGuestUser(site.getId()).getId());
    }

    // Returns a view built from the entity after all changes.
    return Site.getISite(entity);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public ISite updateSiteSettingsForSiteAdmin(final IAuthenticatedUser user,
      final int siteId,
      final SiteAdminSiteParams siteAdminParams)
  {
    // A site admin may change only their own site, and a system admin any site. The entity is
    // loaded uncached so the update applies to the persisted row.
    verifyUserIsAdminOfSite(user, siteId);
    final com.elverel.domain.site.entity.Site entity =
        getSiteOrThrowSiteNotFound(siteId);

    // The snapshot holds pre-update values. The sanitizer and validator compare against it, and
    // observers receive it later as the old site.
    final UnmodifiableSite oldSite = new UnmodifiableSite(entity);
    final ISite oldISite = Site.getISite(oldSite);
    // Sanitized against the snapshot and its current cataloging state, so validation and
    // persistence both see the cleaned params.
    final SiteAdminSiteParams sanitizedSiteAdminParams =
        m_siteSettingsHelper.sanitizeSiteAdminParams(
            siteAdminParams,
            oldSite,
            oldSite.isCatalogingEnabled());
    // Rejected params throw here, before the eviction callback is registered or anything is
    // changed.
    m_siteParamsValidator.validateSiteAdminSiteParameters(
        user,
        sanitizedSiteAdminParams,
        oldISite);

    return setSiteSettingsForSiteAdminTransactional(
        entity,
        user,
        oldSite,
        sanitizedSiteAdminParams);
  }

  /**
   * Persists changes to db
   *
   * @param siteAdminParams New values
   */
  private ISite setSiteSettingsForSiteAdminTransactional(
      final com.elverel.domain.site.entity.Site entity,
      final IAuthenticatedUser user,
      final UnmodifiableSite oldSite,
      final SiteAdminSiteParams siteAdminParams)
  {
    // Evicting entity from the cache in case the name or something else has changed
    // in the db
    TransactionSynchronizationManager
        .registerSynchronization(new TransactionSynchronization()
        {
          @Override
          public void afterCommit()
          {
            m_sitesCache.evict(entity);
          }
        });

    // Runs inside the transaction of updateSiteSettingsForSiteAdmin, which the eviction
    // registration above needs. This view is built before setSiteAdminSettings and is what the
    // audit entry receives.
    final ISite site = Site.getISite(entity);

    m_siteSettingsHelper.setSiteAdminSettings(
        entity,
        siteAdminParams,
        false,
        user);

    // Compares the snapshot taken by the caller with a fresh snapshot of the changed entity;
    // delivery waits for commit.
    notifySiteUpdated(
        user,
        Site.getISite(oldSite),
        Site.getISite(new UnmodifiableSite(entity)));

    m_auditService.auditUpdateSite(user.getUserId(), site);

    return Site.getISite(entity);
  }

  /**
   * Builds settings straight from a given entity with no lookup; the id-based overload below
   * reaches it after loading the site through the cache.
   */
  @VisibleForTesting
  public ISiteSettings getSiteSettings(final com.elverel.domain.site.entity.Site siteEntity)
  {
    return SiteSettings.fromEntity(siteEntity);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ISiteSettings getSiteSettings(final int siteId)
  {
    // Cached read with no permission check; a missing site throws SiteNotFoundException.
    final com.elverel.domain.site.entity.Site siteEntity =
        getSiteOrThrowSiteNotFoundCached(siteId);
    return getSiteSettings(siteEntity);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public void updateSiteDefaultStartPageSystemAdmin(final IAuthenticatedUser user,
      final String startPage,
      final int siteId)
  {
    // System-admin entry point that may target any site id.
    verifyUserIsSystemAdmin(user);
    updateSiteDefaultStartPageInternal(user, startPage, siteId);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public void updateSiteDefaultStartPage(final IAuthenticatedUser user,
      final String startPage)
  {
    // The site comes from the caller's own session, so the admin check can only pass for a system
    // admin or that site's admin.
    final int siteId = user.getSiteId();
    verifyUserIsAdminOfSite(user, siteId);
    updateSiteDefaultStartPageInternal(user, startPage, siteId);
  }

  private void updateSiteDefaultStartPageInternal(final IAuthenticatedUser user,
      final String startPage,
      final int siteId)
  {
    // Loaded uncached so the setter changes the persisted entity. Eviction is registered before
    // validation, but a rejected value rolls the transaction back and the after-commit eviction
    // never runs.
    final com.elverel.domain.site.entity.Site site =
        getSiteOrThrowSiteNotFound(siteId);

    // Evicting entity from the cache in case the name or something else has changed
    // in the db
    evictSiteAfterCommit(site);

    // Null or empty is accepted and clears the start page. Any other value must pass
    // WebSecurityUtils.isValidRelativeURL or the request fails with INVALID_START_PAGE.
    if (!Strings.isNullOrEmpty(startPage) && !WebSecurityUtils.isValidRelativeURL(startPage))
    {
      throw new InvalidParameterException(
          CommonErrorCode.INVALID_START_PAGE,
          "Invalid url for site start page: " + startPage);
    }

    // Changes the managed entity inside the transaction; the audit entry below receives a view
    // built after the change.
    site.setStartPageUri(startPage);
    final ISite iSite = Site.getISite(site);
    m_auditService.auditUpdateSite(user.getUserId(), iSite);
  }

  @Trace
  public boolean isEditingFlowsEnabled(final IAuthenticatedUser user, final int siteId)
  {
    // Single-site wrapper over the batch method. When server-wide flow editing is off, the batch
    // returns false for the id without loading the site, so no not-found error is raised in that
    // case.
    final boolean canEdit = getSiteValueOrThrowSiteNotFound(
        isEditingFlowsEnabledOnSites(user, Collections.singletonList(siteId)), siteId);
    LOGGER.debug(
        "Editing flows is [{}] on site {}.",
        canEdit ? "enabled" : "disabled",
        siteId);
    return canEdit;
  }

  @Trace
  public Map<Integer, Boolean> isEditingFlowsEnabledOnSites(final IAuthenticatedUser user,
      final List<Integer> siteIds)
  {
    // Flow editing is off everywhere when the server does not enable it
    if (!m_flowService.isMaestroFlowEditingV1Enabled())
    {
      // Short-circuits before any permission check and returns false for every requested id,
      // including ids with no site. Collectors.toMap throws IllegalStateException if the same id
      // is listed twice.
      return siteIds.stream().collect(
          Collectors.toMap(Function.identity(), id -> false));
    }

    verifyUserIsSystemAdminOrBelongsToSites(user, siteIds);

    // A site counts as enabled only if per-site flow editing is on for its id and its web editing
    // flag is set; ids not found are left out of the map.
    return m_siteDao.findByIds(siteIds).stream()
        .collect(Collectors.toMap(
            com.elverel.domain.site.entity.Site::getId,
            site -> m_flowService.isMaestroFlowEditingV1Enabled(site.getId())
                && site.getWebEditingEnabled()));
  }

  @Trace
  public boolean isSchedulingFlowsEnabled(final IAuthenticatedUser user, final int siteId)
  {
    // Missing sites throw here because the batch method always queries the DAO and leaves them
    // out.
    final boolean canSchedule = getSiteValueOrThrowSiteNotFound(
        isSchedulingFlowsEnabledOnSites(user, Collections.singletonList(siteId)), siteId);
    LOGGER.debug(
        "Scheduling flows is [{}] on site {}.",
        canSchedule ? "enabled" : "disabled",
        siteId);
    return canSchedule;
  }

  /**
   * Server-level check: both the admin service's linked-task scheduling switch and its flows
   * switch must be on.
   */
  private boolean isLinkedTaskSchedulingEnabledForServer()
  {
    final boolean isLinkedTasksEnabledOnServer =
        m_adminService.isLinkedTaskSchedulingEnabledOnServer();
    final boolean isDataMgmtLicenseEnabled =
        m_adminService.isFlowsEnabledOnServer();
    LOGGER.debug(
        "LinkedTaskSchedulingEnabled server setting: [{}] feature flag: [{}] Data Management: [{}] for site luid {}",
        isLinkedTasksEnabledOnServer,
        isDataMgmtLicenseEnabled);
    return (isLinkedTasksEnabledOnServer
        && isDataMgmtLicenseEnabled);
  }

  @Override
  @Trace
  public boolean isLinkedTaskRunNowEnabled(final IAuthenticatedUser user)
  {
    // Checks run in order: the per-site feature flag by luid, then the run-now gate, then the
    // admin shortcut, then server and site settings. A failing earlier step returns false even for
    // admins.
    final int siteId = user.getSiteId();
    final com.elverel.domain.site.entity.Site site =
        getSiteOrThrowSiteNotFoundCached(siteId);

    if (!m_featureFlagService.isEnabledForSite(
        "LinkedTaskSchedulingEnabled",
        site.getLuid()))
    {
      LOGGER.info(
          "LinkedTaskSchedulingEnabled feature flag OFF for site {}, returning false for isLinkedTaskRunNowEnabled",
          site.getLuid());
      return false;
    }
    // If run now is blocked for this site, linked-task run now is blocked too, whatever the
    // caller's role.
    if (!isRunNowEnabledOnSite(user))
    {
      return false;
    }
    // System admins and online site admins are always allowed
    final boolean isOnline = m_app.getBool("saas.enabled");
    // Example: on an online deployment, a site admin gets true here without the server or site
    // linked-task setting being read.
    if (user.isSystemAdmin() || (isOnline && user.isSiteAdmin()))
    {
      return true;
    }

    // Otherwise both the server and the site setting must allow it
    return m_adminService.isLinkedTaskSchedulingEnabledOnServer()
        && site.isLinkedTaskRunNowEnabled();
  }

  /**
   * Checks if this site is allowed to use Linked Task schedules from site and server settings
   */
  @Override
  @Trace
  public boolean isLinkedTaskSchedulingEnabled(final int siteId)
  {
    // No caller check; any code holding a site id can ask. The site is read through the cache.
    final com.elverel.domain.site.entity.Site site =
        getSiteOrThrowSiteNotFoundCached(siteId);

    if (!m_featureFlagService.isEnabledForSite(
        "LinkedTaskSchedulingEnabled",
        site.getLuid()))
    {
      LOGGER.info(
          "LinkedTaskSchedulingEnabled feature flag OFF for site {}, returning false for isLinkedTaskSchedulingEnabled",
          site.getLuid());
      return false;
    }

    // The server check runs first and short-circuits, so the site column is only read when the
    // server allows linked tasks.
    return this.isLinkedTaskSchedulingEnabledForServer()
        && site.isLinkedTaskSchedulingEnabled();
  }

  @Override
  @Trace
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public void setLinkedTaskSchedulingEnabled(final IAuthenticatedUser user,
      final List<Integer> siteIds,
      final boolean value)
  {
    // The flag is checked globally with a null context, before the argument and permission checks.
    // While it is off, the call returns silently even for an empty list or a non-admin caller.
    if (!m_featureFlagService.isEnabled(
        "LinkedTaskSchedulingEnabled",
        null))
    {
      LOGGER.info(
          "LinkedTaskSchedulingEnabled feature flag OFF, not changing site setting for site ids {}",
          siteIds);
      return;
    }

    checkSiteIdsNotEmpty(siteIds);
    verifyUserIsSystemAdmin(user);

    LOGGER.debug(
        "Setting linked task scheduling enabled to {} for site ids {}",
        value,
        siteIds);
    // Bulk DAO update that bypasses loaded entities, so the whole cache is evicted right away
    // rather than after commit.
    m_siteDao.setLinkedTaskSchedulingEnabledOnSites(siteIds, value);
    m_sitesCache.evictAll();
  }

  @Override
  @Trace
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public void setLinkedTaskRunNowEnabled(final IAuthenticatedUser user,
      final List<Integer> siteIds,
      final boolean value)
  {
    if (!m_featureFlagService.isEnabled(
        "LinkedTaskSchedulingEnabled",
        null))
    {
      LOGGER.info(
          "LinkedTaskSchedulingEnabled feature flag OFF, not changing site setting for site ids {}",
          siteIds);
      return;
    }

    checkSiteIdsNotEmpty(siteIds);
    verifyUserIsSystemAdmin(user);

    LOGGER.debug(
        "Setting linked task run now enabled to {} for site ids {}",
        value,
        siteIds);
    // Same bulk pattern as scheduling: DAO update for all ids, then the whole cache is evicted.
    m_siteDao.setLinkedTaskRunNowEnabledOnSites(siteIds, value);
    m_sitesCache.evictAll();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public void setFlowParametersEnabled(final IAuthenticatedUser user,
      final List<Integer> siteIds,
      final boolean value)
  {
    // The global flow-parameters flag gates the write before the argument and permission checks.
    if (!m_featureFlagService.isEnabled("FlowParametersEnabled", null))
    {
      LOGGER.info(
          "FlowParametersEnabled feature flag OFF, not changing site setting for site ids {}",
          siteIds);
      return;
    }

    checkSiteIdsNotEmpty(siteIds);
    verifyUserIsSystemAdmin(user);

    LOGGER.debug(
        "Setting flow parameters enabled to {} for site ids {}",
        value,
        siteIds);
    // Bulk update followed by a full cache eviction, since any of the sites may be cached.
    m_siteDao.setFlowParametersEnabledOnSites(siteIds, value);
    m_sitesCache.evictAll();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public void setFlowParametersAnyTypeEnabled(final IAuthenticatedUser user,
      final List<Integer> siteIds,
      final boolean value)
  {
    // Shares the flow-parameters flag with setFlowParametersEnabled; no separate flag gates the
    // any-type setting.
    if (!m_featureFlagService.isEnabled("FlowParametersEnabled", null))
    {
      LOGGER.info(
          "FlowParametersEnabled feature flag OFF, not changing site setting for site ids {}",
          siteIds);
      return;
    }

    checkSiteIdsNotEmpty(siteIds);
    verifyUserIsSystemAdmin(user);

    LOGGER.debug(
        "Setting flow parameters enabled to {} for site ids {}",
        value,
        siteIds);
    // Writes the any-type column, then evicts the whole cache.
    m_siteDao.setFlowParametersAnyTypeEnabledOnSites(siteIds, value);
    m_sitesCache.evictAll();
  }

  /**
   * Checks whether flow parameters are enabled in the server settings
   */
  private boolean isFlowParametersEnabledForServer()
  {
    // Reads the admin service's switch on each call; debug logging records the value.
    final boolean isFlowParametersEnabledOnServer =
        m_adminService.isFlowParametersEnabledOnServer();
    LOGGER.debug(
        "FLowParametersEnabled Server Setting: [{}]",
        isFlowParametersEnabledOnServer);
    return isFlowParametersEnabledOnServer;
  }

  /**
   * Checks whether flow parameters of any type are enabled in the server settings
   */
  private boolean isFlowParametersAnyTypeEnabledForServer()
  {
    final boolean isFlowParametersEnabledOnServer =
        m_adminService.isFlowParametersAnyTypeEnabledOnServer();
    LOGGER.debug(
        "FLowParametersEnabledAnyType Server Setting: [{}]",
        isFlowParametersEnabledOnServer);
    return isFlowParametersEnabledOnServer;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isFlowParametersEnabledForUser(final IAuthenticatedUser user)
  {
    // The flag is checked by the caller's site luid before the cache lookup, so with the flag off
    // a missing site returns false instead of throwing.
    if (!m_featureFlagService.isEnabledForSite(
        "FlowParametersEnabled",
        user.getSiteLuid()))
    {
      return false;
    }

    final com.elverel.domain.site.entity.Site site =
        getSiteOrThrowSiteNotFoundCached(user.getSiteId());

    // The && short-circuits: the server setting is read only when the site's flag is on.
    return site.isFlowParametersEnabled() && isFlowParametersEnabledForServer();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isFlowParametersAnyTypeEnabledForUser(final IAuthenticatedUser user)
  {
    if (!m_featureFlagService.isEnabledForSite(
        "FlowParametersEnabled",
        user.getSiteLuid()))
    {
      return false;
    }

    final com.elverel.domain.site.entity.Site site =
        getSiteOrThrowSiteNotFoundCached(user.getSiteId());

    // Same shape as the plain check, but both the site column and the server switch are the
    // any-type variants.
    return site.isFlowParametersAnyTypeEnabled() && isFlowParametersAnyTypeEnabledForServer();
  }

  /**
   * Checks if flow output subscriptions are enabled on the site
   */
  @Override
  @Trace
  public boolean isFlowOutputSubscriptionsEnabled(final int siteId)
  {
    // This check and its two sibling subscription checks load the site uncached and have no caller
    // check; a missing site throws before the flag is consulted.
    final com.elverel.domain.site.entity.Site site =
        getSiteOrThrowSiteNotFound(siteId);

    if (!m_featureFlagService.isEnabledForSite(
        "FlowOutputSubscriptionsV1Enabled",
        site.getLuid()))
    {
      LOGGER.info(
          "FlowOutputSubscriptionsV1Enabled feature flag OFF for site {}, returning false for isFlowOutputSubscriptionsEnabled",
          site.getLuid());
      return false;
    }

    return site.isFlowOutputSubscriptionsEnabled();
  }

  /**
   * Checks if flow output subscriptions - data as attachment are enabled on the site
   */
  @Override
  @Trace
  public boolean isFlowOutputSubscriptionsDataAsEmailAttachmentEnabled(final int siteId)
  {
    final com.elverel.domain.site.entity.Site site =
        getSiteOrThrowSiteNotFound(siteId);

    if (!m_featureFlagService.isEnabledForSite(
        "FlowOutputSubscriptionsV1Enabled",
        site.getLuid()))
    {
      LOGGER.info(
          "FlowOutputSubscriptionsV1Enabled feature flag OFF for site {}, returning false for isFlowOutputSubscriptionsDataAsEmailAttachmentEnabled",
          site.getLuid());
      return false;
    }

    // Returns the site's column only when the per-site flag is on.
    return site.isFlowOutputSubscriptionsDataAsEmailAttachmentEnabled();
  }

  /**
   * Checks if flow output subscriptions - data in body are enabled on the site
   */
  @Override
  @Trace
  public boolean isFlowOutputSubscriptionsDataInEmailBodyEnabled(final int siteId)
  {
    final com.elverel.domain.site.entity.Site site =
        getSiteOrThrowSiteNotFound(siteId);

    if (!m_featureFlagService.isEnabledForSite(
        "FlowOutputSubscriptionsV1Enabled",
        site.getLuid()))
    {
      LOGGER.info(
          "FlowOutputSubscriptionsV1Enabled feature flag OFF for site {}, returning false for isFlowOutputSubscriptionsDataInEmailBodyEnabled",
          site.getLuid());
      return false;
    }

    // Same gate as the other subscription checks, then the in-body column.
    return site.isFlowOutputSubscriptionsDataInEmailBodyEnabled();
  }

  /**
   * Checks if send subscription email is enabled for the site
   */
  @Override
  @Trace
  public boolean isDqwSubscriptionsEnabled(
      final IAuthenticatedUser user,
      final int siteId)
  {
    // Loaded uncached; a missing site throws before the flag is checked.
    final com.elverel.domain.site.entity.Site site =
        getSiteOrThrowSiteNotFound(siteId);

    if (!m_featureFlagService.isEnabledForSite(
        "DQWSubscriptionEmails",
        site.getLuid()))
    {
      LOGGER.info(
          "DQWSubscriptionEmails feature flag is off for site {}, returning false for isDqwSubscriptionsEnabled",
          site.getLuid());
      return false;
    }

    // isCatalogingEnabled runs the membership check, so a caller who is not a member of the site
    // gets PermissionDeniedException here. It short-circuits, so the site's DQW column is only
    // read when cataloging is on.
    return isCatalogingEnabled(user, siteId) && site.isDqwSubscriptionsEnabled();
  }

  /**
   * Checks if flow scheduling is allowed on the given sites from the server license and
   * the site settings
   */
  @Override
  @Trace
  public Map<Integer, Boolean> isSchedulingFlowsEnabledOnSites(final IAuthenticatedUser user,
      final List<Integer> siteIds)
  {
    checkSiteIdsNotEmpty(siteIds);
    verifyUserIsSystemAdminOrBelongsToSites(user, siteIds);

    final List<com.elverel.domain.site.entity.Site> sites =
        m_siteDao.findByIds(siteIds);

    // Read once and applied to every site in the batch.
    final boolean dataMgmtLicenseEnabled =
        m_adminService.isFlowsEnabledOnServer();
    LOGGER.debug(
        "Data Management license is [{}] on server.",
        dataMgmtLicenseEnabled ? "enabled" : "disabled");

    // A site is enabled only if the server license switch and its own flows column are both on;
    // ids not found are left out.
    return sites.stream()
        .collect(Collectors.toMap(
            com.elverel.domain.site.entity.Site::getId,
            site -> dataMgmtLicenseEnabled && site.isFlowsEnabled()));
  }

  /**
   * Checks if Einstein in flow is enabled for the site
   */
  @Override
  @Trace
  public boolean isEinsteinInFlowEnabled(final int siteId)
  {
    // Cached read with no caller check; missing sites throw SiteNotFoundException.
    final com.elverel.domain.site.entity.Site site =
        getSiteOrThrowSiteNotFoundCached(siteId);
    return site.isEinsteinInFlowEnabled();
  }

  /**
   * Check if flows are enabled on the given site. If maestro flow editing v1 is enabled,
   * returns true. If not, calls isSchedulingFlowsEnabledOnSites, which returns true if the
   * data management license is on and flows are enabled for the site.
   *
   * @return true if flows are enabled on the site, false otherwise
   */
  @Override
  @Trace
  public boolean isFlowsEnabled(final IAuthenticatedUser user, final int siteId)
  {
    // A missing site throws only on the non-shortcut path; on the shortcut path every requested id
    // is mapped to true.
    return getSiteValueOrThrowSiteNotFound(
        isFlowsEnabled(user, Collections.singletonList(siteId)), siteId);
  }

  /**
   * Check if flows are enabled on the given sites. If maestro flow editing v1 is enabled,
   * returns true. If not, calls isSchedulingFlowsEnabledOnSites, which returns true if the
   * data management license is on and flows are enabled for the site.
   *
   * @return true if flows are enabled on the site, false otherwise
   */
  @Override
  @Trace
  public Map<Integer, Boolean> isFlowsEnabled(final IAuthenticatedUser user,
      final List<Integer> siteIds)
  {
    // Unlike the flow-editing batch, argument and permission checks run before the shortcut, so an
    // empty list or a non-member is rejected even when flows are on everywhere.
    checkSiteIdsNotEmpty(siteIds);
    verifyUserIsSystemAdminOrBelongsToSites(user, siteIds);

    // If maestro flows v1 is enabled, the site setting does not matter, all sites have
    // flows enabled.
    if (m_flowService.isMaestroFlowEditingV1Enabled())
    {
      // Every requested id maps to true without loading sites, even ids with no site. Duplicate
      // ids make Collectors.toMap throw IllegalStateException.
      return siteIds.stream().collect(
          Collectors.toMap(Function.identity(), id -> true));
    }

    // Delegation repeats the empty-list and membership checks, then applies the license and site
    // rule.
    return isSchedulingFlowsEnabledOnSites(user, siteIds);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public void setFlowsEnabled(final IAuthenticatedUser user,
      final List<Integer> siteIds,
      final boolean setEnabled)
  {
    checkSiteIdsNotEmpty(siteIds);
    verifyUserIsSystemAdmin(user);

    // No feature flag gates this bulk write; the DAO update is followed by a full cache eviction.
    m_siteDao.setFlowsEnabledOnSites(siteIds, setEnabled);
    m_sitesCache.evictAll();
  }

  /**
   * Check if personal space is enabled on the given site.
   */
  @Override
  public boolean isPersonalSpaceEnabled(final IAuthenticatedUser user)
  {
    // the personal space feature is not active for the site
    if (!m_featureActivationService.isFeatureActive(
        "PersonalSpace",
        user.getSiteId()))
    {
      // With the feature inactive, false is returned before any site lookup, so a missing site
      // does not throw.
      return false;
    }

    // Same cached lookup and exception as getSiteOrThrowSiteNotFoundCached, written inline.
    com.elverel.domain.site.entity.Site site =
        m_sitesCache.findById(user.getSiteId()).orElseThrow(() -> new SiteNotFoundException(
            "Site with id " + user.getSiteId() + " could not be found."));

    LOGGER.debug(
        "Personal space is [{}] on site {}.",
        site.isPersonalSpaceEnabled() ? "enabled" : "disabled",
        site.getId());

    return site.isPersonalSpaceEnabled();
  }

  /**
   * Returns the Personal space storage quota.
   *
   * @param user User will indicate the site and its authorization to get the quota.
   * @return the quota value for personal space, or null if the feature is not active.
   */
  @Override
  public Long getPersonalSpaceStorageQuota(final IAuthenticatedUser user)
  {
    // the personal space feature is not active for the site
    if (!m_featureActivationService.isFeatureActive(
        "PersonalSpace",
        user.getSiteId()))
    {
      // Null, not zero, marks an inactive feature. When it is active, the site's quota is returned
      // whatever its personal-space flag; the batch version below also requires that flag.
      return null;
    }
    com.elverel.domain.site.entity.Site site =
        getSiteOrThrowSiteNotFoundCached(user.getSiteId());
    return site.getPersonalSpaceStorageQuota();
  }

  /**
   * Check if personal space is enabled on the list of site ids passed in.
   */
  @Override
  public Map<Integer, Boolean> isPersonalSpaceEnabled(
      final IAuthenticatedUser user,
      final List<Integer> siteIds)
  {
    // No empty-list check here: an empty list passes the membership loop and yields an empty map.
    // Each site's feature activation is checked by its own id.
    verifyUserIsSystemAdminOrBelongsToSites(user, siteIds);
    final List<com.elverel.domain.site.entity.Site> sites =
        m_siteDao.findByIds(siteIds);
    return sites.stream()
        .collect(Collectors.toMap(s -> s.getId(), s -> {
          return m_featureActivationService.isFeatureActive(
              "PersonalSpace",
              s.getId().intValue()) && s.isPersonalSpaceEnabled();
        }));
  }

  /**
   * Returns the Personal space storage quota for a list of sites.
   *
   * @param user User will indicate the site and its authorization to get the quota.
   * @param siteIds The list of sites for the authenticated user.
   * @return A map containing site and quota value; the value is null where personal
   * space is not available.
   */
  @Override
  public Map<Integer, Long> getPersonalSpaceStorageQuotas(final IAuthenticatedUser user,
      final List<Integer> siteIds)
  {
    verifyUserIsSystemAdminOrBelongsToSites(user, siteIds);

    final List<com.elverel.domain.site.entity.Site> sites =
        m_siteDao.findByIds(siteIds);

    // Built by hand because quotas can be null, and Collectors.toMap throws NullPointerException
    // for null values. A site gets its quota only when the feature is active for it and its
    // personal-space flag is on; otherwise it gets null. Missing ids get no entry.
    Map<Integer, Long> storageQuotas = new HashMap<>();
    for (com.elverel.domain.site.entity.Site s : sites)
    {
      Long storageQuota = null;
      if (m_featureActivationService.isFeatureActive(
          "PersonalSpace",
          s.getId().intValue()) && s.isPersonalSpaceEnabled())
      {
        storageQuota = s.getPersonalSpaceStorageQuota();
      }
      storageQuotas.put(s.getId(), storageQuota);
    }
    return storageQuotas;
  }

  @Override
  public boolean isPublicCollectionsEnabled(final IAuthenticatedUser user)
  {
    // Uses the caller's own site id; no further permission check.
    return isPublicCollectionsEnabledOnSite(user.getSiteId());
  }

  @Override
  public boolean isPublicCollectionsEnabledOnSite(final int siteId)
  {
    // Both the application-config deploy flag and the site's feature activation must be on before
    // the site is loaded, so a missing site with either off returns false.
    if (!FeatureFlags.isFeatureFlagSet(m_app, "DeployCollections")
        || !m_featureActivationService.isFeatureActive(
            "EnableCollectionFeatures",
            siteId))
    {
      return false;
    }

    final com.elverel.domain.site.entity.Site site =
        getSiteOrThrowSiteNotFoundCached(siteId);

    // When collections permissions are active, the site's public-collections column is ignored and
    // full user visibility alone decides. Example: FULL visibility with the column off gives true
    // here but false in the other branch.
    if (m_featureActivationService.isFeatureActive(
        "CollectionsPermissions",
        siteId))
    {
      return site.getUserVisibility() == UserVisibility.FULL;
    } else
    {
      return site.getUserVisibility() == UserVisibility.FULL
          && site.isPublicCollectionsEnabled();
    }
  }

  @Override
  public boolean isNamedSharingEnabled(final IAuthenticatedUser user)
  {
    // With the application flag off, false is returned before any site lookup.
    if (!FeatureFlags.isFeatureFlagSet(m_app, NAMED_SHARING_FEATURE_FLAG))
    {
      return false;
    }

    final com.elverel.domain.site.entity.Site site =
        getSiteOrThrowSiteNotFoundCached(user.getSiteId());

    return site.isNamedSharingEnabled();
  }
  
  @Override
  public Map<Integer, Boolean> isNamedSharingEnabled(final IAuthenticatedUser user,
      final List<Integer> siteIds)
  {

    // With the flag off, every requested id maps to false without a permission check or DAO query.
    if (!FeatureFlags.isFeatureFlagSet(m_app, NAMED_SHARING_FEATURE_FLAG))
      {
        return siteIds.stream()
            .collect(Collectors.toMap(siteId -> siteId, siteId -> false));
      }
    
    verifyUserIsSystemAdminOrBelongsToSites(user, siteIds);

    final List<com.elverel.domain.site.entity.Site> sites =
        m_siteDao.findByIds(siteIds);

    // Ids not found are left out of the map.
    return sites.stream().collect(Collectors.toMap(s -> s.getId(),
        s -> s.isNamedSharingEnabled()));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public int enableCatalogingOnAllSites(final IAuthenticatedUser user)
  {
    // Only a service process user passes; system admins are rejected here too.
    if (!user.isServiceProcessUser())
    {
      throw new PermissionDeniedException(
          CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
          "Only a service process user may enable cataloging on all sites.");
    }

    // Ensure that caches are refreshed.
    m_sitesCache.evictAll();

    // Bulk update across every site; the count the DAO returns is passed back unchanged.
    return m_siteDao.setCatalogingEnabledForAllSites();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @Trace
  public boolean isCatalogingEnabled(final IAuthenticatedUser user, final int siteId)
  {
    // getOrDefault turns a missing site into false instead of throwing, unlike the flow wrappers.
    return
        isCatalogingEnabled(user, Collections.singletonList(siteId)).getOrDefault(siteId,
            false);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @Trace
  public Map<Integer, Boolean> isCatalogingEnabled(final IAuthenticatedUser user,
      final List<Integer> siteIds)
  {
    checkSiteIdsNotEmpty(siteIds);
    verifyUserIsSystemAdminOrBelongsToSites(user, siteIds);

    // The server switch is read once and combined with each site's own cataloging column.
    final boolean isCatalogingEnabledOnServer =
        m_adminService.isCatalogingEnabledOnServer();
    return m_siteDao.findByIds(siteIds).stream()
        .collect(Collectors.toMap(
            com.elverel.domain.site.entity.Site::getId,
            site -> isCatalogingEnabledOnServer && site.isCatalogingEnabled()));
  }

  @Override
  public boolean canAllUsersSeeOtherUsers(final IAuthenticatedUser user)
  {
    // True only for FULL. With the visibility feature off, getUserVisibility reports FULL, so
    // everyone can see other users.
    return getUserVisibility(user) == UserVisibility.FULL;
  }

  @Override
  @Trace
  public UserVisibility getUserVisibility(final IAuthenticatedUser user)
  {
    // Feature off means FULL for every site, and the site is not loaded.
    if (!isUserVisibilityFFEnabled())
    {
      return UserVisibility.FULL;
    }

    final com.elverel.domain.site.entity.Site site =
        getSiteOrThrowSiteNotFoundCached(user.getSiteId());

    return site.getUserVisibility();
  }

  @Override
  @Trace
  public boolean usersHaveAccessToSharedCustomViews(final IAuthenticatedUser user)
  {
    // Maps FULL to true and LIMITED to false; any other enum constant throws
    // IllegalArgumentException.
    switch (getUserVisibility(user))
    {
      case FULL:
        return true;
      case LIMITED:
        return false;
      default:
        throw new IllegalArgumentException("not implemented");
    }
  }

  @Override
  @Trace
  public UserVisibility getUserVisibility(final IAuthenticatedUser user,
      final Integer siteId)
  {
    // Map.get returns null for a missing site rather than throwing.
    return getUserVisibility(user, Collections.singletonList(siteId)).get(siteId);
  }

  @Override
  @Trace
  public Map<Integer, UserVisibility> getUserVisibility(final IAuthenticatedUser user,
      final List<Integer> siteIds)
  {
    checkSiteIdsNotEmpty(siteIds);
    verifyUserIsSystemAdminOrBelongsToSites(user, siteIds);
    final boolean isUserVisibilityFFEnabled = isUserVisibilityFFEnabled();

    final List<com.elverel.domain.site.entity.Site> sites =
        m_siteDao.findByIds(siteIds);

    // The merge function keeps the later value, so duplicate ids from the DAO do not throw. The
    // config flag read once above decides for all sites: off means FULL everywhere.
    return sites.stream().collect(Collectors.toMap(
        com.elverel.domain.site.entity.Site::getId,
        site -> isUserVisibilityFFEnabled ? site.getUserVisibility()
            : UserVisibility.FULL,
        (a, b) -> b));
  }

  /**
   * getBool yields a Boolean that may be null when the key is absent; null counts as off.
   */
  private boolean isUserVisibilityFFEnabled()
  {
    // Controlled by a runtime config key
    final Boolean userVisibilityFFEnabled =
        m_app.getBool("features.UserVisibility");

    return userVisibilityFFEnabled != null
        && userVisibilityFFEnabled;
  }

  @Override
  @Trace
  public AskDataMode getAskDataMode(final int siteId)
  {
    final com.elverel.domain.site.entity.Site site =
        getSiteOrThrowSiteNotFoundCached(siteId);
    // Cached read with no caller check; a missing site throws SiteNotFoundException.
    return site.getAskDataMode();
  }

  @Override
  @Trace
  public Map<Integer, AskDataMode> getAskDataMode(final IAuthenticatedUser user,
      final List<Integer> siteIds)
  {
    checkSiteIdsNotEmpty(siteIds);
    verifyUserIsSystemAdminOrBelongsToSites(user, siteIds);

    final List<com.elverel.domain.site.entity.Site> sites =
        m_siteDao.findByIds(siteIds);

    // Same merge rule as the visibility batch: on a duplicate key the later value wins.
    return sites.stream().collect(Collectors.toMap(
        com.elverel.domain.site.entity.Site::getId,
        site -> site.getAskDataMode(),
        (a, b) -> b));
  }

  /**
   * Same null-as-off handling as the visibility key, for the request-access key.
   */
  private boolean isRequestAccessFFEnabled()
  {
    // Controlled by a runtime config key
    final Boolean requestAccessFFEnabled =
        m_app.getBool("features.RequestAccess");

    return requestAccessFFEnabled != null
        && requestAccessFFEnabled;
  }

  @Override
  public boolean isRequestAccessEnabled(final IAuthenticatedUser user)
  {
    if (!isRequestAccessFFEnabled())
    {
      return false;
    }

    final int siteId = user.getSiteId();
    final com.elverel.domain.site.entity.Site site =
        getSiteOrThrowSiteNotFoundCached(siteId);
    final RequestAccess requestAccessSetting = site.getRequestAccess();

    // Only ON counts as enabled; every other setting value gives false.
    if (requestAccessSetting == RequestAccess.ON)
      return true;
    return false;
  }

  @Override
  public Map<Integer, Boolean>
      isRequestAccessEnabled(final IAuthenticatedUser user, final List<Integer> siteIds)
  {
    checkSiteIdsNotEmpty(siteIds);
    verifyUserIsSystemAdminOrBelongsToSites(user, siteIds);

    final List<com.elverel.domain.site.entity.Site> sites =
        m_siteDao.findByIds(siteIds);

    // The config flag is read once; with it off, every found site maps to false.
    final boolean isRequestAccessEnabled = isRequestAccessFFEnabled();

    return sites.stream().collect(Collectors.toMap(
        com.elverel.domain.site.entity.Site::getId,
        site -> isRequestAccessEnabled && site.getRequestAccess() == RequestAccess.ON));
  }

  /**
   * Rules in order: on an online deployment a site blocked by feature activation (looked up by
   * luid) gets false for everyone. If the run-now config key is off, everyone gets true. Then
   * system admins, and site admins when online, get true; anyone else needs both the server and
   * the site setting. Example: on-premise with the key on, an ordinary user with the server on and
   * the site off gets false.
   */
  public boolean isRunNowEnabledOnSite(final IAuthenticatedUser user)
  {
    final int siteId = user.getSiteId();
    final com.elverel.domain.site.entity.Site site = getSiteOrThrowSiteNotFoundCached(siteId);
    final boolean isOnline = m_app.getBool("saas.enabled");
    final boolean isSiteBlocked = m_featureActivationService.isFeatureActive(
        "BlockRunNowForSite",
        site.getLuid());

    if (isOnline && isSiteBlocked)
      return false;

    // With the key off, run now is not restricted at all, so the role and setting checks below are
    // skipped.
    if (!m_app.getBool("features.EnableRunNow"))
      return true;

    // System admins and online site admins are always allowed
    if (user.isSystemAdmin() || (isOnline && user.isSiteAdmin()))
    {
      return true;
    }

    // Otherwise both the server and the site setting must allow it
    return m_adminService.isRunNowEnabledOnServer()
        && site.isRunNowEnabled();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public void setRunNowEnabled(final IAuthenticatedUser user,
      final List<Integer> siteIds,
      final boolean setEnabled)
  {
    checkSiteIdsNotEmpty(siteIds);
    verifyUserIsSystemAdmin(user);

    // No feature flag gates this bulk write; it is followed by a full cache eviction.
    m_siteDao.setRunNowEnabledOnSites(siteIds, setEnabled);
    m_sitesCache.evictAll();
  }

  /**
   * Sets refresh self service schedules flag to true/false for a given site
   */
  @Override
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public void setSelfServiceScheduleForRefresh(final IAuthenticatedUser user,
      final int siteId,
      final boolean isEnabled)
  {
    // Writes are for system admins only. A missing site or an unchanged value is logged at debug
    // and the call returns without writing.
    verifyUserIsSystemAdmin(user);

    final com.elverel.domain.site.entity.Site site =
        getSiteWithNoThrow(siteId);

    if (site == null)
    {
      LOGGER.debug(String.format(
          "Skipping the update of self_service_schedules_enabled value for siteId=[%d]. Site not found.",
          siteId));
      return;
    }

    // An unchanged value returns here, before the cache is touched.
    if (isEnabled == site.isSelfServiceScheduleForRefreshEnabled())
    {
      LOGGER.debug(String.format(
          "Skipping the update of self_service_schedules_enabled value for siteId=[%d], since it's already %b",
          siteId,
          isEnabled));
      return;
    }

    // Evicting entity from the cache in case the value changed in the db in
    // the database
    m_sitesCache.evict(site);

    // The entity is evicted above before being changed, then merged back through the DAO; the
    // eviction happens at once, not after commit.
    site.setSelfServiceScheduleForRefreshEnabled(isEnabled);
    m_siteDao.merge(site);
  }

  /**
   * Sets flow self service schedules flag to true/false for a given site
   */
  @Override
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public void setSelfServiceScheduleForFlow(final IAuthenticatedUser user,
      final int siteId,
      final boolean isEnabled)
  {
    throw new TableauRuntimeException(
        "Not implemented yet!",
        new ServerStatusInfo(
            new TableauErrorCode(624364944),
            TableauErrorSource.NeedsClassification,
            TableauStatusCode.UNKNOWN));

  }

  /**
   * Sets self service schedules flag to true/false for a given site
   */
  @Override
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public void setSiteSelfServiceSchedulesFlag(final IAuthenticatedUser user,
      final int siteId,
      final boolean isEnabled)
  {
    // Same flow as the refresh flag: admin check, quiet return for a missing site or an unchanged
    // value, then evict, set and merge.
    verifyUserIsSystemAdmin(user);

    final com.elverel.domain.site.entity.Site site =
        getSiteWithNoThrow(siteId);

    if (site == null)
    {
      LOGGER.debug(String.format(
          "Skipping the update of self_service_schedules_enabled value for siteId=[%d]. Site not found.",
          siteId));
      return;
    }

    // A null stored value counts as disabled. Example: null stored and false requested returns
    // early with no write.
    final boolean isSiteSSSEnabled = site.isSelfServiceSchedulesEnabled() == null
        ? false
        : site.isSelfServiceSchedulesEnabled();
    if (isEnabled == isSiteSSSEnabled)
    {
      LOGGER.debug(String.format(
          "Skipping the update of self_service_schedules_enabled value for siteId=[%d], since it's already %b",
          siteId,
          isEnabled));
      return;
    }
    // Evicting entity from the cache in case the value changed in the db in
    // the database
    m_sitesCache.evict(site);

    site.setSelfServiceSchedulesEnabled(isEnabled);
    m_siteDao.merge(site);
  }

  /**
   * Get a list of site ids that has refresh self service schedules flag turned off
   */
  @Override
  public List<Integer> getSiteIdsWithRefreshSSSOff()
  {
    // Direct DAO query with no caller check.
    return m_siteDao.getSiteIdsWithRefreshSSSOff();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isTimeZoneSupported(final String timeZone)
  {
    // Delegates to SiteTimeZoneProvider with no site involved.
    return SiteTimeZoneProvider.isTimeZoneSupported(timeZone);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<TimeZone> getAvailableTimeZones()
  {
    return SiteTimeZoneProvider.getAvailableTimeZones();
  }

  @Override
  public Long getTotalSiteStorageQuotaInBytes(final IAuthenticatedUser user,
      final int siteId)
  {
    // Site admins may read only their own site's quota and system admins any site's; the value
    // comes from the cache.
    this.verifyUserIsAdminOfSite(user, siteId);
    com.elverel.domain.site.entity.Site site =
        getSiteOrThrowSiteNotFoundCached(siteId);
    return site.getStorageQuota();
  }

  @Override
  public boolean isWebExtractionEnabled(final IAuthenticatedUser user, final int siteId)
  {
    // With the application flag off, false is returned before the permission check or site lookup.
    if (!FeatureFlags.isFeatureFlagSet(m_app, "ExtractMoveToTheWeb"))
    {
      return false;
    }
    final List<Integer> siteIds = Collections.singletonList(siteId);
    this.verifyUserIsSystemAdminOrBelongsToSites(user, siteIds);
    // The stored value is numeric: null means enabled, 1 means enabled, and any other number means
    // disabled.
    com.elverel.domain.site.entity.Site site =
        getSiteOrThrowSiteNotFoundCached(siteId);

    // Enabled when the site has no value set.
    return site.isWebExtractionEnabled() == null
        ? true
        : site.isWebExtractionEnabled().intValue() == 1;
  }

  @Override
  public boolean isGuestEnabledOnSite(final int siteId)
  {
    // Read first because both deployment shapes need it.
    final boolean guestEnabledOnServer = m_adminService.isGuestEnabledOnServer();

    if (!m_siteService.isMultiSite())
    {
      // On a single-site deployment the site column is ignored and the server setting alone
      // decides.
      return guestEnabledOnServer;
    }

    final com.elverel.domain.site.entity.Site site =
        getSiteOrThrowSiteNotFoundCached(siteId);

    // On a multi-site deployment guest access needs both the site flag and the server setting; the
    // site is read through the cache.
    if (site.isGuestAccessEnabled())
    {
      return guestEnabledOnServer;
    }

    LOGGER.trace("Guest access is disabled on Server and/or Site.");
    return false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public ISite updateSiteBridgeSettingsForSiteAdmin(final IAuthenticatedUser user,
      final int siteId,
      final boolean isRemoteQueryingEnabled)
  {
    // Only the remote-query flag is changed. The order mirrors the other updates: register
    // eviction, take the snapshot, change the entity, notify after commit, audit.
    verifyUserIsAdminOfSite(user, siteId);
    final com.elverel.domain.site.entity.Site entity =
        getSiteOrThrowSiteNotFound(siteId);

    // Evicting entity from the cache in case the name or something else has changed
    // in the db
    evictSiteAfterCommit(entity);

    // Taken before the setter below, so observers see the old remote-query value as the old site.
    final UnmodifiableSite oldSite = new UnmodifiableSite(entity);
    final ISite site = Site.getISite(entity);

    entity.setAllowLiveQuerySync(isRemoteQueryingEnabled);

    notifySiteUpdated(
        user,
        Site.getISite(oldSite),
        Site.getISite(new UnmodifiableSite(entity)));

    m_auditService.auditUpdateSite(user.getUserId(), site);

    return Site.getISite(entity);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public void setSiteDataAlertsEnabledFlag(IAuthenticatedUser user,
      int siteId,
      boolean isEnabled)
  {
    // A missing site is logged at error level here, unlike the debug-level skips of the schedule
    // flags.
    verifyUserIsSystemAdmin(user);

    final com.elverel.domain.site.entity.Site site =
        getSiteWithNoThrow(siteId);

    if (site == null)
    {
      LOGGER.error(String.format(
          "Skipping the update of data_alerts_enabled value for siteId=[%d]. Site not found.",
          siteId));

      return;
    }

    boolean isDataAlertsEnabled = site.getDataAlertsEnabled();

    // An unchanged value returns before the cache is touched. Otherwise the entity is evicted and
    // its flag set inside the transaction.
    if (isEnabled == isDataAlertsEnabled)
    {
      LOGGER.debug(String.format(
          "Skipping the update of data_alerts_enabled value for siteId=[%d] since it's already %b",
          siteId,
          isEnabled));

      return;
    }

    /*
     * Evicting entity from the cache in case the value changed in the db in the database
     */
    m_sitesCache.evict(site);

    /*
     * Set the value in the database
     */
    site.setDataAlertsEnabled(isEnabled);
  }

  /**
   * {@inheritDoc}
   */
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public void setDerivedPermissionsEnabledOnAllSites(final IAuthenticatedUser user)
  {
    this.verifyUserIsSystemAdmin(user);
    // Bulk update over every site; the count is only logged.
    final int numSitesUpdated = m_siteDao.setDerivedPermissionsEnabledOnAllSites();

    // Ensure that caches are refreshed.
    m_sitesCache.evictAll();

    LOGGER.info("Enabled derived permissions on {} sites", numSitesUpdated);
  }

  @Override
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public void setBackgrounderGovernanceDefaultLimit(final IAuthenticatedUser user,
      final List<Integer> siteIds,
      final boolean isDefault)
  {
    // The global governance flag gates the write before the argument and permission checks, so
    // with it off nothing is validated or changed.
    if (!m_featureFlagService.isEnabled("OnPremiseGovernance", null))
    {
      LOGGER.info(
          "OnPremGovernance feature flag OFF, not changing site setting for site ids {}",
          siteIds);
      return;
    }

    checkSiteIdsNotEmpty(siteIds);
    verifyUserIsSystemAdmin(user);

    LOGGER.debug(
        "Setting BackgrounderGovernanceDefaultLimitEnabled to {} for site ids {}",
        isDefault,
        siteIds);
    // Bulk DAO update for all listed ids, followed by a full cache eviction.
    m_siteDao.setBackgrounderGovernanceDefaultLimitEnabledOnSites(siteIds, isDefault);
    m_sitesCache.evictAll();
  }
}
