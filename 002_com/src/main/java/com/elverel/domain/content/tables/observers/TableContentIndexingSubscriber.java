/*
 * Keeps a content exploration index in step with table changes. receive checks the topic and two
 * global feature flags, then routes each notification to a handler that checks its payload type
 * and whether cataloging is enabled for the site. Create, update, untombstone, permission, data
 * quality, tag and site import events all go through handleTableModified, which loads the table,
 * gathers catalog metadata and its project, and upserts a searchable document. Delete and
 * tombstone events remove the document by URI instead. Outcomes go to SearchRelevancyReporter, and
 * failures while indexing a table are reported rather than thrown.
 */
package com.elverel.domain.content.tables.observers;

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
import com.elverel.domain.content.databases.IDatabaseService;
import com.elverel.domain.content.databases.IDatabaseServiceFeatures;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.tables.ITable;
import com.elverel.domain.content.tables.types.SearchableTable;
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

/**
 * Handles content exploration indexing for tables and the projects they belong to (if any).
 * This includes ingestion into the CRASS data stores and removal from CRASS if the tables
 * get deleted or tombstoned.
 */
@ApiRegistry(teamAlias = "Elektra")
@Component
public class TableContentIndexingSubscriber implements ITopicSubscriber
{
    private static final Logger LOGGER = LoggerFactory.getLogger(TableContentIndexingSubscriber.class);
    /**
     * Key passed to the site import's id mapping to get the table ids to index in
     * handleSiteImportComplete.
     */
    private static final String TABLE_TABLE_NAME = "table_assets";

    /**
     * The ten topics receive accepts; getSubscribedTopics returns this same set, and receive
     * checks against it before anything else.
     */
    private static final Set<Topic> SUBSCRIBED_TOPICS =
            EnumSet.of(Topic.DATA_QUALITY_INDICATOR_CHANGED,
                    Topic.PERMISSION_SET_CHANGED,
                    Topic.SITE_IMPORT_COMPLETE,
                    Topic.TABLE_CREATED,
                    Topic.TABLE_DELETED,
                    Topic.TABLE_UPDATED,
                    Topic.TABLE_TOMBSTONED,
                    Topic.TABLE_UNTOMBSTONED,
                    Topic.TAG_ADDED,
                    Topic.TAG_REMOVED);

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
    public TableContentIndexingSubscriber(IAuthorizationService authorizationService,
                                          IContentExplorationClientFactory contentExplorationClientFactory,
                                          IDatabaseService databaseService,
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
    public void receive(Topic topic, Object notification)
    {
        // An unsubscribed topic throws rather than being ignored, and this happens even when
        // indexing is switched off, because this check runs before the flag check.
        if (!getSubscribedTopics().contains(topic))
        {
            throw new TableauRuntimeException("Received unexpected topic " + topic,
                    new ServerStatusInfo(new TableauErrorCode(-1201795124), TableauErrorSource.NeedsClassification,
                            TableauStatusCode.UNKNOWN));
        }

        // Both flags must be on globally; if either is off, every notification is dropped without
        // reporting anything.
        if (!m_featureActivationService.isFeatureActive("DeployCRASS") || !m_featureActivationService.isFeatureActive("CRASSForDbsAndTables"))
        {
            return;
        }

        // Each case passes the topic name as the trigger that the reporter logs; the ten cases
        // cover every topic the check above lets through, so default is never reached.
        switch (topic)
        {
            case TABLE_CREATED:
            case TABLE_UPDATED:
            case TABLE_UNTOMBSTONED:
                handleTableCreatedOrUpdated(notification, topic.name());
                break;
            case TABLE_DELETED:
            case TABLE_TOMBSTONED:
                handleTableDeleted(notification, topic.name());
                break;
            case DATA_QUALITY_INDICATOR_CHANGED:
                handleTableQualityChange(notification, topic.name());
                break;
            case TAG_ADDED:
            case TAG_REMOVED:
                handleTagEvent(notification, topic.name());
                break;
            case SITE_IMPORT_COMPLETE:
                handleSiteImportComplete(notification, topic.name());
                break;
            case PERMISSION_SET_CHANGED:
                handlePermissionSetChanged(notification, topic.name());
                break;
            default:
                break;
        }
    }

    private void handleTableCreatedOrUpdated(Object notification, String trigger)
    {
        // A payload of the wrong type fails here with IllegalArgumentException, which propagates
        // to the caller instead of being reported.
        Preconditions.checkArgument(notification instanceof TableEventParams);
        TableEventParams tableEventParams = (TableEventParams) notification;
        int siteId = tableEventParams.getSiteId();
        int tableId = tableEventParams.getTableId();

        // The site's service process user is used both for the cataloging check and for every read
        // made later while building the document.
        IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        if (!m_siteSettingsService.isCatalogingEnabled(serviceUser, siteId))
        {
            return;
        }

        ContentExplorationClient client = m_contentExplorationClientFactory.buildContentExplorationClient();
        // Success is reported here with a count of one; when handleTableModified returns false it
        // has already reported the failure itself.
        if (handleTableModified(siteId, tableId, client, trigger, serviceUser))
        {
            SearchRelevancyReporter.tableIngestion(tableId, siteId, trigger, 1, LOGGER);
        }
    }

    private void handleTableDeleted(Object notification, String trigger)
    {
        Preconditions.checkArgument(notification instanceof TableEventParams);
        TableEventParams tableEventParams = (TableEventParams) notification;
        int siteId = tableEventParams.getSiteId();
        int tableId = tableEventParams.getTableId();

        IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        if (!m_siteSettingsService.isCatalogingEnabled(serviceUser, siteId))
        {
            return;
        }

        try
        {
            ContentExplorationClient client = m_contentExplorationClientFactory.buildContentExplorationClient();
            // The URI is built from the LUIDs carried in the event, so no table lookup is needed
            // to remove the document.
            URI contentUri = buildContentUri(tableEventParams.getSiteLuid(), tableEventParams.getTableLuid());
            client.deleteContent(contentUri);

            // Reached only if deleteContent returned normally; any exception, including a
            // URISyntaxException from building the URI, goes to tableError instead.
            SearchRelevancyReporter.tableIngestion(tableId, siteId, trigger, 1, LOGGER);
        }
        catch (Exception ex)
        {
            SearchRelevancyReporter.tableError(tableId, siteId, trigger, ex, LOGGER);
        }
    }

    private void handlePermissionSetChanged(Object notification, String trigger)
    {
        Preconditions.checkArgument(notification instanceof PermissionSetEventParams);
        PermissionSetEventParams permissionSetEventParams = (PermissionSetEventParams) notification;

        // The cataloging check runs before the item-type filter, so a service user is fetched even
        // for permission changes on items that are not tables.
        IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(permissionSetEventParams.getSiteId());
        if (!m_siteSettingsService.isCatalogingEnabled(serviceUser, permissionSetEventParams.getSiteId()))
        {
            return;
        }

        if (permissionSetEventParams.getTargetItemType() != AuthorizableType.Table)
        {
            return;
        }

        ContentExplorationClient client = m_contentExplorationClientFactory.buildContentExplorationClient();
        int siteId = permissionSetEventParams.getSiteId();
        // Once the target type is Table, the target item id is used as the table id.
        int tableId = permissionSetEventParams.getTargetItemId();
        if (handleTableModified(siteId, tableId, client, trigger, serviceUser))
        {
            SearchRelevancyReporter.tableIngestion(tableId, siteId, trigger, 1, LOGGER);
        }
    }

    private void handleTableQualityChange(Object notification, String trigger)
    {
        Preconditions.checkArgument(notification instanceof DataQualityEventParams);
        DataQualityEventParams dataQualityEventParams = (DataQualityEventParams) notification;

        IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(dataQualityEventParams.getSiteId());
        if (!m_siteSettingsService.isCatalogingEnabled(serviceUser, dataQualityEventParams.getSiteId()))
        {
            return;
        }

        if (dataQualityEventParams.getContentItemType() != ContentType.TABLE)
        {
            return;
        }

        int siteId = dataQualityEventParams.getSiteId();
        // Once the content item type is TABLE, the content item id is used as the table id.
        int tableId = dataQualityEventParams.getContentItemId();
        ContentExplorationClient client = m_contentExplorationClientFactory.buildContentExplorationClient();
        if (handleTableModified(siteId, tableId, client, trigger, serviceUser))
        {
            SearchRelevancyReporter.tableIngestion(tableId, siteId, trigger, 1, LOGGER);
        }
    }

    private void handleTagEvent(Object notification, String trigger)
    {
        Preconditions.checkArgument(notification instanceof TagEventParams);
        TagEventParams tagEventParams = (TagEventParams) notification;

        IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(tagEventParams.getSiteId());
        if (!m_siteSettingsService.isCatalogingEnabled(serviceUser, tagEventParams.getSiteId()))
        {
            return;
        }

        if (tagEventParams.getTaggedItemType() != ContentType.TABLE)
        {
            return;
        }

        // A null id list ends the handler without a report; an empty list goes on and reports a
        // count of zero.
        if (tagEventParams.getTaggedItemIds() == null)
        {
            return;
        }

        ContentExplorationClient client = m_contentExplorationClientFactory.buildContentExplorationClient();
        int siteId = tagEventParams.getSiteId();
        // distinct keeps a table listed twice in one event from being upserted twice; each call's
        // boolean result is ignored, because failures are reported inside handleTableModified.
        tagEventParams.getTaggedItemIds().stream().distinct()
        .forEach(tableId -> handleTableModified(siteId, tableId, client, trigger, serviceUser));

        // Reports one summary with table id -1 and the number of distinct ids attempted, whether
        // or not each succeeded; ids [5, 5, 7] give two upserts and a count of 2.
        SearchRelevancyReporter.tableIngestion(-1, siteId, trigger,
                (int) tagEventParams.getTaggedItemIds().stream().distinct().count(), LOGGER);
    }

    private void handleSiteImportComplete(Object notification, String trigger)
    {
        Preconditions.checkArgument(notification instanceof SiteImportEventParams);
        SiteImportEventParams siteImportEventParams = (SiteImportEventParams) notification;

        // The import's new site id scopes the service user, the cataloging check and every table
        // lookup that follows.
        IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteImportEventParams.getNewSiteId());
        if (!m_siteSettingsService.isCatalogingEnabled(serviceUser, siteImportEventParams.getNewSiteId()))
        {
            return;
        }

        List<Integer> importedTableIds = siteImportEventParams.getIdMapping().getAllImportedIdsForTable(TABLE_TABLE_NAME);
        ContentExplorationClient client = m_contentExplorationClientFactory.buildContentExplorationClient();
        // Unlike the tag handler, ids are not de-duplicated here; failures are reported per table
        // inside handleTableModified.
        importedTableIds.forEach(tableId -> handleTableModified(siteImportEventParams.getNewSiteId(), tableId, client, trigger, serviceUser));

        // The count is the raw list size, so it includes tables that failed and any repeated ids.
        SearchRelevancyReporter.tableIngestion(-1, siteImportEventParams.getNewSiteId(), trigger, importedTableIds.size(), LOGGER);
    }

    private boolean handleTableModified(int siteId, int tableId, ContentExplorationClient client, String trigger, IAuthenticatedUser serviceUser)
    {
        try
        {
            // The lookup runs inside a single-site query for siteId; a NotFoundException from this
            // or any later step is reported as an ingestion outcome, not as an error.
            ITable table = m_singleSiteQueryHandler.makeSingleSiteQuery(siteId, ()->m_databaseService.getTable(serviceUser, tableId));
            // The site is fetched by the table's own site id, and its LUID becomes the first part
            // of the content URI.
            ISite site = m_siteService.getSite(table.getSiteId());

            // The metadata call takes a list, so the single table LUID is wrapped in one; the
            // response is null when CatalogCountsForCRASS is off for the site.
            CatalogMetadataApiClient.MetadataApiResponse metadataApiResponse = getMetadataApiResponseForTables(serviceUser, siteId,
                    new ArrayList<>(Arrays.asList(table.getLuid())));

            // This reads the same flag as the metadata lookup, so as long as the flag does not
            // change between the two reads, the response is non-null exactly when this is true.
            boolean forceResyncTables = m_featureActivationService.isFeatureActive("CatalogCountsForCRASS", siteId);

            // Projects are looked up only when databases in projects is enabled for the service
            // user; otherwise the empty map leaves project null.
            Map<Integer, IProject> databasesToProjectsMap = m_databaseServiceFeatures.isDatabasesInProjectsFeatureEnabled(serviceUser)
                    ? m_projectService.getContentIdToProjectMap(serviceUser, ContentType.TABLE, Arrays.asList(tableId))
                    : Collections.emptyMap();
            // getOrDefault with a null default behaves like get, so a table missing from the map
            // gets no project.
            IProject project = databasesToProjectsMap.getOrDefault(tableId, null);

            ISearchableContent content = SearchableTable.buildSearchableTable(
                    m_databaseService, m_dataQualityService, serviceUser, site, table, m_userService, m_workbookService,
                    m_singleSiteQueryHandler, metadataApiResponse, forceResyncTables, project);

            URI contentUri = buildContentUri(site.getLuid(), table.getLuid());
            // The URI depends only on the site and table LUIDs, so every event for the same table
            // targets the same document.
            client.upsertContent(contentUri, content, null, null);

            return true;
        }
        catch (NotFoundException ex)
        {
            // NotFoundException goes to the ingestion overload that takes the exception, kept
            // apart from the error path below; both paths end by returning false.
            SearchRelevancyReporter.tableIngestion(tableId, siteId, trigger, ex, LOGGER);
        }
        catch (Exception ex)
        {
            SearchRelevancyReporter.tableError(tableId, siteId, trigger, ex, LOGGER);
        }

        return false;
    }

    private URI buildContentUri(String siteLuid, String contentLuid) throws URISyntaxException
    {
        // The type segment is the lowercased enum name, giving "table"; a URISyntaxException is
        // caught by the callers' general exception handlers.
        return ContentExplorationClient.buildContentURIFromTri(siteLuid, ContentType.TABLE.name().toLowerCase(), contentLuid);
    }

    @Override
    public Set<Topic> getSubscribedTopics()
    {
        return SUBSCRIBED_TOPICS;
    }


    /**
     * Fetches metadata for a list of tables from the catalog Metadata API.
     * Will return null if CatalogCountsForCRASS is not enabled.
     * @param serviceUserWithSiteId User set to the site against which the query will be performed
     * @param siteId Site on which the requested tables reside
     * @param tableLuids List of LUIDs of tables to get metadata for
     * @return The Metadata API response for the tables, or null if CatalogCountsForCRASS is not enabled
     */
    private CatalogMetadataApiClient.MetadataApiResponse getMetadataApiResponseForTables(IAuthenticatedUser serviceUserWithSiteId, int siteId, List<String> tableLuids)
    {
        if (!m_featureActivationService.isFeatureActive("CatalogCountsForCRASS", siteId))
        {
            LOGGER.info("CatalogCountsForCRASS is not enabled. Site ID: {}", siteId);
            return null;
        }

        // All requested LUIDs are sent in one call, with TABLE as the content type.
        return m_catalogMetadataApiClient.getContentsFromMetadataApi(serviceUserWithSiteId, tableLuids, ContentType.TABLE);
    }
}
