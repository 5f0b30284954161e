/*
 * Turns notifications about data quality, derived permissions, permission sets and tags into
 * queued update events for datasources. For permission changes it also queues updates for the
 * databases and tables linked to them. receive rejects any topic outside SUBSCRIBED_TOPICS and
 * dispatches each remaining topic to its handler. Each handler checks the message type with
 * Preconditions, ignores items that are not datasources, and hands a map from event interface
 * class to messages to the vizportal queue service. The permission paths call
 * addExternalContentMessages, which looks up linked database and table ids in a single-site query
 * run as the site's service process user and appends UPDATED events to the caller's multimap.
 */
package com.elverel.domain.content.datasources;

import com.google.common.base.Preconditions;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ListMultimap;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.AuthorizableType;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.PermissionSetEventParams;
import com.elverel.domain.content.databases.IDatabaseService;
import com.elverel.domain.content.databases.SourceType;
import com.elverel.domain.content.databases.observers.DatabaseEventParams;
import com.elverel.domain.content.databases.observers.IDatabaseEvent;
import com.elverel.domain.content.tables.observers.ITableEvent;
import com.elverel.domain.content.tables.observers.TableEventParams;
import com.elverel.domain.content.tags.TagEventParams;
import com.elverel.domain.dataquality.DataQualityEventParams;
import com.elverel.domain.observation.ITopicSubscriber;
import com.elverel.domain.observation.IVizportalQueueService;
import com.elverel.domain.observation.Topic;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DatasourceModifiedSubscriber
        implements
        ITopicSubscriber {
    /**
     * Fixed set of five topics. receive uses it to reject anything else, and getSubscribedTopics
     * returns this same instance.
     */
    private static final Set<Topic> SUBSCRIBED_TOPICS = EnumSet.of(
            Topic.DATA_QUALITY_INDICATOR_CHANGED,
            Topic.DATASOURCE_DERIVED_PERMS_CHANGED,
            Topic.PERMISSION_SET_CHANGED,
            Topic.TAG_ADDED,
            Topic.TAG_REMOVED);

    private final IAuthorizationService m_authorizationService;
    private final IDatabaseService m_databaseService;
    private final IVizportalQueueService m_vizportalQueueService;
    private final ISingleSiteQueryHandler m_singleSiteQueryHandler;

    @Autowired
    public DatasourceModifiedSubscriber(
            IAuthorizationService authorizationService,
            IDatabaseService databaseService,
            IVizportalQueueService vizportalQueueService,
            ISingleSiteQueryHandler singleSiteQueryHandler) {
        m_authorizationService = authorizationService;
        m_databaseService = databaseService;
        m_vizportalQueueService = vizportalQueueService;
        m_singleSiteQueryHandler = singleSiteQueryHandler;
    }

    @Override
    public void receive(Topic topic, Object message) {
        // Because this guard throws for any other topic, the switch below needs no default branch.
        if (!getSubscribedTopics().contains(topic)) {
            throw new TableauRuntimeException(
                    "Received unexpected topic " + topic,
                    new ServerStatusInfo(
                            new TableauErrorCode(
                                    2134452146),
                            TableauErrorSource.NeedsClassification,
                            TableauStatusCode.UNKNOWN));
        }

        // TAG_ADDED and TAG_REMOVED share one handler, since both only trigger an UPDATE for the
        // tagged datasources.
        switch (topic) {
        case DATA_QUALITY_INDICATOR_CHANGED:
            handleDataQualityEvent(message);
            break;
        case DATASOURCE_DERIVED_PERMS_CHANGED:
            handleDatasourceDerivedPermsChanged(message);
            break;
        case PERMISSION_SET_CHANGED:
            handlePermissionSetChanged(message);
            break;
        case TAG_ADDED:
        case TAG_REMOVED:
            handleTagEvent(message);
            break;
        }
    }

    private void handleDataQualityEvent(Object message) {
        // A message of the wrong type fails with IllegalArgumentException from Preconditions
        // instead of being ignored.
        Preconditions.checkArgument(message instanceof DataQualityEventParams);
        DataQualityEventParams eventParams = (DataQualityEventParams) message;
        if (eventParams.getContentItemType() != ContentType.DATASOURCE) {
            // Only deal w/ datasources here.
            return;
        }

        // One UPDATE event is sent, using the content item id as the datasource id.
        DatasourceEventParams msg =
                new DatasourceEventParams(
                        eventParams.getContentItemId(),
                        eventParams.getSiteId(),
                        IDatasourceEvent.EventType.UPDATE);

        m_vizportalQueueService.sendMessages(
                ImmutableMap.of(
                        IDatasourceEvent.class,
                        ImmutableList.of(msg)));
    }

    /**
     * Handles datasource derived-permission changes. The incoming DatasourceEventParams itself is
     * not forwarded.
     */
    private void handleDatasourceDerivedPermsChanged(Object message) {
        Preconditions.checkArgument(message instanceof DatasourceEventParams);
        DatasourceEventParams eventParams = (DatasourceEventParams) message;

        // Only database and table events are collected here, and no datasource event. When
        // affectsDerivedPermissions is false the multimap stays empty, and an empty map is still
        // passed to sendMessages.
        ListMultimap<Class<?>, Object> messages = ArrayListMultimap.create();

        if (eventParams.affectsDerivedPermissions()) {
            // Passes null for includeEmbedded, while handlePermissionSetChanged passes true.
            addExternalContentMessages(
                    eventParams.getDatasourceId(),
                    eventParams.getSiteId(),
                    messages, null);
        }

        m_vizportalQueueService.sendMessages(messages.asMap());
    }

    private void handlePermissionSetChanged(Object message) {
        Preconditions.checkArgument(
                message instanceof PermissionSetEventParams);
        PermissionSetEventParams eventParams =
                (PermissionSetEventParams) message;

        // Permission-set changes on any other authorizable type are ignored.
        if (eventParams.getTargetItemType() != AuthorizableType.Datasource) {
            return;
        }

        DatasourceEventParams datasourceEvent =
                new DatasourceEventParams(
                        eventParams.getTargetItemId(),
                        eventParams.getSiteId(),
                        IDatasourceEvent.EventType.UPDATE);

        // ArrayListMultimap groups messages by event class, and asMap then yields one collection
        // per class. For example, the result holds one IDatasourceEvent entry plus however many
        // database and table events the lookup adds.
        ListMultimap<Class<?>, Object> messages = ArrayListMultimap.create();
        messages.put(IDatasourceEvent.class, datasourceEvent);
        addExternalContentMessages(
                eventParams.getTargetItemId(),
                eventParams.getSiteId(),
                messages, true);

        m_vizportalQueueService.sendMessages(messages.asMap());
    }

    private void handleTagEvent(Object message) {
        Preconditions.checkArgument(message instanceof TagEventParams);
        TagEventParams eventParams = (TagEventParams) message;
        if (eventParams.getTaggedItemType() != ContentType.DATASOURCE) {
            // Only deal w/ datasources here.
            return;
        }

        // A null id list sends nothing. distinct drops repeated ids, so ids [5, 5, 9] yield two
        // UPDATE events, for 5 and 9, sent together in one call.
        if (eventParams.getTaggedItemIds() != null) {
            List<Object> messages =
                    eventParams.getTaggedItemIds()
                            .stream()
                            .distinct()
                            .map(
                                    (id) -> new DatasourceEventParams(
                                            id.intValue(),
                                            eventParams.getSiteId(),
                                            IDatasourceEvent.EventType.UPDATE))
                            .collect(Collectors.toList());

            m_vizportalQueueService.sendMessages(
                    ImmutableMap.of(
                            IDatasourceEvent.class,
                            messages));
        }
    }

    /**
     * Mutates the caller's multimap instead of returning a result, so the caller decides when the
     * combined batch is sent.
     */
    private void addExternalContentMessages(
            int datasourceId,
            int siteId,
            ListMultimap<Class<?>, Object> messages,
            Boolean includeEmbedded) {

        // Fetched before the query so that the lambda below can capture it. The lookup runs as
        // this site's service process user.
        IAuthenticatedUser serviceProcessUser =
                m_authorizationService.getAuthenticatedServiceProcessUser(
                        siteId);

        // The database lookup is wrapped in a lambda and handed to makeSingleSiteQuery together
        // with siteId, with the datasource id as a one-element set. The left side of the returned
        // pair holds database ids and the right side holds table ids.
        Pair<Set<Integer>, Set<Integer>> affectedExternalContent =
                m_singleSiteQueryHandler.makeSingleSiteQuery(
                        siteId,
                        () -> m_databaseService.getDatabaseAndTableIdsForSources(
                                serviceProcessUser,
                                Collections.singleton(datasourceId),
                                SourceType.Datasource,
                                includeEmbedded));

        Set<Integer> databaseIds = affectedExternalContent.getLeft();
        Set<Integer> tableIds = affectedExternalContent.getRight();

        // Each database id becomes an UPDATED DatabaseEventParams under IDatabaseEvent.class. Each
        // table id below becomes an UPDATED TableEventParams under ITableEvent.class. All of them
        // carry the same site id.
        databaseIds.forEach(
                (id) -> messages.put(
                        IDatabaseEvent.class,
                        new DatabaseEventParams(
                                id,
                                siteId,
                                IDatabaseEvent.EventType.UPDATED)));
        tableIds.forEach(
                (id) -> messages.put(
                        ITableEvent.class,
                        new TableEventParams(
                                id,
                                siteId,
                                ITableEvent.EventType.UPDATED)));
    }

    @Override
    public Set<Topic> getSubscribedTopics() {
        return SUBSCRIBED_TOPICS;
    }
}
