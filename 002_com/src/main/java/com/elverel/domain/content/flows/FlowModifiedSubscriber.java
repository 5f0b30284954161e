/*
 * Turns flow-related notifications into queued change events. receive checks the topic against the
 * subscribed set and routes it to one handler, which casts the notification to the params type it
 * expects and builds FlowEventParams messages. Messages are grouped by event interface class
 * (IFlowEvent, IDatabaseEvent, ITableEvent), and each handled notification ends in a single
 * sendMessages call to the queue service. When derived permissions are affected, or a flow's
 * permission set changes, addExternalContentMessages queries the site for the databases and tables
 * that use the flow as a source and adds an UPDATED event for each. No state is kept between calls
 * beyond the injected services.
 */
package com.elverel.domain.content.flows;

import com.google.common.base.Preconditions;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ListMultimap;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.AuthorizableType;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.PermissionSetEventParams;
import com.elverel.domain.content.databases.IDatabaseService;
import com.elverel.domain.content.databases.SourceType;
import com.elverel.domain.content.databases.observers.DatabaseEventParams;
import com.elverel.domain.content.databases.observers.IDatabaseEvent;
import com.elverel.domain.content.flows.IFlowEvent.EventType;
import com.elverel.domain.content.tables.observers.ITableEvent;
import com.elverel.domain.content.tables.observers.TableEventParams;
import com.elverel.domain.content.tags.TagEventParams;
import com.elverel.domain.dataquality.DataQualityEventParams;
import com.elverel.domain.export.SiteImportEventParams;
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
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class FlowModifiedSubscriber implements ITopicSubscriber
{
    private final IAppConfig m_app;
    private final IAuthorizationService m_authorizationService;
    private final IDatabaseService m_databaseService;
    private final IVizportalQueueService m_vizportalQueueService;
    private final FlowRuntimeOwnerHelper m_flowRuntimeOwnerHelper;
    private final ISingleSiteQueryHandler m_singleSiteQueryHandler;

    // Table name used to look up imported ids after a site import.
    private static final String FLOW_TABLE_NAME = "flows";

    /**
     * receive tests each incoming topic against this set through getSubscribedTopics. Every topic
     * listed here has its own branch in the switch, so a newly added topic also needs a matching
     * case, or it reaches default and is silently ignored.
     */
    private static final Set<Topic> SUBSCRIBED_TOPICS = EnumSet.of(
        Topic.DATA_QUALITY_INDICATOR_CHANGED,
        Topic.FLOW_CREATED,
        Topic.FLOW_DELETED,
        Topic.FLOW_MODEL_FAILED,
        Topic.FLOW_MODEL_READY,
        Topic.FLOW_OWNER_CHANGED,
        Topic.FLOW_UPDATED,
        Topic.PERMISSION_SET_CHANGED,
        Topic.SITE_IMPORT_COMPLETE,
        Topic.TAG_ADDED,
        Topic.TAG_REMOVED
    );

    @Autowired
    public FlowModifiedSubscriber(IAppConfig app, IAuthorizationService authorizationService, IDatabaseService databaseService,
        IVizportalQueueService vizportalQueueService, FlowRuntimeOwnerHelper flowRuntimeOwnerHelper,
        ISingleSiteQueryHandler singleSiteQueryHandler)
    {
        m_app = app;
        m_authorizationService = authorizationService;
        m_databaseService = databaseService;
        m_vizportalQueueService = vizportalQueueService;
        m_flowRuntimeOwnerHelper = flowRuntimeOwnerHelper;
        m_singleSiteQueryHandler = singleSiteQueryHandler;
    }

    @Override
    public void receive(Topic topic, Object notification)
    {
        // A topic outside the subscribed set is rejected with a runtime exception before any
        // handler runs, so nothing is sent for it.
        if(!getSubscribedTopics().contains(topic))
        {
            throw new TableauRuntimeException("Received unexpected topic " + topic,
                new ServerStatusInfo(new TableauErrorCode(-2084375296), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
        }

        // The five lifecycle topics share handleFlowModified and differ only in the EventType
        // stamped on the outgoing message. TAG_ADDED and TAG_REMOVED share handleTagEvent, which
        // reports both as UPDATED.
        switch(topic)
        {
        case FLOW_CREATED:
            handleFlowModified(notification, EventType.CREATED);
            break;
        case FLOW_UPDATED:
            handleFlowModified(notification, EventType.UPDATED);
            break;
        case FLOW_DELETED:
            handleFlowModified(notification, EventType.DELETED);
            break;
        case FLOW_MODEL_READY:
            handleFlowModified(notification, EventType.MODEL_READY);
            break;
        case FLOW_MODEL_FAILED:
            handleFlowModified(notification, EventType.MODEL_FAILED);
            break;
        case DATA_QUALITY_INDICATOR_CHANGED:
            handleDataQualityEvent(notification);
            break;
        case TAG_ADDED:
        case TAG_REMOVED:
            handleTagEvent(notification);
            break;
        case FLOW_OWNER_CHANGED:
            handleFlowOwnerChanged(notification);
            break;
        case PERMISSION_SET_CHANGED:
            handlePermissionSetChanged(notification);
            break;
        case SITE_IMPORT_COMPLETE:
            handleSiteImportComplete(notification);
            break;
        default:
            break;
        }
    }

    private void handleDataQualityEvent(Object notification)
    {
        // checkArgument throws IllegalArgumentException if the notification is not the expected
        // params type; the other handlers open with the same guard.
        Preconditions.checkArgument(notification instanceof DataQualityEventParams);
        DataQualityEventParams dataQualityEventParams = (DataQualityEventParams)notification;
        // Events for content other than flows are ignored. For a flow, the content item id is used
        // as the flow id and the change is reported as UPDATED.
        if(dataQualityEventParams.getContentItemType() == ContentType.FLOW)
        {
            final FlowEventParams message = new FlowEventParams(dataQualityEventParams.getContentItemId(),
                dataQualityEventParams.getSiteId(), EventType.UPDATED);
            m_vizportalQueueService.sendMessages(ImmutableMap.of(IFlowEvent.class, ImmutableList.of(message)));
        }
    }

    private void handleFlowOwnerChanged(Object notification)
    {
        Preconditions.checkArgument(notification instanceof FlowEventParams);
        FlowEventParams flowEventParams = (FlowEventParams)notification;
        // The helper applies the owner change before the UPDATED notification is built, so if the
        // helper throws, no message is sent.
        m_flowRuntimeOwnerHelper.handleFlowOwnerChanged(flowEventParams.getSiteId(), flowEventParams.getFlowId());
        handleFlowModified(notification, EventType.UPDATED);
    }

    private void handleFlowModified(Object notification, EventType eventTypeFromTopic)
    {
        Preconditions.checkArgument(notification instanceof FlowEventParams);
        // The multimap keeps one list per event class, and asMap turns it into the map that
        // sendMessages takes. For example, flow 7 on site 3 linked to database 10 and tables 20
        // and 21 yields IFlowEvent→[flow 7], IDatabaseEvent→[10] and ITableEvent→[20, 21].
        final ListMultimap<Class<?>, Object> messages = ArrayListMultimap.create();
        FlowEventParams flowEventParams = (FlowEventParams)notification;
        // A new message copies the flow and site ids but takes its event type from the topic, not
        // from the incoming params.
        FlowEventParams message = new FlowEventParams(flowEventParams.getFlowId(), flowEventParams.getSiteId(), eventTypeFromTopic);
        messages.put(IFlowEvent.class, message);

        if(flowEventParams.affectsDerivedPermissions())
        {
            // Passes null as the embedded argument; handlePermissionSetChanged passes true for the
            // same lookup.
            addExternalContentMessages(flowEventParams.getFlowId(), flowEventParams.getSiteId(), messages, null);
        }

        m_vizportalQueueService.sendMessages(messages.asMap());
    }

    private void handlePermissionSetChanged(Object notification)
    {
        Preconditions.checkArgument(notification instanceof PermissionSetEventParams);
        final PermissionSetEventParams permissionSetEventParams = (PermissionSetEventParams)notification;
        // Only Flow targets are handled. Related databases and tables are added here every time,
        // without the affectsDerivedPermissions check that handleFlowModified makes.
        if(permissionSetEventParams.getTargetItemType() == AuthorizableType.Flow)
        {
            FlowEventParams message = new FlowEventParams(
                permissionSetEventParams.getTargetItemId(), permissionSetEventParams.getSiteId(), EventType.UPDATED);
            ListMultimap<Class<?>, Object> messages = ArrayListMultimap.create();
            messages.put(IFlowEvent.class, message);
            addExternalContentMessages(permissionSetEventParams.getTargetItemId(),
                 permissionSetEventParams.getSiteId(), messages, true);
            m_vizportalQueueService.sendMessages(messages.asMap());
        }
    }

    private void handleTagEvent(Object notification)
    {
        Preconditions.checkArgument(notification instanceof TagEventParams);
        final TagEventParams tagEventParams = (TagEventParams)notification;
        // A null id list skips the event entirely, while an empty list still produces a send
        // containing an empty message list.
        if(tagEventParams.getTaggedItemType() == ContentType.FLOW && tagEventParams.getTaggedItemIds() != null)
        {
            // distinct removes repeated ids, so tagged ids [4, 4, 9] produce two UPDATED messages,
            // one for flow 4 and one for flow 9.
            final List<FlowEventParams> messages = tagEventParams.getTaggedItemIds().stream()
                .distinct()
                .map(flowId -> new FlowEventParams(flowId, tagEventParams.getSiteId(), IFlowEvent.EventType.UPDATED))
                .collect(Collectors.toList());
            m_vizportalQueueService.sendMessages((Map) ImmutableMap.of(IFlowEvent.class, messages));
        }
    }

    private void handleSiteImportComplete(Object notification)
    {
        // The flag is checked before the precondition, so while the flag is off the notification
        // is not even type-checked.
        if(!m_app.getBool("features.MaestroInDataCatalog"))
        {
            // If this feature flag is off, do nothing.
            return;
        }
        Preconditions.checkArgument(notification instanceof SiteImportEventParams);
        SiteImportEventParams siteImportEventParams = (SiteImportEventParams)notification;
        // Takes the ids of flow rows that the import created, pairs each with the new site id, and
        // reports them as CREATED. An empty id list still results in a sendMessages call with an
        // empty list.
        List<Integer> importedFlowIds = siteImportEventParams.getIdMapping().getAllImportedIdsForTable(FLOW_TABLE_NAME);
        final List<FlowEventParams> messages = importedFlowIds.stream()
            .map(flowId -> new FlowEventParams(flowId, siteImportEventParams.getNewSiteId(), EventType.CREATED))
            .collect(Collectors.toList());
        m_vizportalQueueService.sendMessages((Map) ImmutableMap.of(IFlowEvent.class, messages));
    }

    private void addExternalContentMessages(int flowId, int siteId, ListMultimap<Class<?>, Object> messages, Boolean isEmbedded)
    {
        // The lookup runs as the site's service process user, inside a query scoped by
        // makeSingleSiteQuery to siteId. The flow is passed as a one-element source set of type
        // SourceType.Flow.
        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        Pair<Set<Integer>, Set<Integer>> databaseAndTableIds = m_singleSiteQueryHandler.makeSingleSiteQuery(
            siteId,
            () -> m_databaseService.getDatabaseAndTableIdsForSources(
                serviceProcessUser, Collections.singleton(flowId), SourceType.Flow, isEmbedded));

        // The left side holds database ids and the right side holds table ids. Each id is appended
        // to the caller's multimap as an UPDATED event for siteId, and the caller sends those
        // events.
        Set<Integer> databaseIds = databaseAndTableIds.getLeft();
        Set<Integer> tableIds = databaseAndTableIds.getRight();
        databaseIds.forEach(databaseId -> messages.put(IDatabaseEvent.class,
            new DatabaseEventParams(databaseId, siteId, IDatabaseEvent.EventType.UPDATED)));
        tableIds.forEach(tableId -> messages.put(ITableEvent.class,
            new TableEventParams(tableId, siteId, ITableEvent.EventType.UPDATED)));
    }

    @Override
    public Set<Topic> getSubscribedTopics()
    {
        return SUBSCRIBED_TOPICS;
    }
}
