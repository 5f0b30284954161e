/*
 * Supplies the import steps that are specific to bringing an export into one existing target site,
 * and that site stays fixed for the life of the helper. The calling importer gets the fixed mapper
 * list and the SITE exportable type from it. Before rows are imported it replaces the site row and
 * clears the site from the search index. Ad hoc column fixes rewrite extract-encryption and
 * materialized-view data in the import schema to match the target site's settings. After import it
 * fixes system-admin users, assigns the new site id, queues reindexing, runs processors, publishes
 * a completion event and then queues encryption jobs and marks the sites bloom filter stale.
 */
package com.elverel.domain.export;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.FeatureFlags;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.datasources.tdsservice.TdsServiceClientService;
import com.elverel.domain.content.extracts.ISiteExtractEncryptionService;
import com.elverel.domain.export.entity.ExportableType;
import com.elverel.domain.extracts.ExtractEncryptionMode;
import com.elverel.domain.materializedviews.SiteMaterializedViewsMode;
import com.elverel.domain.materializedviews.service.IMaterializedViewService;
import com.elverel.domain.observation.IVizportalNotificationService;
import com.elverel.domain.observation.Topic;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.ISiteRoleService;
import com.elverel.domain.user.SiteRole;
import com.elverel.domain.user.SystemUserId;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * The IImportHelper for a Site import.
 */
public class SiteImportHelper implements IImportHelper {

    /**
     * Looked up once in the constructor by the SITE type name, so every call returns the same
     * instance.
     */
    private final ExportableType m_exportableType;
    /**
     * Built once per helper and immutable, so callers cannot add, remove or reorder mappers.
     */
    private final List<IImportMapper> m_importMappers;
    /**
     * The target site that every step works on.
     */
    private final ISite m_site;

    private final IAuthorizationService m_authorizationService;
    private final IExportableTypeDao m_exportableTypeDao;
    private final ISiteRoleService m_siteRoleService;
    private final ISiteExtractEncryptionService m_siteExtractEncryptionService;
    private final IAppConfig m_appConfig;
    private final IMaterializedViewService m_materializedViewsService;

    /**
     * Run in list order by afterImportTransactional once the new site id is known.
     */
    private final List<ISiteImportProcessor> m_siteImportProcessors;
    private final IVizportalNotificationService m_vizportalNotificationService;
    private final TdsServiceClientService m_tdsServiceClientService;

    @Autowired
    SiteImportHelper(
            IAuthorizationService authorizationService,
            IExportableTypeDao exportableTypeDao,
            ISiteRoleService siteRoleService,
            ISiteExtractEncryptionService siteExtractEncryptionService,
            IAppConfig appConfig,
            ISite targetSite,
            IMaterializedViewService materializedViewsService,
            List<ISiteImportProcessor> siteImportObservers,
            IVizportalNotificationService vizportalNotificationService,
            TdsServiceClientService tdsServiceClientService) {
        m_authorizationService = authorizationService;
        m_exportableTypeDao = exportableTypeDao;
        // Runs before any field is set, so a failing DAO lookup stops construction.
        m_exportableType = exportableTypeDao.findByName(ExportableType.ExportableTypeName.SITE);
        // Only SiteMapper depends on the target site; the other four mappers need no arguments.
        m_importMappers = new ImmutableList.Builder<IImportMapper>()
                .add(new SystemUserNameMapper())
                .add(new ScheduleMapper())
                .add(new SiteMapper(targetSite))
                .add(new DomainMapperForGroups())
                .add(new ScheduleRecurrenceMapperWithAutoCreation())
                .build();
        m_site = targetSite;
        m_siteRoleService = siteRoleService;
        m_siteExtractEncryptionService = siteExtractEncryptionService;
        m_appConfig = appConfig;
        m_materializedViewsService = materializedViewsService;
        m_siteImportProcessors = siteImportObservers;
        m_vizportalNotificationService = vizportalNotificationService;
        m_tdsServiceClientService = tdsServiceClientService;
    }

    @Override
    public String getContext() {
        // The URL namespace identifies the target site here because afterImport replaces the
        // numeric site id through updateSiteId.
        return m_site.getUrlNamespace();
    }

    @Override
    public List<IImportMapper> getImportMappers() {
        return m_importMappers;
    }

    @Override
    public ExportableType getExportableType() {
        return m_exportableType;
    }

    @Override
    @Transactional(rollbackFor=Exception.class, propagation=Propagation.REQUIRED)
    public void cleanupBeforeImportRows(IPendingItemsTracker tracker, String productionSchema) {
        // A null tracker fails fast here, before the site row is dropped.
        Preconditions.checkNotNull(tracker,"tracker cannot be null");

        // A site import is an "upsert," so we replace the existing site row before importing the rows
        m_exportableTypeDao.dropAndReplaceRow(productionSchema, "sites", "url_namespace", m_site.getUrlNamespace());

        // queue the site for removal from the search index
        tracker.scheduleForIndexing(SearchIndexEntityType.SITE, IPendingSearchUpdate.IndexOperation.DELETE, m_site.getId());
    }

    @Override
    public void afterImport(IPendingItemsTracker tracker, IExportedToImportedIdMapping idMapping) {
        // The database steps come first so that the new site id exists before the encryption jobs
        // for it are queued and the bloom filter is marked stale.
        int newSiteId = afterImportTransactional(tracker, idMapping);
        m_siteExtractEncryptionService.queueJobsAfterSiteImport(newSiteId);
        m_materializedViewsService.markSitesBloomFilterStale();
    }

    @Override
    public ISite getSite() {
        return m_site;
    }

    @Transactional(rollbackFor=Exception.class, propagation=Propagation.REQUIRED)
    private int afterImportTransactional(IPendingItemsTracker tracker, IExportedToImportedIdMapping idMapping) {
        Preconditions.checkNotNull(tracker, "tracker cannot be null");

        // The service process user resolves the system-admin role and is also passed to every
        // import processor.
        IAuthenticatedUser serviceProcessUser =  m_authorizationService.getAuthenticatedServiceProcessUser();
        SiteRole systemAdminSiteRole = m_siteRoleService.getSystemAdminSiteRole(serviceProcessUser);

        // Step 1: fix up the sys admin users of the imported site
        m_exportableTypeDao.fixSysAdminsUserTable(m_site.getUrlNamespace(), systemAdminSiteRole);

        // Step 1b: queue users for indexing
        List<SystemUserId> sysUserIds = m_exportableTypeDao.getSystemUserIdsForImportedUsers(m_site.getUrlNamespace());
        // Each imported user is queued for an index UPDATE; an empty list queues nothing.
        for (SystemUserId sysUserId : sysUserIds) {
            tracker.scheduleForIndexing(SearchIndexEntityType.SYSTEM_USER, IPendingSearchUpdate.IndexOperation.UPDATE, sysUserId.getSearchId());
        }
        // Step 2: Update the site-ids
        int newSiteId = m_exportableTypeDao.updateSiteId(m_site.getUrlNamespace());
        // UPDATE_CHILDREN is keyed by the new id, not the pre-import m_site.getId() that cleanup
        // queued for DELETE.
        tracker.scheduleForIndexing(SearchIndexEntityType.SITE, IPendingSearchUpdate.IndexOperation.UPDATE_CHILDREN, newSiteId);

        // Step 2b: on-complete hooks
        m_siteImportProcessors.forEach(p -> p.onSiteImportComplete(serviceProcessUser, newSiteId, idMapping));

        // Step 2c: notify listeners that the site import is complete
        m_vizportalNotificationService.publish(
            Topic.SITE_IMPORT_COMPLETE,
            new SiteImportEventParams(newSiteId, idMapping));

        // afterImport passes this id to the encryption-job queue.
        return newSiteId;
    }

    @Override
    public void handleAdHocColumnModifications(String importSchema, String productionSchema, String targetUrlNamespace) {
        // Both handlers read the target site's settings from productionSchema and rewrite rows in
        // importSchema.
        handleExtractEncryptionStates(importSchema, productionSchema, targetUrlNamespace);
        handleMaterializedViewsStates(importSchema, productionSchema, targetUrlNamespace);
    }

    /**
     * Removes the materialized views entries from the import schema when materialized views are disabled,
     * either by feature flag or for the target site; otherwise fixes up their timestamps.
     */
    private void handleMaterializedViewsStates(String importSchema, String productionSchema, String targetUrlNamespace) {
        // Two reasons to remove the entries:
        //   - the FF is disabled
        //   - the "deprecated_disable" mode is set for this site
        boolean removeEntries = !FeatureFlags.isFeatureFlagSet(m_appConfig, "MaterializeViews");
        // If the flag is already off, the || short-circuits and the site's mode is never read;
        // with the flag on and mode deprecated_disable, entries are still removed.
        removeEntries = removeEntries || SiteMaterializedViewsMode.deprecated_disable ==
                m_exportableTypeDao.getSiteMaterializedViewsMode(productionSchema, targetUrlNamespace);

        if (removeEntries) {
            m_exportableTypeDao.removeMaterializedViewsEntries(importSchema);
        } else {
            m_exportableTypeDao.fixMaterializedViewsTimestamps(importSchema);
        }
    }

    /**
     * Fixes up the extract encryption states of the imported data according to the
     * extract encryption mode of the target site.
     */
    private void handleExtractEncryptionStates(String importSchema, String productionSchema, String targetUrlNamespace) {
        // The mode comes from the target site in production, not from the exported data.
        ExtractEncryptionMode targetMode = m_exportableTypeDao.getSiteExtractEncryptionMode(productionSchema, targetUrlNamespace);

        m_exportableTypeDao.fixupExtractEncryptionStatesOnImport(importSchema, targetMode);
    }
}
