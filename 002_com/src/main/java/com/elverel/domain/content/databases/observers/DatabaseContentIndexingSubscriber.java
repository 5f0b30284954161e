/*
 * Keeps the content exploration search index in step with databases by reacting to database, tag,
 * data quality, permission and site import events. receive rejects topics outside the subscribed
 * set, does nothing unless two feature flags are on, and then dispatches by topic to a handler.
 * Each handler checks the notification type, resolves the site's service process user and stops if
 * cataloging is off for that site. Creates, updates, restores and indirect changes re-read the
 * database and upsert its searchable form through handleDatabaseModified, while deletions remove
 * the indexed item by URI. Indexing failures in handleDatabaseModified and in the delete path are
 * reported through SearchRelevancyReporter rather than thrown.
 */
package com.elverel.domain.content.databases.observers;

import com.google.common.base.Preconditions;
import com.vallalor.contentexploration.client.ContentExplorationClient;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.vallalor.voltron.types.ISearchableContent;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.AuthorizableType;
import com.elverel.domain.content.CatalogMetadataApiClient;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.PermissionSetEventParams;
import com.elverel.domain.content.databases.IDatabase;
import com.elverel.domain.content.databases.IDatabaseService;
import com.elverel.domain.content.databases.IDatabaseServiceFeatures;
import com.elverel.domain.content.databases.types.SearchableDatabase;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.tags.TagEventParams;
import com.elverel.domain.content.util.SearchRelevancyReporter;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.dataquality.DataQualityEventParams;
import com.elverel.domain.dataquality.IDataQualityService;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.export.SiteImportEventParams;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.observation.ITopicSubscriber;
import com.elverel.domain.observation.Topic;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUserService;
import com.elverel.search.IContentExplorationClientFactory;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.context.annotation.Lazy;

@ApiRegistry(teamAlias = "Elektra")
@Component
public class DatabaseContentIndexingSubscriber implements ITopicSubscriber
{

    private static final Logger LOGGER = LoggerFactory.getLogger(DatabaseContentIndexingSubscriber.class);
    /**
     * Table name used to pick the newly imported database ids out of a site import's id mapping.
     */
    private static final String DATABASE_TABLE_NAME = "database_assets";

    /**
     * The topics receive accepts; each one has its own case in the switch in receive.
     */
    private static final Set<Topic> SUBSCRIBED_TOPICS = EnumSet.of(Topic.DATABASE_CREATED,
            Topic.DATABASE_DELETED,
            Topic.DATABASE_UPDATED,
            Topic.DATABASE_TOMBSTONED,
            Topic.DATABASE_UNTOMBSTONED,
            Topic.TAG_ADDED,
            Topic.TAG_REMOVED,
            Topic.SITE_IMPORT_COMPLETE,
            Topic.DATA_QUALITY_INDICATOR_CHANGED,
            Topic.PERMISSION_SET_CHANGED
    );

    private final IAuthorizationService m_authorizationService;
    private final IContentExplorationClientFactory m_contentExplorationClientFactory;
    private final IDatabaseService m_databaseService;
    private final IDataQualityService m_dataQualityService;
    private final IFeatureActivationService m_featureActivationService;
    private final CatalogMetadataApiClient m_catalogMetadataApiClient;
    private final ISiteService m_siteService;
    private final ISiteSettingsService m_siteSettingsService;
    private final IUserService m_userService;
    private final IWorkbookService m_workbookService;
    private final ISingleSiteQueryHandler m_singleSiteQueryHandler;
    private final IProjectService m_projectService;
    private final IDatabaseServiceFeatures m_databaseServiceFeatures;

    @Autowired
    public DatabaseContentIndexingSubscriber(IAuthorizationService authorizationService,
                                             IContentExplorationClientFactory contentExplorationClientFactory,
                                             @Lazy IDatabaseService databaseService,
                                             IDataQualityService dataQualityService,
                                             IFeatureActivationService featureActivationService,
                                             CatalogMetadataApiClient catalogMetadataApiClient,
                                             ISiteService siteService,
                                             ISiteSettingsService siteSettingsService,
                                             IUserService userService,
                                             IWorkbookService workbookService,
                                             ISingleSiteQueryHandler singleSiteQueryHandler,
                                             IProjectService projectService,
                                             IDatabaseServiceFeatures databaseServiceFeatures)
    {
        m_authorizationService = authorizationService;
        m_contentExplorationClientFactory = contentExplorationClientFactory;
        m_databaseService = databaseService;
        m_dataQualityService = dataQualityService;
        m_featureActivationService = featureActivationService;
        m_catalogMetadataApiClient = catalogMetadataApiClient;
        m_siteService = siteService;
        m_siteSettingsService = siteSettingsService;
        m_userService = userService;
        m_workbookService = workbookService;
        m_singleSiteQueryHandler = singleSiteQueryHandler;
        m_projectService = projectService;
        m_databaseServiceFeatures = databaseServiceFeatures;
    }

    @Override
    public void receive(Topic topic, Object notification) {
        // A topic outside SUBSCRIBED_TOPICS is thrown as an error rather than ignored.
        if (!getSubscribedTopics().contains(topic)) {
            throw new TableauRuntimeException(
                    "Received unexpected topic " + topic,
                    new ServerStatusInfo(new TableauErrorCode(1226829180),
                            TableauErrorSource.NeedsClassification,
                            TableauStatusCode.UNKNOWN));
        }

        // Both flags must be active. If either is off, the event is dropped silently, with no
        // indexing and no report.
        if (!m_featureActivationService.isFeatureActive("DeployCRASS")) {
            return;
        }

        if (!m_featureActivationService.isFeatureActive("CRASSForDbsAndTables")) {
            return;
        }

        // Create and untombstone events are handled like an update, since each of these re-reads
        // the current database and upserts it. Delete and tombstone events both remove the index
        // entry.
        switch (topic) {
            case DATABASE_CREATED:
            case DATABASE_UPDATED:
            case DATABASE_UNTOMBSTONED:
                handleDatabaseCreatedOrUpdated(notification, topic.name());
                break;
            case DATABASE_DELETED:
            case DATABASE_TOMBSTONED:
                handleDatabaseDeleted(notification, topic.name());
                break;
            case DATA_QUALITY_INDICATOR_CHANGED:
                handleDatabaseQualityChange(notification, topic.name());
                break;
            case TAG_ADDED:
            case TAG_REMOVED:
                handleTagEvent(notification, topic.name());
                break;
            // case where we programmatically create databases
            case SITE_IMPORT_COMPLETE:
                handleSiteImportComplete(notification, topic.name());
                break;
            case PERMISSION_SET_CHANGED:
                handlePermissionSetChanged(notification, topic.name());
                break;
            // Not reached for subscribed topics, because the check at the top of receive already
            // rejects every other topic.
            default:
                break;
        }
    }

    private void handleDatabaseCreatedOrUpdated(Object notification, final String trigger) {
        // Guava's checkArgument throws IllegalArgumentException on a payload of the wrong type.
        // This happens outside any try block, so the exception reaches the caller of receive.
        Preconditions.checkArgument(notification instanceof DatabaseEventParams);

        final DatabaseEventParams databaseEventParams = (DatabaseEventParams) notification;
        final int siteId = databaseEventParams.getSiteId();
        final int databaseId = databaseEventParams.getDatabaseId();

        // The service process user for the event's site is used for the cataloging check and then
        // for every service read made while building the index entry.
        final IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        if (!m_siteSettingsService.isCatalogingEnabled(serviceUser, siteId)) {
            return;
        }
        final ContentExplorationClient client = m_contentExplorationClientFactory.buildContentExplorationClient();
        // A success report with a count of 1 is made only when the upsert succeeded; on failure,
        // handleDatabaseModified has already reported the error.
        if (handleDatabaseModified(siteId, databaseId, client, trigger, serviceUser)) {
            SearchRelevancyReporter.databaseIngestion(databaseId, siteId, trigger, 1, LOGGER);
        }
    }

    private void handleDatabaseDeleted(Object notification, final String trigger) {
        Preconditions.checkArgument(notification instanceof DatabaseEventParams);

        final DatabaseEventParams databaseEventParams = (DatabaseEventParams) notification;
        final int siteId = databaseEventParams.getSiteId();
        final int databaseId = databaseEventParams.getDatabaseId();

        final IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        if (!m_siteSettingsService.isCatalogingEnabled(serviceUser, siteId)) {
            return;
        }
        try {
            // The URI is built from the LUIDs carried in the event rather than by loading the
            // database. Any failure, including a malformed URI, is reported and not rethrown.
            final ContentExplorationClient client = m_contentExplorationClientFactory.buildContentExplorationClient();
            final URI contentUri = buildContentUri(databaseEventParams.getSiteLuid(), databaseEventParams.getDatabaseLuid());
            client.deleteContent(contentUri);
            SearchRelevancyReporter.databaseIngestion(databaseId, siteId, trigger, 1, LOGGER);
        } catch (Exception ex) {
            SearchRelevancyReporter.databaseError(databaseId, siteId, trigger, ex, LOGGER);
        }
    }

    private void handlePermissionSetChanged(Object notification, final String trigger) {
        Preconditions.checkArgument(notification instanceof PermissionSetEventParams);
        final PermissionSetEventParams permissionSetEventParams = (PermissionSetEventParams) notification;
        final IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(permissionSetEventParams.getSiteId());
        if (!m_siteSettingsService.isCatalogingEnabled(serviceUser, permissionSetEventParams.getSiteId())) {
            return;
        }

        // Only permission changes on databases are indexed; changes on other item types end here
        // after the cataloging check.
        if (permissionSetEventParams.getTargetItemType() == AuthorizableType.Database) {
            final ContentExplorationClient client = m_contentExplorationClientFactory.buildContentExplorationClient();
            final int siteId = permissionSetEventParams.getSiteId();
            final int databaseId = permissionSetEventParams.getTargetItemId();
            if (handleDatabaseModified(siteId, databaseId, client, trigger, serviceUser)) {
                SearchRelevancyReporter.databaseIngestion(databaseId, siteId, trigger, 1, LOGGER);
            }
        }
    }

    private void handleDatabaseQualityChange(Object notification, final String trigger) {
        Preconditions.checkArgument(notification instanceof DataQualityEventParams);
        final DataQualityEventParams dataQualityEventParams = (DataQualityEventParams) notification;
        final IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(dataQualityEventParams.getSiteId());

        if (!m_siteSettingsService.isCatalogingEnabled(serviceUser, dataQualityEventParams.getSiteId())) {
            return;
        }

        // Data quality changes on other content types are ignored.
        if (dataQualityEventParams.getContentItemType() == ContentType.DATABASE) {
            final int siteId = dataQualityEventParams.getSiteId();
            final int databaseId = dataQualityEventParams.getContentItemId();
            final ContentExplorationClient client = m_contentExplorationClientFactory.buildContentExplorationClient();

            if (handleDatabaseModified(siteId, databaseId, client, trigger, serviceUser)) {
                SearchRelevancyReporter.databaseIngestion(databaseId, siteId, trigger, 1, LOGGER);
            }
        }
    }

    private void handleTagEvent(Object notification, final String trigger) {
        Preconditions.checkArgument(notification instanceof TagEventParams);
        final TagEventParams tagEventParams = (TagEventParams) notification;
        final IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(tagEventParams.getSiteId());

        if (!m_siteSettingsService.isCatalogingEnabled(serviceUser, tagEventParams.getSiteId())) {
            return;
        }

        // Indexing is skipped entirely if the id list is null or the tagged item type is not a
        // database.
        if (tagEventParams.getTaggedItemType() == ContentType.DATABASE && tagEventParams.getTaggedItemIds() != null) {
            final ContentExplorationClient client = m_contentExplorationClientFactory.buildContentExplorationClient();
            final int siteId = tagEventParams.getSiteId();
            // Duplicate ids are collapsed so each database is upserted once; the result of each
            // upsert is not checked.
            tagEventParams.getTaggedItemIds().stream()
                    .distinct()
                    .forEach(id -> handleDatabaseModified(siteId, id, client, trigger, serviceUser));
            // The batch report uses -1 as the database id and the count of distinct ids. For
            // example, ids [4, 4, 7] give a count of 2, even if one of the upserts failed.
            SearchRelevancyReporter.databaseIngestion(-1, siteId, trigger, (int) tagEventParams.getTaggedItemIds().stream().distinct().count(), LOGGER);
        }
    }

    private void handleSiteImportComplete(Object notification, final String trigger) {
        Preconditions.checkArgument(notification instanceof SiteImportEventParams);

        final SiteImportEventParams siteImportEventParams = (SiteImportEventParams) notification;
        // Uses the id of the site the content was imported into, because that is where the
        // imported databases are looked up and indexed.
        final IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteImportEventParams.getNewSiteId());
        if (!m_siteSettingsService.isCatalogingEnabled(serviceUser, siteImportEventParams.getNewSiteId())) {
            return;
        }
        // Ids of the databases created by the import, taken from the id mapping for
        // database_assets.
        final List<Integer> importedDatabaseIds = siteImportEventParams.getIdMapping().getAllImportedIdsForTable(DATABASE_TABLE_NAME);
        final ContentExplorationClient client = m_contentExplorationClientFactory.buildContentExplorationClient();

        importedDatabaseIds.forEach(id ->
                handleDatabaseModified(siteImportEventParams.getNewSiteId(), id, client, trigger, serviceUser));

        // Reports the full size of the imported list, not the number of upserts that succeeded.
        SearchRelevancyReporter.databaseIngestion(-1, siteImportEventParams.getNewSiteId(), trigger, importedDatabaseIds.size(), LOGGER);
    }

    /**
     * Rebuilds the searchable document for one database and upserts it, returning true on success
     * and false after reporting any failure. The database is read inside makeSingleSiteQuery for
     * the given site. The site, the optional catalog metadata and the optional owning project are
     * then gathered and passed to SearchableDatabase. A NotFoundException goes to the ingestion
     * report together with the exception; any other exception goes to the error report.
     */
    private boolean handleDatabaseModified(int siteId, int databaseId, ContentExplorationClient client, final String trigger, final IAuthenticatedUser serviceUser) {
        try {
            final IDatabase database = m_singleSiteQueryHandler.makeSingleSiteQuery(siteId, () ->
                    m_databaseService.getDatabase(serviceUser, databaseId));
            final ISite site = m_siteService.getSite(siteId);
            // Metadata is requested for a one-element mutable list holding this database's LUID.
            // It is null when CatalogCountsForCRASS is off for the site.
            final CatalogMetadataApiClient.MetadataApiResponse metadataApiResponse = getMetadataApiResponseForDatabases(serviceUser, siteId, new ArrayList<>(Arrays.asList(database.getLuid())));
            // The same flag that decides the metadata lookup also sets forceResyncDatabases for
            // the builder.
            final boolean forceResyncDatabases = m_featureActivationService.isFeatureActive("CatalogCountsForCRASS", siteId);
            // When the databases-in-projects feature is off, the map is empty, so project is null
            // and the document is built without a project.
            final Map<Integer, IProject> databasesToProjectsMap = m_databaseServiceFeatures.isDatabasesInProjectsFeatureEnabled(serviceUser) ?
                    m_projectService.getContentIdToProjectMap(serviceUser, ContentType.DATABASE, Arrays.asList(databaseId)) : Collections.emptyMap();
            final IProject project = databasesToProjectsMap.getOrDefault(databaseId, null);

            final ISearchableContent content =
                    SearchableDatabase.buildSearchableDatabase(database, m_databaseService, m_dataQualityService, serviceUser, site, m_userService,
                        m_workbookService, m_singleSiteQueryHandler, metadataApiResponse, forceResyncDatabases, project);
            final URI contentUri = buildContentUri(site.getLuid(), database.getLuid());
            // Keyed by the site and database LUIDs through buildContentUri, the same method the
            // delete path uses to build its URI.
            client.upsertContent(contentUri, content, null, null);
            return true;
        } catch (NotFoundException ex) {
            SearchRelevancyReporter.databaseIngestion(databaseId, siteId, trigger, ex, LOGGER);
        } catch (Exception ex) {
            SearchRelevancyReporter.databaseError(databaseId, siteId, trigger, ex, LOGGER);
        }
        return false;
    }

    private URI buildContentUri(String siteLuid, String contentLuid) throws URISyntaxException {
        // The content type segment is the lowercase enum name, "database". URISyntaxException is
        // left to the callers, whose catch blocks report it.
        return ContentExplorationClient.buildContentURIFromTri(siteLuid, ContentType.DATABASE.name().toLowerCase(), contentLuid);
    }

    @Override
    public Set<Topic> getSubscribedTopics() {
        return SUBSCRIBED_TOPICS;
    }

    /**
     * Returns null, logging at info level each time, instead of calling the catalog metadata
     * client when CatalogCountsForCRASS is off for the site.
     */
    private CatalogMetadataApiClient.MetadataApiResponse getMetadataApiResponseForDatabases(final IAuthenticatedUser serviceUserWithSiteId, final int siteId, final List<String> databasesLuids) {
        if (!m_featureActivationService.isFeatureActive("CatalogCountsForCRASS", siteId)) {
            LOGGER.info("CatalogCountsForCRASS is not enabled. Site ID: {}", siteId);
            return null;
        }
        return m_catalogMetadataApiClient.getContentsFromMetadataApi(serviceUserWithSiteId, databasesLuids, ContentType.DATABASE);
    }
}
