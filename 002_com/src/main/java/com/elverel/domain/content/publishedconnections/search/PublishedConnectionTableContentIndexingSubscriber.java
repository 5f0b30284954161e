/*
 * Keeps a search index of published connection tables in step with table, tag and site import
 * events. receive checks the topic and a feature flag, then sends each notification to its
 * handler. Upsert, tag and site import events look up the tables inside a single-site query as the
 * site's service process user. The tables are grouped by parent published connection, and each
 * table becomes a searchable item carrying its connection's owner and project. All items then go
 * in one blocking batch upsert. Delete events instead build one filter expression for the site and
 * the table luids, and block on a delete by that filter.
 */
package com.elverel.domain.content.publishedconnections.search;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.vallalor.contentexploration.client.ContentExplorationClient;
import com.vallalor.contentexploration.client.UpsertContentData;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.vallalor.voltron.types.ISearchableContent;
import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.publishedconnections.IPublishedConnection;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionService;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionTable;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionTableService;
import com.elverel.domain.content.publishedconnections.observers.PublishedConnectionTableEventParams;
import com.elverel.domain.content.tags.TagEventParams;
import com.elverel.domain.export.SiteImportEventParams;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.observation.ITopicSubscriber;
import com.elverel.domain.observation.Topic;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.instrumentation.Instrumented;
import com.elverel.search.IContentExplorationClientFactory;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Listens to topics related to published connection tables and upserts or deletes their content in CRASS db.
 */
@Component
@ConditionalOnAppConfiguration(key = "features.PublishedConnectionContentManagementEnabled")
public class PublishedConnectionTableContentIndexingSubscriber implements ITopicSubscriber
{
    private static final Logger LOGGER = LoggerFactory.getLogger(PublishedConnectionTableContentIndexingSubscriber.class);

    /**
     * Key passed to the site import's id mapping to get the ids of imported tables, so it must
     * match the name that mapping uses for this table.
     */
    private static final String TABLE_TABLE_NAME = "published_connection_tables";

    /**
     * receive throws for any topic outside this set, so the default branch of its switch is never
     * reached for a topic that passes the guard.
     */
    private static final Set<Topic> SUBSCRIBED_TOPICS = EnumSet.of(
            Topic.SITE_IMPORT_COMPLETE,
            Topic.PUBLISHED_CONNECTION_TABLE_UPSERTED,
            Topic.PUBLISHED_CONNECTION_TABLE_DELETED,
            Topic.TAG_ADDED,
            Topic.TAG_REMOVED
    );

    /**
     * Collaborators injected once and never reassigned, so one instance can serve notifications
     * for any site without holding per-call state.
     */
    private final IAuthorizationService m_authorizationService;
    private final IContentExplorationClientFactory m_contentExplorationClientFactory;
    private final IFeatureActivationService m_featureActivationService;
    private final IPublishedConnectionService m_publishedConnectionService;
    private final IPublishedConnectionTableService m_publishedConnectionTableService;
    private final IProjectService m_projectService;
    private final ISiteService m_siteService;
    private final IUserService m_userService;
    private final ISingleSiteQueryHandler m_singleSiteQueryHandler;

    @Autowired
    public PublishedConnectionTableContentIndexingSubscriber(final IAuthorizationService authorizationService,
                                                             final IContentExplorationClientFactory contentExplorationClientFactory,
                                                             final IFeatureActivationService featureActivationService,
                                                             final IPublishedConnectionService publishedConnectionService,
                                                             final IPublishedConnectionTableService publishedConnectionTableService,
                                                             final IProjectService projectService,
                                                             final ISiteService siteService,
                                                             final IUserService userService,
                                                             final ISingleSiteQueryHandler singleSiteQueryHandler)
    {
        m_authorizationService = authorizationService;
        m_contentExplorationClientFactory = contentExplorationClientFactory;
        m_featureActivationService = featureActivationService;
        m_publishedConnectionService = publishedConnectionService;
        m_publishedConnectionTableService = publishedConnectionTableService;
        m_projectService = projectService;
        m_siteService = siteService;
        m_userService = userService;
        m_singleSiteQueryHandler = singleSiteQueryHandler;
    }

    @Instrumented("service.publishedConnectionTableContentIndexingSubscriber.receive")
    @Override
    public void receive(Topic topic, Object notification)
    {
        // An unexpected topic is a hard failure with an error code, not a silent skip.
        if (!getSubscribedTopics().contains(topic))
            throw new TableauRuntimeException(
                    "Received unexpected topic " + topic,
                    new ServerStatusInfo(
                            new TableauErrorCode(-1696173330),
                            TableauErrorSource.NeedsClassification,
                            TableauStatusCode.UNKNOWN
                    )
            );

        // The flag is checked before the payload is logged, so while it is off only this short
        // line is logged and nothing is indexed or deleted.
        if (!m_featureActivationService.isFeatureActive("DeployCRASS"))
        {
            LOGGER.info("DeployCRASS is disabled.");
            return;
        }

        // The payload is rendered by reflection because the notification types are not known to
        // have a useful toString.
        LOGGER.info("Handling notification on topic {}: {}", topic, ReflectionToStringBuilder.toString(notification, ToStringStyle.SHORT_PREFIX_STYLE));

        switch (topic)
        {
            case PUBLISHED_CONNECTION_TABLE_UPSERTED:
                handleTableCreatedOrUpdated(notification);
                break;
            case PUBLISHED_CONNECTION_TABLE_DELETED:
                handleTableDeleted(notification);
                break;
            case TAG_ADDED:
            case TAG_REMOVED:
                handleTagEvent(notification);
                break;
            case SITE_IMPORT_COMPLETE:
                handleSiteImportComplete(notification);
                break;
            default:
                break;
        }

    }

    private void handleTableCreatedOrUpdated(Object notification)
    {
        Preconditions.checkArgument(notification instanceof PublishedConnectionTableEventParams);
        PublishedConnectionTableEventParams tableEventParams = (PublishedConnectionTableEventParams)notification;

        int siteId = tableEventParams.getSiteId();
        Set<UUID> tableLuids = tableEventParams.getTableLuids();

        // An empty luid set returns before a client is built or any site-scoped query runs.
        if (tableLuids.isEmpty())
        {
            return;
        }

        ContentExplorationClient client = m_contentExplorationClientFactory.buildContentExplorationClient();
        // The client is built outside the site-scoped query and captured by the lambda, while the
        // table lookup and upsert run inside it for this siteId.
        m_singleSiteQueryHandler.makeSingleSiteQuery(siteId, () -> handleTableLuidsModified(siteId, tableLuids, client));
    }

    private void handleTableDeleted(Object notification)
    {
        Preconditions.checkArgument(notification instanceof PublishedConnectionTableEventParams);
        PublishedConnectionTableEventParams tableEventParams = (PublishedConnectionTableEventParams) notification;
        int siteId = tableEventParams.getSiteId();
        // The site is fetched inside its own single-site query before the empty check, so this
        // lookup happens even when no luids follow.
        ISite site = m_singleSiteQueryHandler.makeSingleSiteQuery(siteId, () -> m_siteService.getSite(siteId));
        Set<UUID> tableLuids = tableEventParams.getTableLuids();

        if (tableLuids.isEmpty())
        {
            return;
        }

        ContentExplorationClient client = m_contentExplorationClientFactory.buildContentExplorationClient();

        try
        {
            // For site luid s1 and luids a and b this gives siteLuid:"s1" AND
            // type:"virtualconnectiontable" AND (luid:"a" OR luid:"b"). The type is the enum name
            // lower-cased to match the URI built in buildContentUri, and the earlier empty check
            // keeps the parenthesised OR list from being empty.
            final String filterExpression = String.format("siteLuid:\"%s\" AND type:\"%s\" AND (%s)",
                    site.getLuid(),
                    ContentType.VIRTUALCONNECTIONTABLE.name().toLowerCase(),
                    StringUtils.join(tableLuids
                            .stream()
                            .map(t -> "luid:\"" + t + "\"")
                            .collect(Collectors.toList()), " OR "));
            LOGGER.info("Batch delete with filter {}", filterExpression);
            com.vallalor.contentexploration.client.ContentFilter filter = new com.vallalor.contentexploration.client.ContentFilter(filterExpression);
            // get() blocks until the delete completes, and any failure, including an interrupt, is
            // rethrown below with the luids and site id.
            client.deleteContentByFilter(filter).get();
            LOGGER.info("Deleted content for search: filterExpression=" + filterExpression);
        }
        catch (Exception ex)
        {
            throw new RuntimeException(String.format("Couldn't delete pconn table from CRASS. Table ID: %s Site ID: %d", tableLuids, siteId), ex);
        }
    }

    private void handleTagEvent(Object notification)
    {
        Preconditions.checkArgument(notification instanceof TagEventParams);
        TagEventParams tagEventParams = (TagEventParams) notification;


        // Tag events for any other content type, or with no id list, are ignored.
        if (tagEventParams.getTaggedItemType() == ContentType.VIRTUALCONNECTIONTABLE && null != tagEventParams.getTaggedItemIds()) {
            ContentExplorationClient client = m_contentExplorationClientFactory.buildContentExplorationClient();
            // Each distinct id is handled alone, with its own single-site query, table lookup and
            // batch upsert, all sharing one client. Ids [5, 5, 7] give two upserts, one for 5 and
            // one for 7.
            tagEventParams.getTaggedItemIds()
                    .stream()
                    .distinct()
                    .forEach(id ->  m_singleSiteQueryHandler.makeSingleSiteQuery(tagEventParams.getSiteId(),
                                () -> handleTableIdsModified(tagEventParams.getSiteId(), ImmutableList.of(id), client)));
        }
    }

    private void handleSiteImportComplete(Object notification)
    {
        Preconditions.checkArgument(notification instanceof SiteImportEventParams);

        SiteImportEventParams siteImportEventParams = (SiteImportEventParams) notification;
        // These are the new ids the import gave to tables in the target site, and the list is not
        // checked for emptiness before the client is built.
        List<Integer> importedTableIds = siteImportEventParams.getIdMapping().getAllImportedIdsForTable(TABLE_TABLE_NAME);

        ContentExplorationClient client = m_contentExplorationClientFactory.buildContentExplorationClient();
        // The site id used is the one created by the import, not the source site.
        int siteId = siteImportEventParams.getNewSiteId();
        m_singleSiteQueryHandler.makeSingleSiteQuery(siteId, () -> handleTableIdsModified(siteId, importedTableIds, client));
    }

    private void handleTableIdsModified(int siteId, List<Integer> tableIds, ContentExplorationClient client)
    {
        // Tables are read as the site's service process user, so results do not depend on the user
        // who triggered the event.
        IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        Collection<IPublishedConnectionTable> tables = m_publishedConnectionTableService.getTablesByIds(serviceUser, tableIds);
        handleTableModified(serviceUser, siteId, tables, client);
    }

    private void handleTableLuidsModified(int siteId, Set<UUID> tableLuids, ContentExplorationClient client)
    {
        IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        Collection<IPublishedConnectionTable> tables = m_publishedConnectionTableService.getTablesByLuids(serviceUser, tableLuids);
        handleTableModified(serviceUser, siteId, tables, client);
    }

    private void handleTableModified(IAuthenticatedUser serviceUser, int siteId, Collection<IPublishedConnectionTable> tables, ContentExplorationClient client)
    {
        // Tables are grouped by parent connection id so each connection is fetched once. Tables t1
        // and t2 under connection 10 and t3 under 20 give {10: [t1, t2], 20: [t3]}, and one lookup
        // for ids {10, 20}.
        Map<Integer, List<IPublishedConnectionTable>> tableMap = new HashMap<>();
        for (IPublishedConnectionTable table : tables)
        {
            tableMap.computeIfAbsent(table.getParentPublishedConnectionId(), k -> new ArrayList<>()).add(table);
        }

        List<IPublishedConnection> pconns =
                m_publishedConnectionService.getPublishedConnectionByIds(serviceUser, tableMap.keySet());
        ISite site = m_siteService.getSite(siteId);

        List<UpsertContentData> upsertContentDataBatch = new ArrayList<>();
        List<String> contentUris = new ArrayList<>();
        // The loop runs over the returned connections, so a table whose parent is not returned
        // adds nothing to the batch.
        for (IPublishedConnection pconn: pconns)
        {
            try
            {
                // Owner and project are resolved once per connection and shared by all of its
                // tables. The owner set holds that one owner id widened to long.
                IUser owner = m_userService.getUserForId(serviceUser, pconn.getOwnerId());
                IProject project = m_projectService.getParentProjectForContentItem(serviceUser, pconn);
                Set<Long> owners = new HashSet<>();
                owners.add((long)pconn.getOwnerId());

                List<UpsertContentData> contents = new ArrayList<>();
                for (IPublishedConnectionTable t: tableMap.get(pconn.getId()))
                {
                    ISearchableContent content = new SearchablePublishedConnectionTable(pconn, t, owner, project);
                    // buildContentUri can throw URISyntaxException, which the catch below wraps.
                    URI contentUri = buildContentUri(site.getLuid(), t.getLuid());
                    contents.add(new UpsertContentData(content, contentUri.toString(), owners));
                    // The URIs are kept only so the success log can name what was upserted.
                    contentUris.add(contentUri.toString());
                }

                upsertContentDataBatch.addAll(contents);
            }
            catch (Exception ex)
            {
                throw new RuntimeException(String.format("Couldn't upsert pconn tables into CRASS. Table IDs: %s Site ID: %d",
                        tables.stream().map(IPublishedConnectionTable::getLuid).collect(Collectors.toList()),  siteId), ex);
            }
        }

        try
        {
            // All tables go in a single batch, and get() blocks until the service answers or
            // fails.
            List<?> response = client.upsertContentBatch(upsertContentDataBatch).get();
            LOGGER.info("Upserted content for search: contentUris={}, response={}", contentUris, ReflectionToStringBuilder.toString(response, ToStringStyle.SHORT_PREFIX_STYLE));
        }
        catch (Exception ex)
        {
            throw new RuntimeException(String.format("Couldn't upsert pconn tables into CRASS. Table IDs: %s Site ID: %d",
                    tables.stream().map(IPublishedConnectionTable::getLuid).collect(Collectors.toList()),  siteId), ex);
        }
    }

    /**
     * Builds the item URI from the site luid, the lower-cased content type name and the table
     * luid. The same type string is used in the delete filter.
     */
    private URI buildContentUri(final String siteLuid, final String contentLuid) throws URISyntaxException
    {
        return ContentExplorationClient.buildContentURIFromTri(siteLuid, ContentType.VIRTUALCONNECTIONTABLE.name().toLowerCase(), contentLuid);
    }

    @Override
    public Set<Topic> getSubscribedTopics()
    {
        // Returns the same set that receive checks incoming topics against.
        return SUBSCRIBED_TOPICS;
    }
}
