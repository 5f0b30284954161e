/*
 * Builds searchable content records for a batch of database ids. retrieve loads the databases as
 * the service process user and takes the site of the first one. createSearchableDatabasesForSite
 * then checks that cataloging is on for that site and fetches catalog metadata and the
 * database-to-project map once for the whole batch. It then builds one SearchableDatabase per
 * database. All collaborators come from the OriginalDatabaseService passed to the constructor,
 * whose package-private fields this class reads directly.
 */
package com.elverel.domain.content.databases;

import com.vallalor.voltron.types.ISearchableContent;
import com.elverel.domain.authorization.IContainerItem;
import com.elverel.domain.content.CatalogMetadataApiClient;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.databases.types.SearchableDatabase;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.search.sync.OriginalContentService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

class DatabaseContentRetrievalStrategy implements OriginalContentService.IContentRetrievalStrategy {
    DatabaseContentRetrievalStrategy(OriginalDatabaseService originalDatabaseService) {
        this.originalDatabaseService = originalDatabaseService;
    }

    /**
     * Joins a running transaction or starts one, and rolls back on any Exception, checked ones
     * included.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<ISearchableContent> retrieve(Collection<Long> contentIds) {
        // Ids are narrowed to int for the lookup; a Long above Integer.MAX_VALUE keeps only its
        // low 32 bits, so 4294967301L becomes 5.
        List databaseIds = (List) contentIds.stream().map(Long::intValue).collect(Collectors.toList());

        IAuthenticatedUser serviceUser = this.originalDatabaseService.getServiceProcessUser();
        List databases = this.originalDatabaseService.m_databaseService.getDatabasesForIds(serviceUser, databaseIds);
        if (!databases.isEmpty()) {
            // The first database's site stands for the whole batch; a database from another site
            // is dropped with an error in the loop below. An empty lookup returns an empty list
            // without checking site settings.
            return createSearchableDatabasesForSite(serviceUser, ((IDatabase) databases.get(0)).getSiteId(), databases);
        }
        return new ArrayList();
    }

    private List<ISearchableContent> createSearchableDatabasesForSite(IAuthenticatedUser serviceUser, Integer siteId, List<IDatabase> databasesOnSite) {
        List contents = new ArrayList();
        // With cataloging off for the site, nothing is built and an empty list comes back.
        if (!this.originalDatabaseService.m_siteSettingsService.isCatalogingEnabled(serviceUser, siteId.intValue()) || databasesOnSite.isEmpty()) {
            return contents;
        }
        // This site-bound user serves the metadata call and each record build, while serviceUser
        // is used only for the lookup and the setting checks.
        IAuthenticatedUser serviceUserWithSiteId = this.originalDatabaseService.m_authorizationService.getAuthenticatedServiceProcessUser(siteId.intValue());

        List databaseLuidsOnSite = (List) databasesOnSite.stream().map(IDatabase::getLuid).collect(Collectors.toList());
        // One request covers every database in the batch, keyed by LUID; the result is null when
        // CatalogCountsForCRASS is off for the site.
        CatalogMetadataApiClient.MetadataApiResponse metadataApiResponse = this.originalDatabaseService.getMetadataApiResponseForDatabases(serviceUserWithSiteId,
                siteId.intValue(),
                databaseLuidsOnSite);

        boolean forceResyncDatabases = this.originalDatabaseService.m_featureActivationService.isFeatureActive("CatalogCountsForCRASS", siteId.intValue());

        Collection databaseIds = (Collection) databasesOnSite.stream().map(IContainerItem::getId).collect(Collectors.toList());
        // Stays empty when the projects feature is off or the lookup throws, so every database is
        // then built with a null project.
        Map dbsToProjectsMap = Collections.emptyMap();
        if (this.originalDatabaseService.m_databaseServiceFeatures.isDatabasesInProjectsFeatureEnabled(serviceUser)) {
        	IAuthenticatedUser userDatabaseSiteid = this.originalDatabaseService.m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
            try {
                dbsToProjectsMap = this.originalDatabaseService.m_projectService.getContentIdToProjectMap(userDatabaseSiteid, ContentType.DATABASE, databaseIds);
            } catch (Exception dbsToProjectsMapException) {
                OriginalDatabaseService.LOGGER.error("Error when retrieving databases to project map", dbsToProjectsMapException);
            }
        }

        // Each database has its own try block, so one that fails to build or belongs to another
        // site is logged and dropped while the rest are still returned.
        for (IDatabase database : databasesOnSite) {
            try {
                if (database.getSiteId() != siteId.intValue()) {
                    throw new Exception("Database siteId is different from passed value.");
                }
                // The site is read again for every database, and the project is looked up by the
                // boxed id, falling back to null when no mapping exists.
                SearchableDatabase searchableDatabase = SearchableDatabase.buildSearchableDatabase(
                        database,
                        this.originalDatabaseService.m_databaseService,
                        this.originalDatabaseService.m_dataQualityService,
                        serviceUserWithSiteId,
                        this.originalDatabaseService.m_siteService.getSite(siteId.intValue()),
                        this.originalDatabaseService.m_userService,
                        this.originalDatabaseService.m_workbookService,
                        this.originalDatabaseService.m_singleSiteQueryHandler,
                        metadataApiResponse,
                        forceResyncDatabases,
                        (IProject) dbsToProjectsMap.getOrDefault(Integer.valueOf(database.getId()), null));
                contents.add(searchableDatabase);
            } catch (Exception ex) {
                OriginalDatabaseService.LOGGER.error("Error while creating SearchableDatabase", ex);
            }
        }
        return contents;
    }

    /**
     * Source of every collaborator this strategy uses; set once in the constructor.
     */
    final OriginalDatabaseService originalDatabaseService;
}
