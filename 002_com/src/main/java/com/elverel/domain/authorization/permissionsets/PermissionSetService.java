/*
 * Keeps stored permission sets and their links to authorizable items in step with the content they
 * cover, and answers lookups against them. Background jobs walk sites and content in keyset-paged
 * batches: they delete unreferenced and orphaned rows, fill in missing permission set keys, remove
 * duplicate links, and recompute sets per item. Request-time update calls record monitoring
 * attributes and hand the work to the async worker or the throttled updater. Read paths translate
 * caller parameters into DAO queries and recompute anything missing. Most entry points return
 * early or return an empty result when the server feature flag "PermissionSets" is off.
 */
package com.elverel.domain.authorization.permissionsets;

import com.google.common.base.Preconditions;
import com.google.common.collect.SetMultimap;
import com.newrelic.api.agent.Trace;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.featureflag.IFeatureFlagService;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.elverel.domain.asyncjobs.IJobProgressHandler;
import com.elverel.domain.authorization.AuthorizationHelper;
import com.elverel.domain.authorization.IPermission;
import com.elverel.domain.authorization.PermissionSetClass;
import com.elverel.domain.authorization.PermissionSetParams;
import com.elverel.domain.authorization.ResourceCapabilityHelper;
import com.elverel.domain.authorization.permissionsets.entity.AuthorizablePermissionSet;
import com.elverel.domain.authorization.permissionsets.entity.PermissionSet;
import com.elverel.domain.authorization.permissionsets.entity.PermissionSetClassEntity;
import com.elverel.domain.authorization.permissionsets.entity.PermissionSetItem;
import com.elverel.domain.content.AuthorizableType;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IServerContentService;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IGroupService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.frameworks.monitoringshim.Monitoring;
import com.elverel.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * A Spring bean whose fields are set once at construction and hold collaborators, not per-call
 * data; each job or request passes its site, ids and batch sizes as arguments.
 */
@Service
public class PermissionSetService
{
    private Logger m_logger = LoggerFactory.getLogger(PermissionSetService.class);
    private final IAppConfig m_app;
    private final IPermissionSetDao m_permissionSetDao;
    private final IPermissionSetItemDao m_permissionSetItemDao;
    private final IAuthorizablePermissionSetDao m_authorizablePermissionSetDao;
    private final PermissionSetClassHelper m_permissionSetClassHelper;
    private final ResourceCapabilityHelper m_resourceCapabilityHelper;
    private final IGroupService m_groupService;
    private final ISiteService m_siteService;
    private final IServerContentService m_serverContentService;
    private final IPermissionSetUpdater m_permissionSetUpdater;

    private final PermissionSetThrottledUpdater m_permissionSetThrottledUpdater;
    private final PermissionSetWorker m_permissionSetWorker;
    private final ISingleSiteQueryHandler m_singleSiteQueryHandler;
    /**
     * Assigned in the constructor and also marked for field injection; every feature-flag check in
     * the class reads it.
     */
    @Autowired
    private IFeatureFlagService m_featureFlagService;

    @Autowired
    public PermissionSetService(IAppConfig app,
        IPermissionSetDao permissionSetDao,
        IPermissionSetItemDao permissionSetItemDao,
        IAuthorizablePermissionSetDao authorizablePermissionSetDao,
        PermissionSetClassHelper permissionSetClassHelper,
        ResourceCapabilityHelper resourceCapabilityHelper,
        IGroupService groupService,
        ISiteService siteService,
        IServerContentService serverContentService,
        IPermissionSetUpdater permissionSetUpdater,
        PermissionSetThrottledUpdater permissionSetThrottledUpdater,
        PermissionSetWorker permissionSetWorker,
        ISingleSiteQueryHandler singleSiteQueryHandler,
        IFeatureFlagService featureFlagService)
    {
        m_app = app;
        m_permissionSetDao = permissionSetDao;
        m_permissionSetItemDao = permissionSetItemDao;
        m_authorizablePermissionSetDao = authorizablePermissionSetDao;
        m_permissionSetClassHelper = permissionSetClassHelper;
        m_resourceCapabilityHelper = resourceCapabilityHelper;
        m_groupService = groupService;
        m_siteService = siteService;
        m_serverContentService = serverContentService;
        m_permissionSetUpdater = permissionSetUpdater;
        m_permissionSetThrottledUpdater = permissionSetThrottledUpdater;
        m_permissionSetWorker = permissionSetWorker;
        m_singleSiteQueryHandler = singleSiteQueryHandler;
        m_featureFlagService = featureFlagService;
    }

    /**
     * Runs in two phases. It first asks the DAO to stamp a deletion date on unreferenced
     * permission sets, then deletes eligible sets one batch at a time until a batch comes back
     * smaller than the configured size. For example, with a batch size of 500 and 1200 eligible
     * sets, the batches are 500, 500 and 200, and the loop stops after the third. With exactly
     * 1000 eligible sets, a third, empty query is needed to end the loop.
     */
    @Instrumented("service.authorization.deleteUnusedPermissionSets")
    public void deleteUnusedPermissionSets(IJobProgressHandler jobProgressHandler)
    {
        if (!isPermissionSetFeatureEnabled())
        {
            return;
        }

        jobProgressHandler.setNotes("Deleting unused permission sets");

        // Set the date for which permission set is eligible for deletion
        int gracePeriodInSeconds = m_app.getInt("vizportal.permission_sets.orphan_grace_period_in_s");
        // The cutoff is now plus the grace period. With a grace period of 3600 seconds, the date
        // passed to the DAO is one hour from now.
        Date deleteIfUnreferencedAfter = DateTime.now().plusSeconds(gracePeriodInSeconds).toDate();
        // Recorded as epoch milliseconds so the cutoff used by this run shows up in monitoring.
        Monitoring.setAttribute("deleteIfUnreferencedAfter", deleteIfUnreferencedAfter.getTime());
        m_permissionSetDao.setDeletionDateForUnreferencedPermissionSets(deleteIfUnreferencedAfter);

        int batchSize = m_app.getInt("vizportal.permission_sets.delete_batch_size");
        // Without this check, a batch size of 0 would never end the loop below, because every
        // empty batch has size 0 and so matches the batch size.
        Preconditions.checkArgument(batchSize > 0, "batchSize should be greater than 0");
        List<Integer> deletedIds;
        // A full batch means more rows may remain. A short or empty batch ends the loop.
        do
        {
            deletedIds = safeDeleteBatchOfUnreferencedPermissionSets(batchSize);
        } while (deletedIds.size() == batchSize);
    }

    /**
     * Fetches up to batchSize ids and deletes them. It returns the fetched list so the caller can
     * tell whether the batch was full. An empty list skips both the log line and the delete call.
     */
    @Transactional(rollbackFor = Exception.class)
    private List<Integer> safeDeleteBatchOfUnreferencedPermissionSets(int batchSize)
    {
        List<Integer> idsToDelete = m_permissionSetDao.getBatchOfUnreferencedPermissionSets(batchSize);
        if (idsToDelete.size() > 0)
        {
            m_logger.info("Deleting {} unreferenced permission sets.", idsToDelete.size());
            m_permissionSetDao.deletePermissionSets(idsToDelete);
        }
        return idsToDelete;
    }

    /**
     * Walks every site in keyset pages. Each page starts from the last site id of the previous
     * page, and each site in it is synced inside the single-site query handler. The loop ends when
     * a page holds fewer ids than the batch size. The same sync batch size also bounds the content
     * paging inside each site.
     */
    @Instrumented("service.authorization.syncPermissionSetsForEntireServer")
    public void syncPermissionSetsForEntireServer(IAuthenticatedUser svcProcessUser,
                                                  IJobProgressHandler jobProgressHandler)
    {
        if (!isPermissionSetFeatureEnabled())
        {
            return;
        }

        int batchSize = m_app.getInt("vizportal.permission_sets.sync_batch_size");
        List<Integer> siteIds;
        // Zero is the starting point for the first page of site ids.
        int startSiteId = 0;
        do
        {
            siteIds = m_siteService.getSiteIds(svcProcessUser, startSiteId, batchSize);

            for (int siteId : siteIds)
            {
                // The lambda captures this iteration's siteId along with the shared batch size and
                // progress handler. The handler runs the whole per-site sync scoped to that one
                // site.
                m_singleSiteQueryHandler.makeSingleSiteQuery(siteId, () -> {
                    syncPermissionSetsForSite(siteId, batchSize, jobProgressHandler);
                });
            }
            // An empty page leaves the start id unchanged. Calling get(size - 1) on an empty list
            // would throw.
            if (siteIds.size() > 0)
            {
                startSiteId = siteIds.get(siteIds.size() - 1);
            }
        }
        while (siteIds.size() == batchSize);
    }

    /**
     * Cleans up before recomputing, so the per-type sync works only on links that survive. The
     * order is: delete orphaned links, give key-less sets a key, then remove duplicate links. Each
     * of the first two steps checks its own flags and may do nothing.
     */
    @Instrumented("service.authorization.syncPermissionSetsForSite")
    private void syncPermissionSetsForSite(int siteId, int batchSize, IJobProgressHandler jobProgressHandler)
    {
        deleteOrphanedAuthorizablePermissionSetsForSite(siteId);
        setNullPermissionSetsKeys(siteId);
        deleteAuthorizablePermissionSetDuplicatesForSite(siteId);
        // Iterate over authZ types and sync permission sets for each of them
        for (AuthorizableType authZType : m_permissionSetClassHelper.getAuthorizationTypeToPermissionSetClass().keySet())
        {
            // Authorization types that map to no permission set classes have nothing to compute
            // and are skipped.
            if (m_permissionSetClassHelper.getPermissionSetClasses(authZType).isEmpty())
            {
                continue;
            }
            syncPermissionSetsForSiteAndAuthZType(siteId, authZType, batchSize, jobProgressHandler);
        }
    }

    /**
     * Needs both the PermissionSets flag and the orphan-clean config value. For each authorization
     * type and its table name, it deletes orphaned links in batches until a short batch comes
     * back. An exception for one type is logged and the loop moves on to the next type. Batches
     * that finished before the failure stay counted in the total.
     */
    @Instrumented("service.authorization.deleteOrphanedAuthorizablePermissionSetsForSite")
    public void deleteOrphanedAuthorizablePermissionSetsForSite(int siteId)
    {
        if (!isPermissionSetFeatureEnabled())
        {
            return;
        }
        Boolean clean = m_app.getBool("vizportal.permission_sets.orphan_db_clean");
        if (clean == false)
        {
            return;
        }

        Map<AuthorizableType, String> aPSTableMap = m_permissionSetClassHelper.getAuthorizationTypeToDBTableName();
        int batchSize = m_app.getInt("vizportal.permission_sets.delete_batch_size");
        Preconditions.checkArgument(batchSize > 0, "batchSize should be greater than 0");
        // Summed across all types and batches, only for the final log line.
        int totalCount = 0;
        for (AuthorizableType at : aPSTableMap.keySet())
        {
            try
            {
                List<Integer> ids = null;
                do
                {
                    ids = deleteOrphanedAuthorizablePermissionSetsForContentTableAndSite(at, aPSTableMap.get(at),
                                                                                         siteId, batchSize);
                    totalCount += ids.size();
                }
                while (ids.size() == batchSize);
            }
            catch (Exception e)
            {
                // The exception is swallowed so that one failing table does not stop cleanup of
                // the other types.
                m_logger.warn(String.format("Cannot delete orphaned APS for authzType '%s' and table name = '%s' ," +
                                            " siteId = '%s'",
                                            at.name(),
                                            aPSTableMap.get(at),
                                            siteId), e);
            }
        }
        m_logger.info(String.format("deleted %d orphaned APS for siteId = '%d'", totalCount, siteId));
    }

    /**
     * Handles one batch. It finds up to batchSize orphaned link ids for the table, asks the DAO
     * for the permission set ids tied to those links and deletes them, then deletes the links. The
     * set lookup is keyed by link ids, so it must run while those link rows still exist. An empty
     * batch makes no deletes and ends the caller's loop.
     */
    @Transactional(rollbackFor = Exception.class)
    @Instrumented("service.authorization.deleteOrphanedAuthorizablePermissionSetsForContentTableAndSite")
    @Trace(dispatcher = true)
    private List<Integer> deleteOrphanedAuthorizablePermissionSetsForContentTableAndSite(
        AuthorizableType at, String tableName, int siteId, int batchSize)
    {
        List<Integer> apsIds = m_authorizablePermissionSetDao.findOrphanedForContentAndSite(at, tableName, siteId,
                                                                                            batchSize);
        if (apsIds.size() > 0)
        {
            List<Integer> orphanedPSIds = m_permissionSetDao.getSingleEntriesForAPSIds(siteId, apsIds);
            m_permissionSetDao.deletePermissionSets(orphanedPSIds);

            m_authorizablePermissionSetDao.deleteByIds(apsIds);
        }
        return apsIds;
    }

    /**
     * Every row the DAO reports as a duplicate is logged with its ids and deleted one at a time by
     * id.
     */
    @Transactional(rollbackFor = Exception.class)
    @Instrumented("service.authorization.deleteAuthorizablePermissionSetDuplicatesForSite")
    private void deleteAuthorizablePermissionSetDuplicatesForSite(int siteId)
    {
        for (AuthorizablePermissionSet aps : m_authorizablePermissionSetDao.findDuplicatesForSite(siteId))
        {
            m_logger.info("Deleting duplicate permission set id {}, authorizable type {}, authorizable id {}, " +
                          "permission set {}",
                          aps.getId(), aps.getAuthorizableType(), aps.getAuthorizableId(),
                          aps.getPermissionSet().getId());
            m_authorizablePermissionSetDao.deleteById(aps.getId());
        }
    }

    /**
     * Gated by the orphan-clean config value and the "PermissionSetsHashCalculation" flag rather
     * than the PermissionSets flag. It runs two paged passes: first over sets with no items, then
     * over sets that have items. Each pass repeats until a batch reports fewer than batchSize
     * sets. Progress depends on each batch assigning keys, so the next query returns different
     * rows.
     */
    @Instrumented("service.authorization.setNullPermissionSetsKeys")
    public void setNullPermissionSetsKeys(int siteId)
    {
        boolean proceed = m_app.getBool("vizportal.permission_sets.orphan_db_clean")
            && m_featureFlagService.isEnabledForServer("PermissionSetsHashCalculation");
        if (!proceed)
        {
            return;
        }
        int batchSize = m_app.getInt("vizportal.permission_sets.sync_batch_size");
        int processedCount = 0;
        int totalProcessed = 0;
        do
        {
            processedCount = setNullPermissionSetsKeysNoItemsForBatch(siteId, batchSize);
            totalProcessed += processedCount;
        } while (processedCount == batchSize);
        m_logger.info(String.format("Set %d null keys for PS with no PS Items for site %d", totalProcessed, siteId));

        processedCount = 0;
        totalProcessed = 0;
        do
        {
            // The count returned here is of distinct permission sets, while batchSize limits how
            // many items are fetched. The loop continues only when every fetched item belonged to
            // a different set. For example, 100 items spread over 40 sets returns 40 and ends the
            // loop.
            processedCount = setNullPermissionSetsKeysWithItemsForBatch(siteId, batchSize);
            totalProcessed += processedCount;
        } while (processedCount == batchSize);
        m_logger.info(String.format("Set %d null keys for PS WITH PS Items for site %d", totalProcessed, siteId));
    }

    @Transactional(rollbackFor = Exception.class)
    @Instrumented("service.authorization.setNullPermissionSetsKeysNoItemsForBatch")
    public int setNullPermissionSetsKeysNoItemsForBatch(int siteId, int batchSize)
    {
        // The key is written onto the returned entity objects. This method makes no save call
        // through the DAO.
        List<PermissionSet> permissionSets = m_permissionSetDao.getForNullKeyNoItems(siteId, batchSize);
        for (PermissionSet permissionSet : permissionSets)
        {
            // The stored class name must exactly match a PermissionSetClass constant. Otherwise
            // valueOf throws IllegalArgumentException and the rest of the batch is not processed.
            PermissionSetClass permissionSetClass = PermissionSetClass.valueOf(
                permissionSet.getPermissionSetClass().getName());
            // An empty item list produces the key for a set that grants nothing.
            String key = m_permissionSetUpdater.constructPermissionSetKeyByPermissionSetItems(
                permissionSetClass,  new ArrayList<>());
            permissionSet.setPermissionSetKey(key);
        }
        return permissionSets.size();
    }

    @Transactional(rollbackFor = Exception.class)
    @Instrumented("service.authorization.setNullPermissionSetsKeysWithItemsForBatch")
    public int setNullPermissionSetsKeysWithItemsForBatch(int siteId, int batchSize)
    {
        List<PermissionSetItem> permissionSetItems =
            m_permissionSetItemDao.getForPermissionSetsNullKey(siteId, batchSize);

        // The item query is bounded by items, not sets, so the items are regrouped by the set they
        // belong to before each set's key is built from its own items.
        Map<PermissionSet, List<PermissionSetItem>> permissionSetsItemsMap =
            mapPermissionSetItemsToPermissionSets(permissionSetItems);

        for (PermissionSet ps : permissionSetsItemsMap.keySet())
        {
            PermissionSetClass permissionSetClass = PermissionSetClass.valueOf(
                ps.getPermissionSetClass().getName());
            String key = m_permissionSetUpdater.constructPermissionSetKeyByPermissionSetItems(
                permissionSetClass, permissionSetsItemsMap.get(ps));
            ps.setPermissionSetKey(key);
        }
        return permissionSetsItemsMap.size();
    }

    /**
     * Groups items by their owning set, relying on PermissionSet equality and hashing. Items keep
     * their input order within each list. The order of map keys is undefined, and empty input
     * gives an empty map.
     */
    Map<PermissionSet, List<PermissionSetItem>> mapPermissionSetItemsToPermissionSets(
        List<PermissionSetItem> permissionSetItems)
    {
        Map<PermissionSet, List<PermissionSetItem>> permissionSetPackagesMap = new HashMap<>();
        for (PermissionSetItem item : permissionSetItems)
        {
            if (!permissionSetPackagesMap.containsKey(item.getPermissionSet()))
            {
                permissionSetPackagesMap.put(item.getPermissionSet(), new ArrayList<>());
            }
            permissionSetPackagesMap.get(item.getPermissionSet()).add(item);
        }

        return permissionSetPackagesMap;
    }

    /**
     * Maps the authorization type to a content type, then pages through that content's ids on the
     * site, using the last id of each page as the next start. Each id is recomputed through the
     * throttled updater, and a failure on one item is logged and skipped. A failure while fetching
     * a page ends the sync for this type, but pages already processed stay processed.
     */
    @Instrumented("service.authorization.syncPermissionSetsForSiteAndAuthZType")
    private void syncPermissionSetsForSiteAndAuthZType(int siteId,
                                                       AuthorizableType authZType,
                                                       int batchSize,
                                                       IJobProgressHandler jobProgressHandler)
    {
        ContentType contentType = AuthorizationHelper.getContentType(
            AuthorizationHelper.getDomainAuthZType(authZType));

        m_logger.info(String.format("Synchronizing permissions for type '%s'", contentType));

        List<Integer> contentItemIds = null;
        int startContentItemId = 0;
        int batchId = 1;
        do
        {
            // batchId is incremented after it is read, so the first progress note reads "batch:
            // 1".
            jobProgressHandler.setNotes("Synchronizing site id = '%d' and content type = '%s' (batch: %d)",
                                        siteId,
                                        contentType,
                                        batchId++);
            try
            {
                contentItemIds = m_serverContentService.findIdsBySitePaged(
                    contentType, siteId, startContentItemId, batchSize);
            }
            catch (Exception ex)
            {
                m_logger.warn(
                    String.format("Cannot find content Id's for '%s' with site Id = '%d'.", contentType, siteId), ex);
                return;
            }
            for (int contentItemId : contentItemIds)
            {
                try
                {
                    // This sync path passes true, whereas the request-time paths in this class
                    // pass false to the same method.
                    m_permissionSetThrottledUpdater.updatePermissionSetForAuthorizable(
                        siteId, authZType, contentItemId, true);
                }
                catch (Exception e)
                {
                    m_logger.warn(String.format("Cannot sync permission site for '%s' with id = '%d'.",
                                                contentType,
                                                contentItemId), e);
                }
            }
            // Same keyset step as the site loop: an empty page keeps the old start id and ends the
            // loop.
            if (contentItemIds.size() > 0)
            {
                startContentItemId = contentItemIds.get(contentItemIds.size() - 1);
            }
        }
        while (contentItemIds.size() == batchSize);
    }

    /**
     * Package-private and synchronous. It returns the links the throttled updater produced, unlike
     * the public update methods, which hand work to the async worker.
     */
    @Instrumented("service.authorization.updateAndReturnPermissionSetForAuthorizable")
    @Trace(dispatcher = true)
    List<AuthorizablePermissionSet> updateAndReturnPermissionSetForAuthorizable(int siteId,
                                                                                AuthorizableType authorizableType,
                                                                                int authorizableId)
    {
        Monitoring.setAttribute("permissionTransactionName",
                                "service.authorization.updateAndReturnPermissionSetForAuthorizable");
        Monitoring.setAttribute("siteId", siteId);
        Monitoring.setAttribute("authorizableType", authorizableType.toString());
        Monitoring.setAttribute("authorizableId", authorizableId);
        return m_permissionSetThrottledUpdater.updatePermissionSetForAuthorizable(
            siteId, authorizableType, authorizableId, false);
    }

    /**
     * Records monitoring attributes and queues the recompute on the worker. It does not check the
     * PermissionSets flag here.
     */
    @Instrumented("service.authorization.updatePermissionSetForAuthorizable")
    @Trace(dispatcher = true)
    public void updatePermissionSetForAuthorizable(int siteId, AuthorizableType authorizableType, int authorizableId)
    {
        Monitoring.setAttribute("permissionTransactionName", "service.authorization.updatePermissionSetForAuthorizable");
        Monitoring.setAttribute("siteId", siteId);
        Monitoring.setAttribute("authorizableType", authorizableType.toString());
        Monitoring.setAttribute("authorizableId", authorizableId);
        m_permissionSetWorker.updatePermissionSetForAuthorizableAsync(siteId, authorizableType, authorizableId, false);
    }

    /**
     * For a SetMultimap, size() counts key-value pairs, so the recorded size is the total number
     * of authorizable ids across all types.
     */
    @Instrumented("service.authorization.updatePermissionSetsForAuthorizables")
    @Trace(dispatcher = true)
    public void updatePermissionSetsForAuthorizables(int siteId,
                                                     SetMultimap<AuthorizableType, Integer> authorizableIdsByType)
    {
        Monitoring.setAttribute("permissionTransactionName",
                                "service.authorization.updatePermissionSetsForAuthorizables");
        Monitoring.setAttribute("siteId", siteId);
        Monitoring.setAttribute("authorizableIdsSize", authorizableIdsByType.size());
        m_permissionSetWorker.updatePermissionSetsAsync(siteId, authorizableIdsByType, false);
    }

    /**
     * The id set is copied into a new list because the worker method takes a list.
     */
    @Instrumented("service.authorization.updateAuthorizablesWithSamePermissionSet")
    @Trace(dispatcher = true)
    public void updateAuthorizablesWithSamePermissionSet(int siteId, AuthorizableType authorizableType,
                                                         Set<Integer> authorizableIds)
    {
        Monitoring.setAttribute("permissionTransactionName",
                                "service.authorization.updateAuthorizablesWithSamePermissionSet");
        Monitoring.setAttribute("siteId", siteId);
        Monitoring.setAttribute("authorizableType", authorizableType.toString());
        Monitoring.setAttribute("authorizableIdsSize", authorizableIds.size());
        m_permissionSetWorker.updateAuthorizablesWithSamePermissionSetAsync(siteId, authorizableType,
                                                                            new ArrayList<>(authorizableIds));
    }

    /**
     * Removes the link rows for the given items of one type through a single DAO call, only when
     * the PermissionSets flag is on.
     */
    @Transactional(rollbackFor = Exception.class)
    @Trace(dispatcher = true)
    public void deleteAuthorizablesPermissionSet(AuthorizableType authorizableType, List<Integer> authorizableIds)
    {
        if (!isPermissionSetFeatureEnabled())
        {
            return;
        }

        Monitoring.setAttribute("permissionTransactionName", "service.authorization.deleteAuthorizablesPermissionSet");
        Monitoring.setAttribute("authorizableType", authorizableType.toString());
        Monitoring.setAttribute("authorizableIdsSize", authorizableIds.size());
        m_authorizablePermissionSetDao.deleteByAuthorizable(authorizableType, authorizableIds);
    }

    /**
     * Removes permission set items granted to the given grantees of one type, only when the
     * PermissionSets flag is on.
     */
    @Transactional(rollbackFor = Exception.class)
    @Trace(dispatcher = true)
    public void deletePermissionSetItemOfGrantee(IPermission.GranteeType granteeType, List<Integer> granteeIds)
    {
        if (!isPermissionSetFeatureEnabled())
        {
            return;
        }

        Monitoring.setAttribute("permissionTransactionName",
                                "service.authorization.deletePermissionSetItemOfGrantee");
        Monitoring.setAttribute("granteeType", granteeType.toString());
        Monitoring.setAttribute("granteeIdsSize", granteeIds.size());
        m_permissionSetItemDao.deleteByGrantee(granteeType, granteeIds);
    }

    /**
     * Resolves the class id and the capability id for the class's capability, then gathers the ids
     * of the groups the user belongs to. It passes these with the user and site to one DAO query.
     * The DAO's list is put into a set, so repeated ids appear once, and the result is an empty
     * set when the flag is off.
     */
    @Instrumented("service.authorization.getPermissionSetIdsForUser")
    @Trace(dispatcher = true)
    public Set<Integer> getPermissionSetIdsForUser(IAuthenticatedUser user,
                                               int siteId,
                                               int userId,
                                               PermissionSetClass clazz)
    {
        if (!isPermissionSetFeatureEnabled())
            return new HashSet<>();

        Monitoring.setAttribute("permissionTransactionName", "service.authorization.getPermissionSetIdsForUser");
        Monitoring.setAttribute("siteId", siteId);
        Monitoring.setAttribute("userId", userId);
        Monitoring.setAttribute("capabilities", clazz.getCap().toString());

        int psClassId = m_permissionSetClassHelper.getId(clazz);
        int capId = m_resourceCapabilityHelper.getCapability(clazz.getCap()).getId();
        // get visible groups for user (by groups they are in, not groups they have permissions for)
        List<Integer> groupIds = CheckedExceptionHandler.wrapUserVisibilityException(
            () -> m_groupService.getGroupsForUser(user, userId)
        ).stream().map(group -> group.getId()).collect(Collectors.toList());

        // The user's own id and their group ids go to the query together, so the result can
        // include sets matched through either one.
        return new HashSet<>(m_permissionSetDao.getPermissionSetsForUser(psClassId, userId, groupIds, capId, siteId));
    }

    /**
     * Converts each parameter into the entity form the DAO expects: the same authorizable id, the
     * entity version of the type, and the class entity. A null or empty collection returns an
     * empty list without querying.
     */
    @Instrumented("service.authorization.getPermissionSetsForAuthorizables")
    @Trace(dispatcher = true)
    public List<AuthorizablePermissionSet> getPermissionSetsForAuthorizables(int siteId,
                                               Collection<PermissionSetParams> params)
    {
        if (!isPermissionSetFeatureEnabled())
            return new ArrayList<>();

        Monitoring.setAttribute("permissionTransactionName", "service.authorization.getPermissionSetsForAuthorizables");

        if (params == null || params.size() == 0)
        {
            return new ArrayList<>();
        }

        List<AuthorizableAndPermissionSetClassEntity> daoParams = new ArrayList<>();
        for (PermissionSetParams param : params)
        {
            AuthorizableAndPermissionSetClassEntity entity = new AuthorizableAndPermissionSetClassEntity();
            entity.authorizableId = param.authorizableId;
            entity.authorizableType = AuthorizationHelper.getEntityAuthZType(param.authorizableType);
            entity.permissionSetClassEntity = m_permissionSetClassHelper.getEntity(param.permissionSetClass);
            daoParams.add(entity);
        }
        return m_authorizablePermissionSetDao.findByAuthorizablesAndClasses(siteId, daoParams);
    }

    /**
     * Looks up permission set ids for many authorizables of one type and returns a map from
     * authorizable id to set ids. It is not gated by the PermissionSets flag. Requests are sent to
     * the DAO as text value tuples, in groups of up to the bulk batch size of authorizables. Any
     * authorizable the DAO returns nothing for is recomputed synchronously, and its result is
     * filtered to the requested classes.
     */
    @Trace(dispatcher = true)
    public Map<Integer, Set<Integer>> getPermissionSetsForAuthorizableAndClasses(int siteId,
                                                  com.elverel.domain.authorization.AuthorizableType authorizableType,
                                                  Map<Integer, List<PermissionSetParams>> authorizableSetClassMap)
    {
        Monitoring.setAttribute("permissionTransactionName",
                "service.authorization.getPermissionSetsForAuthorizableAndClasses");
        Monitoring.setAttribute("siteId", siteId);
        Monitoring.setAttribute("authorizableType", authorizableType.toString());
        Monitoring.setAttribute("authorizableIdsSize",
                authorizableSetClassMap == null ? 0 : authorizableSetClassMap.size());

        if (authorizableSetClassMap == null || authorizableSetClassMap.size() == 0)
            return new HashMap<>();

        // Counts authorizables, not tuples. One authorizable with three parameters adds three
        // tuples but only one to the batch count.
        int batchSize = m_app.getInt("vizportal.permission_sets.bulk_api_batch_size");
        int currbatchSize = 0;
        Set<Integer> missingSetIds = new HashSet<>();
        Set<Integer> currAuthorizableIdSet = new HashSet<>();
        Map<Integer, Set<Integer>> authorizablePSetMap = new HashMap<>();
        StringBuilder values = new StringBuilder();

        for (Map.Entry<Integer, List<PermissionSetParams>> entrySet : authorizableSetClassMap.entrySet())
        {
            int authorizableId = entrySet.getKey();
            List<PermissionSetParams> permissionSetParams = entrySet.getValue();
            // A null or empty parameter list throws before that authorizable is queried, even if
            // earlier batches have already been sent.
            if (permissionSetParams == null || permissionSetParams.size() == 0)
            {
                String errStr = "Permission Set params list is empty for authorizable type : " + authorizableType +
                                " id: " + authorizableId ;
                throw new IllegalArgumentException(	errStr);
            }

            currAuthorizableIdSet.add(authorizableId);
            // Builds one tuple per parameter. For type T, authorizable 7 and a parameter with id
            // 7, entity type E and class id 3, the tuple is ('T:7', 7, 'E', 3). Tuples are joined
            // with commas, and a comma is appended after each authorizable's group.
            values.append(permissionSetParams.
               stream().
               map(x -> new StringBuilder().
                   append("('").
                   append(authorizableType).
                   append(":").
                   append(authorizableId).
                   append("', ").
                   append(x.authorizableId).
                   append(", '").
                   append(AuthorizationHelper.getEntityAuthZType(x.authorizableType)).
                   append("', ").
                   append(m_permissionSetClassHelper.getEntity(x.permissionSetClass).getId()).
                   append(")")).
               collect(Collectors.joining(","))).
               append(",");

            ++currbatchSize;
            // Sends a batch when the count reaches a multiple of the batch size or reaches the map
            // size. With a batch size of 2 and 5 authorizables, queries go out after the 2nd, 4th
            // and 5th entries.
            if (currbatchSize % batchSize != 0 && currbatchSize != authorizableSetClassMap.size())
                continue;

            // Trim the trailing comma separator from values
            values.setLength(values.length() - 1);

            // The DAO result is keyed by the same "type:id" string written as the first tuple
            // value. Lookups below rebuild that string to match.
            Map<String, Set<Integer>> currAuthorizablePSetMap =
                    m_authorizablePermissionSetDao.findByAuthorizableAndClassIds(siteId, values.toString());

            for (int key : currAuthorizableIdSet)
            {
                // An authorizable with no entry under its composite key is set aside for
                // recomputation rather than being left out of the result.
                if (!currAuthorizablePSetMap.containsKey(authorizableType + ":" + key))
                {
                    missingSetIds.add(key);
                }
                else
                {
                    authorizablePSetMap.put(key, currAuthorizablePSetMap.get(authorizableType + ":" + key));
                }
            }
            // Both buffers are cleared so the next batch does not resend this batch's tuples or
            // recheck its ids.
            values.setLength(0);
            currAuthorizableIdSet.clear();
        }

        // If every authorizable was found, the map is returned without any recompute.
        if (missingSetIds.size() == 0)
            return authorizablePSetMap;

        Monitoring.setAttribute("missingauthorizableIdsSize", missingSetIds.size());
        m_logger.info("getPermissionSetsForAuthorizableAndClasses: missing permission sets for authorizable type: {}" +
                " and ids: {}", authorizableType.toString(), missingSetIds);

        // For each missing id, this collects the requested class ids and recomputes the links
        // through the throttled updater, converting the type to its entity form. It keeps only the
        // set ids whose class was requested. If nothing matches, the id maps to an empty set
        // rather than being absent.
        for(Integer id : missingSetIds)
        {
            Set<Integer> permissionSetClassIds = authorizableSetClassMap.get(id).stream().map(
                    x -> m_permissionSetClassHelper.getEntity(x.permissionSetClass).getId()).
                    collect(Collectors.toSet());

            List<AuthorizablePermissionSet> authorizablePermissionSets =
                    m_permissionSetThrottledUpdater.updatePermissionSetForAuthorizable(
                            siteId, AuthorizationHelper.getEntityAuthZType(authorizableType), id, false);

            Set<Integer> matchingPSIds = authorizablePermissionSets.stream().
                    filter(aps -> permissionSetClassIds.contains(getPermissionSetClassIdForAps(aps))).
                    map(aps -> getPermissionSetIdForAps(aps)).collect(Collectors.toSet());

            authorizablePSetMap.put(id, matchingPSIds);
        }
        return authorizablePSetMap;
    }

    /**
     * The monitoring attributes are set before the caller is checked. A caller that is not a
     * service process user gets PermissionDeniedException, and no event is published.
     */
    public void publishResourceOwnerChangedEvent(IAuthenticatedUser serviceProcessUser,
                                                 AuthorizableType authorizableType,
                                                 List<Integer> authorizableIds)
    {
        Monitoring.setAttribute("permissionTransactionName",
                                "service.authorization.publishResourceOwnerChangedEvent");
        Monitoring.setAttribute("authorizableType", authorizableType.toString());
        Monitoring.setAttribute("authorizableIdsSize", authorizableIds.size());
        verifyUserIsServiceProcess(serviceProcessUser);
        m_permissionSetUpdater.publishResourceOwnerChangedEvent(authorizableType, authorizableIds);
    }

    /**
     * Throws rather than returning a result, so callers cannot go on after a failed check.
     */
    private void verifyUserIsServiceProcess(IAuthenticatedUser user)
    {
        if (!user.isServiceProcessUser())
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "The user must be a service process user to call this method");
        }
    }

    /**
     * Follows the link to its permission set and then to that set's class, so the link must carry
     * a loaded permission set.
     */
    private int getPermissionSetClassIdForAps(AuthorizablePermissionSet aps)
    {
        return aps.getPermissionSet().getPermissionSetClass().getId();
    }

    private int getPermissionSetIdForAps(AuthorizablePermissionSet aps)
    {
        return aps.getPermissionSet().getId();
    }

    /**
     * The master switch checked by the cleanup, delete and read entry points above.
     */
    private boolean isPermissionSetFeatureEnabled()
    {
        return m_featureFlagService.isEnabledForServer("PermissionSets");
    }

    private boolean isPermissionChangeNotificationFeatureEnabled()
    {
        return m_featureFlagService.isEnabledForServer("PermissionChangeNotification");
    }

    /**
     * Mutable carrier for one authorizable and class pair. getPermissionSetsForAuthorizables fills
     * it and passes it to the link DAO's lookup.
     */
    public static class AuthorizableAndPermissionSetClassEntity
    {
        public AuthorizableType authorizableType;
        public int authorizableId;
        public PermissionSetClassEntity permissionSetClassEntity;
    }
}
