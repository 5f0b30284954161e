/*
 * Turns permission, tag and derived-permission notifications into UPDATED events for the affected
 * workbooks, databases and tables, and sends them through the queue service. receive checks the
 * topic against the subscribed set and passes the notification to one handler per topic. Each
 * handler checks and casts the notification to the params type it expects. It then finds the
 * affected ids through the workbook or database service, acting as a service process user. Finally
 * it groups the messages by event interface and sends them with a single sendMessages call.
 * Lookups for databases and tables go through single-site queries for the notification's site.
 */
package com.elverel.domain.content.workbooks;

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
import com.elverel.domain.content.views.IView;
import com.elverel.domain.observation.ITopicSubscriber;
import com.elverel.domain.observation.IVizportalQueueService;
import com.elverel.domain.observation.Topic;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class WorkbookModifiedSubscriber implements ITopicSubscriber {

    /**
     * The only topics that receive accepts. getSubscribedTopics returns this same set, so the
     * check in receive and the advertised subscription always agree.
     */
    private static final Set<Topic> SUBSCRIBED_TOPICS = EnumSet.of(
        Topic.PERMISSION_SET_CHANGED,
        Topic.TAG_ADDED,
        Topic.TAG_REMOVED,
        Topic.WORKBOOK_DERIVED_PERMS_CHANGED
    );

    private final IAuthorizationService m_authorizationService;

    private final IDatabaseService m_databaseService;

    private final IWorkbookService m_workbookService;

    private final IVizportalQueueService m_vizportalQueueService;

    private final ISingleSiteQueryHandler m_singleSiteQueryHandler;

    @Autowired
    public WorkbookModifiedSubscriber(IAuthorizationService authorizationService, IDatabaseService databaseService,
        IWorkbookService workbookService, IVizportalQueueService vizportalQueueService,
        ISingleSiteQueryHandler singleSiteQueryHandler) {
        this.m_authorizationService = authorizationService;
        this.m_databaseService = databaseService;
        this.m_workbookService = workbookService;
        this.m_vizportalQueueService = vizportalQueueService;
        this.m_singleSiteQueryHandler = singleSiteQueryHandler;
    }

    @Override
    public void receive(Topic topic, Object notification) {
        if (!getSubscribedTopics().contains(topic)) {
            // A topic outside SUBSCRIBED_TOPICS is rejected before the switch, so the switch needs
            // no default case.
            throw new TableauRuntimeException("Received unexpected topic " + topic, new ServerStatusInfo(new TableauErrorCode(-1953319281), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
        }
        switch (topic) {
            case PERMISSION_SET_CHANGED: {
                handlePermissionSetChanged(notification);
                break;
            }
            case TAG_ADDED:
            case TAG_REMOVED:
                handleTagEvent(notification);
                break;
            case WORKBOOK_DERIVED_PERMS_CHANGED:
                handleWorkbookDerivedPermsChanged(notification);
                break;
        }
    }

    private void handlePermissionSetChanged(Object notification) {
        Preconditions.checkArgument(notification instanceof PermissionSetEventParams);
        PermissionSetEventParams permissionSetEventParams = (PermissionSetEventParams) notification;
        m_singleSiteQueryHandler.makeSingleSiteQuery(permissionSetEventParams.getSiteId(), () ->
            handlePermissionSetChangedSingleSite(permissionSetEventParams));
    }

    private void handlePermissionSetChangedSingleSite(PermissionSetEventParams permissionSetEventParams) {
        // Only workbook and view targets produce messages, and permission changes on any other
        // item type are ignored.
        if (permissionSetEventParams.getTargetItemType() == AuthorizableType.Workbook) {
            // A workbook target gets one UPDATED event for itself, plus UPDATED events for the
            // databases and tables that its embedded sources use (isEmbedded true).
            WorkbookEventParams message = new WorkbookEventParams(permissionSetEventParams.getTargetItemId(), permissionSetEventParams.getSiteId(), IWorkbookEvent.EventType.UPDATED);

            // Messages grouped by their event class.
            ListMultimap<Class<?>, Object> messages = ArrayListMultimap.create();
            messages.put(IWorkbookEvent.class, message);

            addExternalContentMessages(permissionSetEventParams.getTargetItemId(), permissionSetEventParams.getSiteId(), messages, true /* isEmbedded */);

            // asMap groups the multimap by class, for example {IWorkbookEvent: [wb 7],
            // IDatabaseEvent: [db 3, db 5], ITableEvent: [t 11]}, so one call sends all three
            // kinds.
            m_vizportalQueueService.sendMessages(messages.asMap());
        } else if (permissionSetEventParams.getTargetItemType() == AuthorizableType.View) {
            IAuthenticatedUser processUser = m_authorizationService.getAuthenticatedServiceProcessUser(permissionSetEventParams.getSiteId());
            // A view target is mapped to its workbook, and only that workbook gets an UPDATED
            // event. No database or table messages are added in this branch.
            IView view = m_workbookService.getView(processUser, permissionSetEventParams.getTargetItemId());

            WorkbookEventParams message = new WorkbookEventParams(view.getWorkbookId(), permissionSetEventParams.getSiteId(), IWorkbookEvent.EventType.UPDATED);
            m_vizportalQueueService.sendMessages(ImmutableMap.of(
                    IWorkbookEvent.class, ImmutableList.of(message)
            ));
        }
    }

    private void handleTagEvent(Object notification) {
        Preconditions.checkArgument(notification instanceof TagEventParams);
        TagEventParams tagEventParams = (TagEventParams) notification;
        // Tags on anything other than views, and notifications with no tagged ids, send nothing.
        if (tagEventParams.getTaggedItemType() != ContentType.VIEW || tagEventParams.getTaggedItemIds() == null) {
            return;
        }

        IAuthenticatedUser processUser = m_authorizationService.getAuthenticatedServiceProcessUser();
        Collection<IView> views = m_workbookService.getViewsForIds(processUser, tagEventParams.getTaggedItemIds());
        // distinct merges views from the same workbook. For example, tagging views 1 and 2 (both
        // in workbook 9) and view 3 (in workbook 4) sends two events, for workbooks 9 and 4, in
        // the order they are first seen.
        List<Object> messages = views.stream()
            .map(IView::getWorkbookId)
            .distinct()
            .map(wbId -> new WorkbookEventParams(wbId, tagEventParams.getSiteId(), IWorkbookEvent.EventType.UPDATED))
            .collect(Collectors.toList());

        m_vizportalQueueService.sendMessages(ImmutableMap.of(IWorkbookEvent.class, messages));
    }

    private void handleWorkbookDerivedPermsChanged(Object notification) {
        Preconditions.checkArgument(notification instanceof WorkbookEventParams);
        WorkbookEventParams workbookEventParams = (WorkbookEventParams) notification;

        ListMultimap<Class<?>, Object> messages = ArrayListMultimap.create();
        // If the change does not affect derived permissions, the multimap stays empty and
        // sendMessages is still called with an empty map.
        if (workbookEventParams.affectsDerivedPermissions()) {
            // The null isEmbedded value is passed unchanged to getDatabaseAndTableIdsForSources,
            // whereas a direct workbook permission change passes true.
            addExternalContentMessages(workbookEventParams.getWorkbookId(), workbookEventParams.getSiteId(), messages, null /* isEmbedded */);
        }

        m_vizportalQueueService.sendMessages(messages.asMap());
    }

    /**
     * Add all databases and tables used by the workbook to the given multimap of messages.
     * The additional messages have type IDatabaseEvent and ITableEvent respectively.
     */
    private void addExternalContentMessages(int workbookId, int siteId, ListMultimap<Class<?>, Object> messages, Boolean isEmbedded) {
        // The service process user is fetched outside the single-site query, and the lambda
        // captures it.
        IAuthenticatedUser apu = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        // The lookup covers this one workbook as its only source. The left set holds database ids
        // and the right set holds table ids.
        Pair<Set<Integer>, Set<Integer>> resourceIds = m_singleSiteQueryHandler.makeSingleSiteQuery(siteId, () ->
                m_databaseService.getDatabaseAndTableIdsForSources(apu, Collections.singleton(workbookId),
                        SourceType.Workbook, isEmbedded));
        Set<Integer> databaseIds = resourceIds.getLeft();
        Set<Integer> tableIds = resourceIds.getRight();
        // Appends to the caller's multimap, so entries already in it, such as the workbook event,
        // are kept. Each id in the sets becomes one UPDATED event on the same site.
        databaseIds.forEach(id -> messages.put(IDatabaseEvent.class, new DatabaseEventParams(id, siteId, IDatabaseEvent.EventType.UPDATED)));
        tableIds.forEach(id -> messages.put(ITableEvent.class, new TableEventParams(id, siteId, ITableEvent.EventType.UPDATED)));
    }

    @Override
    public Set<Topic> getSubscribedTopics() {
        return SUBSCRIBED_TOPICS;
    }
}
