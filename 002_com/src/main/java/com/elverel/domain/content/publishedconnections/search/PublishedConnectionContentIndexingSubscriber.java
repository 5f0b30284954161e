/*
 * Keeps a search index of published (virtual) connections in step with events from several topics.
 * receive is the single entry point. It returns early while the DeployCRASS feature is off,
 * rejects topics outside the subscribed set, and then dispatches on the topic. Creates, updates,
 * permission changes on a connection, tag changes on virtual connections and site imports all lead
 * to upsertIndexedPconn, which reloads the connection as the site's service process user and
 * upserts it. Deletes instead build the content URI from the event's connection luid and remove
 * it. Each handler builds one client, and failures surface to the caller as a RuntimeException.
 */
package com.elverel.domain.content.publishedconnections.search;

import com.google.common.base.Preconditions;
import com.vallalor.contentexploration.client.ContentExplorationClient;
import com.vallalor.contentexploration.client.data.ContentResponse;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.vallalor.voltron.types.ISearchableContent;
import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.AuthorizableType;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.PermissionSetEventParams;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.publishedconnections.IPublishedConnection;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionService;
import com.elverel.domain.content.publishedconnections.observers.PublishedConnectionEventParams;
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
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Handles publishing changes to all relevant topics for virtual connections
 * and indexes those changes in CRASS.
 */
@Component
@ConditionalOnAppConfiguration(key = "features.PublishedConnectionContentManagementEnabled")
public class PublishedConnectionContentIndexingSubscriber implements ITopicSubscriber
{
    /**
     * Table key used to look up which published connection ids a site import created in the
     * import's id mapping.
     */
    private static final String PUBLISHED_CONNECTION_TABLE_NAME = "published_connections";
    private static final Logger LOGGER = LoggerFactory.getLogger(PublishedConnectionContentIndexingSubscriber.class);

    /**
     * The only topics receive accepts; getSubscribedTopics returns this same set, and every entry
     * has a case in the switch below.
     */
    private static final Set<Topic> SUBSCRIBED_TOPICS = EnumSet.of(
            Topic.PERMISSION_SET_CHANGED,
            Topic.SITE_IMPORT_COMPLETE,
            Topic.PUBLISHED_CONNECTION_CREATED,
            Topic.PUBLISHED_CONNECTION_DELETED,
            Topic.PUBLISHED_CONNECTION_UPDATED,
            Topic.TAG_ADDED,
            Topic.TAG_REMOVED);
    /**
     * Middle segment of every content URI, shared by upsert and delete so that both address the
     * same index entry for a connection.
     */
    private static final String PUBLISHED_CONNECTION_URI_TYPE = "virtualconnection";
    private final IAuthorizationService m_authorizationService;
    private final IContentExplorationClientFactory m_contentExplorationClientFactory;
    private final IFeatureActivationService m_featureActivationService;
    private final IPublishedConnectionService m_publishedConnectionService;
    private final IProjectService m_projectService;
    private final ISiteService m_siteService;
    private final IUserService m_userService;
    private final ISingleSiteQueryHandler m_singleSiteQueryHandler;

    @Autowired
    public PublishedConnectionContentIndexingSubscriber(IAuthorizationService authorizationService,
                                                        IContentExplorationClientFactory contentExplorationClientFactory,
                                                        IFeatureActivationService featureActivationService,
                                                        IPublishedConnectionService publishedConnectionService,
                                                        IProjectService projectService,
                                                        ISiteService siteService,
                                                        IUserService userService,
                                                        ISingleSiteQueryHandler singleSiteQueryHandler)
    {
        m_authorizationService = authorizationService;
        m_contentExplorationClientFactory = contentExplorationClientFactory;
        m_featureActivationService = featureActivationService;
        m_publishedConnectionService = publishedConnectionService;
        m_projectService = projectService;
        m_siteService = siteService;
        m_userService = userService;
        m_singleSiteQueryHandler = singleSiteQueryHandler;
    }

    @Override
    public Set<Topic> getSubscribedTopics()
    {
        return SUBSCRIBED_TOPICS;
    }

    @Override
    @Instrumented(value = "service.publishedConnectionContentIndexingSubscriber.receive")
    public void receive(Topic topic, Object notification)
    {
        // The feature check runs before the topic check, so while the flag is off even an
        // unsubscribed topic is only logged and ignored rather than thrown.
        if (!m_featureActivationService.isFeatureActive("DeployCRASS"))
        {
            LOGGER.info("DeployCRASS is disabled.");
            return;
        }

        // A topic outside SUBSCRIBED_TOPICS is rejected with an exception instead of being
        // silently dropped by the switch.
        if (!getSubscribedTopics().contains(topic))
        {
            throw new TableauRuntimeException("Received unexpected topic " + topic,
                                              new ServerStatusInfo(new TableauErrorCode(-1156371491),
                                                                   TableauErrorSource.NeedsClassification,
                                                                   TableauStatusCode.UNKNOWN));
        }

        // Dumps the notification's fields by reflection, so the log line shows the whole event
        // payload.
        LOGGER.info("Handling notification on topic {}: {}",
                    topic,
                    ReflectionToStringBuilder.toString(notification, ToStringStyle.SHORT_PREFIX_STYLE));

        // There is no default branch; each of the seven subscribed topics is handled by one of the
        // cases.
        switch (topic)
        {
            case PUBLISHED_CONNECTION_CREATED:
            case PUBLISHED_CONNECTION_UPDATED:
                handlePublishedConnectionCreatedOrUpdated(notification);
                break;
            case PUBLISHED_CONNECTION_DELETED:
                handlePublishedConnectionDeleted(notification);
                break;
            case TAG_ADDED:
            case TAG_REMOVED:
                handleTagEvent(notification);
                break;
            case SITE_IMPORT_COMPLETE:
                handleSiteImportComplete(notification);
                break;
            case PERMISSION_SET_CHANGED:
                handlePermissionSetChanged(notification);
                break;
        }
    }

    /**
     * Create and update are handled the same way: the connection is reloaded and upserted, so the
     * index reflects its current state rather than the event's contents.
     */
    private void handlePublishedConnectionCreatedOrUpdated(Object notification)
    {
        Preconditions.checkArgument(notification instanceof PublishedConnectionEventParams);
        PublishedConnectionEventParams pconnEventParams = (PublishedConnectionEventParams)notification;

        final int siteId = pconnEventParams.getSiteId();
        final int pconnId = pconnEventParams.getPublishedConnectionId();
        // The client is built once, outside the single-site scope, and captured by the lambda.
        ContentExplorationClient contentExplorationClient =
                m_contentExplorationClientFactory.buildContentExplorationClient();

        m_singleSiteQueryHandler.makeSingleSiteQuery(siteId, () ->
                upsertIndexedPconn(siteId, pconnId, contentExplorationClient));
    }

    /**
     * Delete does not load the connection; it works only from the site id and luid carried in the
     * event, and only the site lookup runs inside the single-site query.
     */
    private void handlePublishedConnectionDeleted(Object notification)
    {
        Preconditions.checkArgument(notification instanceof PublishedConnectionEventParams);
        PublishedConnectionEventParams pconnEventParams = (PublishedConnectionEventParams) notification;
        int siteId = pconnEventParams.getSiteId();
        String pconnLuid = pconnEventParams.getPublishedConnectionLuid();

        try
        {
            ContentExplorationClient contentExplorationClient =
                    m_contentExplorationClientFactory.buildContentExplorationClient();

            ISite site = m_singleSiteQueryHandler.makeSingleSiteQuery(siteId, () -> m_siteService.getSite(siteId));
            // The site's luid comes from the site service here, while upsert takes it from the
            // connection; both must give the same luid for the delete to hit the entry.
            URI contentUri = buildContentUri(site.getLuid(), pconnLuid);
            contentExplorationClient.deleteContent(contentUri);
            LOGGER.info("Deleted content for search: contentUri=" + contentUri);
        }
        catch (Exception ex)
        {
            // Any failure, including a URISyntaxException from buildContentUri or a client error,
            // is rethrown with the connection luid and site id for context.
            throw new RuntimeException(String.format("Couldn't delete PConn from CRASS. PConn: %s Site ID: %d",
                                                     pconnLuid,
                                                     siteId),
                                       ex);
        }
    }

    private void handlePermissionSetChanged(Object notification)
    {
        Preconditions.checkArgument(notification instanceof PermissionSetEventParams);
        PermissionSetEventParams permissionSetEventParams = (PermissionSetEventParams) notification;

        // Permission changes on other authorizable types are ignored, and the target item id is
        // used directly as the published connection id.
        if (permissionSetEventParams.getTargetItemType() == AuthorizableType.PublishedConnection)
        {
            ContentExplorationClient contentExplorationClient =
                    m_contentExplorationClientFactory.buildContentExplorationClient();
            m_singleSiteQueryHandler.makeSingleSiteQuery(
                    permissionSetEventParams.getSiteId(),
                    () -> upsertIndexedPconn(permissionSetEventParams.getSiteId(),
                                                permissionSetEventParams.getTargetItemId(),
                                                contentExplorationClient));
        }
    }

    private void handleTagEvent(Object notification)
    {
        Preconditions.checkArgument(notification instanceof TagEventParams);
        TagEventParams tagEventParams = (TagEventParams) notification;
        // Tag events for other content types, or with a null id list, do nothing; the client is
        // only built when there is work.
        if (tagEventParams.getTaggedItemType() == ContentType.VIRTUALCONNECTION &&
            tagEventParams.getTaggedItemIds() != null)
        {
            ContentExplorationClient contentExplorationClient =
                    m_contentExplorationClientFactory.buildContentExplorationClient();
            // distinct() makes repeated ids upsert once, for example [4, 4, 8] gives two upserts.
            // Each id runs in its own single-site query, and an exception for one id propagates
            // out of forEach, so later ids are not processed.
            tagEventParams.getTaggedItemIds().stream().distinct().forEach(id -> {
                m_singleSiteQueryHandler.makeSingleSiteQuery(
                        tagEventParams.getSiteId(),
                        () -> upsertIndexedPconn(tagEventParams.getSiteId(),
                                                id,
                                                contentExplorationClient));
            });
        }
    }

    /**
     * The new site id from the import is used both for the single-site scope and for the service
     * user inside upsertIndexedPconn.
     */
    private void handleSiteImportComplete(Object notification)
    {
        Preconditions.checkArgument(notification instanceof SiteImportEventParams);
        SiteImportEventParams siteImportEventParams = (SiteImportEventParams) notification;

        List<Integer> importedPConnIds =
                siteImportEventParams.getIdMapping().getAllImportedIdsForTable(PUBLISHED_CONNECTION_TABLE_NAME);

        ContentExplorationClient contentExplorationClient =
                m_contentExplorationClientFactory.buildContentExplorationClient();

        // If the mapping returns, say, [7, 9], connections 7 and 9 are upserted one after another
        // on the new site; an empty list does no upserts.
        importedPConnIds.forEach(id -> m_singleSiteQueryHandler.makeSingleSiteQuery(
                    siteImportEventParams.getNewSiteId(),
                    () -> upsertIndexedPconn(siteImportEventParams.getNewSiteId(), id, contentExplorationClient)));
    }

    /**
     * Must run inside a single-site query for siteId. It reloads the connection as the service
     * user, skips it when it is not searchable, gathers owner and project, and blocks until the
     * index upsert completes.
     */
    private void upsertIndexedPconn(int siteId, int pconnId, ContentExplorationClient contentExplorationClient)
    {
        try
        {
            // The service process user is used instead of the user who triggered the event, so the
            // lookups do not depend on that user's permissions.
            IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
            IPublishedConnection pconn = m_publishedConnectionService.getPublishedConnectionById(serviceUser,
                                                                                                 pconnId);

            // A connection that is not searchable returns without touching the index; any entry
            // already indexed for it is left as it is here.
            if (!pconn.isSearchable())
            {
                return;
            }

            IUser owner = m_userService.getUserForId(serviceUser, pconn.getOwnerId());
            // The project lookup gets its own single-site query on the same site.
            IProject project = m_singleSiteQueryHandler.makeSingleSiteQuery(siteId,
                                                                            () -> m_projectService.getParentProjectForContentItem(serviceUser,
                                                                                                                                  pconn));
            ISearchableContent content = new SearchablePublishedConnection(pconn, owner, project);

            // The site luid is read from the connection itself, not from the siteId argument.
            URI contentUri = buildContentUri(pconn.getSiteLuid().toString(), pconn.getLuid());
            // The owner set holds one entry, the owner id widened to long.
            Set<Long> owners = new HashSet<>();
            owners.add((long) pconn.getOwnerId());

            // get() blocks on the asynchronous upsert; an execution or interruption failure lands
            // in the catch below.
            ContentResponse response = contentExplorationClient.upsertContent(contentUri, content, owners).get();
            LOGGER.info("Upserted content for search: contentUri={}, response={}",
                        contentUri,
                        ReflectionToStringBuilder.toString(response, ToStringStyle.SHORT_PREFIX_STYLE));
        }
        catch (Exception ex)
        {
            // The message formats the numeric pconnId with %s, since only the id and not the luid
            // is known at this point.
            throw new RuntimeException(String.format("Couldn't upsert virtual connection into CRASS. PConn: %s Site ID: %d",
                                                     pconnId,
                                                     siteId),
                                       ex);
        }
    }

    /**
     * Combines the site luid, the fixed "virtualconnection" type and the content luid into the
     * index's content URI; both callers catch the URISyntaxException.
     */
    private URI buildContentUri(String siteLuid, String contentLuid) throws URISyntaxException
    {
        return ContentExplorationClient.buildContentURIFromTri(siteLuid,
                                                               PUBLISHED_CONNECTION_URI_TYPE,
                                                               contentLuid);
    }
}
