/*
 * Reacts to project changes by queueing update events for the content those projects hold. receive
 * checks the topic against the subscribed set and routes permission-set changes and project events
 * to separate handlers. Each handler runs sendUpdatedMessagesForItemsInProjects inside a
 * single-site query for every affected site. That method gathers datasource, flow and workbook ids
 * through the site's service user and, for every topic except a name change, also the databases
 * and tables those items reference. It then groups the events by event interface and hands them to
 * the queue service in one sendMessages call.
 */
package com.elverel.domain.content.projects;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.AuthorizableType;
import com.elverel.domain.content.PermissionSetEventParams;
import com.elverel.domain.content.databases.IDatabaseService;
import com.elverel.domain.content.databases.SourceType;
import com.elverel.domain.content.databases.observers.DatabaseEventParams;
import com.elverel.domain.content.databases.observers.IDatabaseEvent;
import com.elverel.domain.content.datasources.DatasourceEventParams;
import com.elverel.domain.content.datasources.IDatasourceEvent;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.flows.FlowEventParams;
import com.elverel.domain.content.flows.IFlowEvent;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.tables.observers.ITableEvent;
import com.elverel.domain.content.tables.observers.TableEventParams;
import com.elverel.domain.content.workbooks.IWorkbookEvent;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.content.workbooks.WorkbookEventParams;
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
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring bean whose service dependencies are all injected through the constructor and stored in
 * final fields, so one instance can serve each notification without keeping per-call state.
 */
@Component
public class ProjectModifiedSubscriber implements ITopicSubscriber {
  /**
   * Subscribed topics
   */
  private static final Set<Topic> SUBSCRIBED_TOPICS = EnumSet.of(
      Topic.PERMISSION_SET_CHANGED,
      Topic.PROJECT_ANCESTOR_CHANGED,
      Topic.PROJECT_LOCKED,
      Topic.PROJECT_NAME_CHANGED,
      Topic.PROJECT_OWNER_CHANGED
      );

  /**
   * Used only for the single info line logged per cascade.
   */
  private Logger m_logger = LoggerFactory.getLogger(ProjectModifiedSubscriber.class);

  private final IAuthorizationService m_authorizationService;

  private final IDatabaseService m_databaseService;

  private final IDatasourceService m_datasourceService;

  private final IFlowService m_flowService;

  private final IVizportalQueueService m_vizportalQueueService;

  private final IWorkbookService m_workbookService;

  /**
   * Every cascade runs inside makeSingleSiteQuery for its site id, so the id lookups below are
   * issued in the context of that one site.
   */
  private final ISingleSiteQueryHandler m_singleSiteQueryHandler;

  @Autowired
  public ProjectModifiedSubscriber(IAuthorizationService authorizationService,
      IDatabaseService databaseService,
      IDatasourceService datasourceService,
      IFlowService flowService,
      IVizportalQueueService vizportalQueueService,
      IWorkbookService workbookService,
      ISingleSiteQueryHandler singleSiteQueryHandler) {
    m_authorizationService = authorizationService;
    m_databaseService = databaseService;
    m_datasourceService = datasourceService;
    m_flowService = flowService;
    m_vizportalQueueService = vizportalQueueService;
    m_workbookService = workbookService;
    m_singleSiteQueryHandler = singleSiteQueryHandler;
  }

  /**
   * Dispatches one notification; the notification must be the params type the topic's handler
   * expects, or Preconditions.checkArgument throws IllegalArgumentException.
   */
  public void receive(Topic topic, Object notification) {
    // A topic outside SUBSCRIBED_TOPICS is rejected with a TableauRuntimeException instead of
    // being ignored.
    if (!getSubscribedTopics().contains(topic)) {
      throw new TableauRuntimeException("Received unexpected topic " + topic,
          new ServerStatusInfo(new TableauErrorCode(-1477461595), TableauErrorSource.NeedsClassification,
              TableauStatusCode.UNKNOWN));
    }

    switch (topic) {
    case PERMISSION_SET_CHANGED:
      // Permission changes pass no external-content flag; that handler always calls the cascade
      // with external content included.
      handlePermissionSetChanged(notification, "PermissionSet");
      break;
    case PROJECT_ANCESTOR_CHANGED:
      // Ancestor, lock and owner changes cascade to databases and tables as well (flag true); only
      // the name change below passes false.
      handleProjectEvent(notification, true, "ParentProject");
      break;
    case PROJECT_LOCKED:
      handleProjectEvent(notification, true, "PermissionsLocked");
      break;
    case PROJECT_OWNER_CHANGED:
      handleProjectEvent(notification, true, "ProjectOwner");
      break;
    case PROJECT_NAME_CHANGED:
      // A name change does not cascade to external content
      handleProjectEvent(notification, false, "Name");
      break;
    // Every subscribed topic has its own case, and other topics were already rejected above, so
    // this branch does nothing.
    default:
      break;
    }
  }

  /**
   * Only permission sets on a project that grant project_leader or inherited_project_leader
   * trigger a cascade. For example, caps {read, project_leader} on a project cascade, while caps
   * {read} alone, or any caps on a non-project target, change nothing.
   */
  private void handlePermissionSetChanged(Object notification, String attributeChanged) {
    Preconditions.checkArgument(notification instanceof PermissionSetEventParams);
    PermissionSetEventParams permissionSetEventParams = (PermissionSetEventParams) notification;
    if (permissionSetEventParams.getTargetItemType() == AuthorizableType.Project && 
        permissionSetEventParams.getPermissionSetCaps().stream()
          .anyMatch(p -> (p == Cap.project_leader || p == Cap.inherited_project_leader))) {

      // Project leader changes affect content in every project of the subtree
      m_singleSiteQueryHandler.makeSingleSiteQuery(permissionSetEventParams.getSiteId(), 
          () ->
          sendUpdatedMessagesForItemsInProjects(permissionSetEventParams.getSiteId(),
              ImmutableList.copyOf(permissionSetEventParams.getProjectsIdsInSubtree()), true, attributeChanged));
    }
  }

  /**
   * The event carries project ids grouped by site; a null map means no work. For example, {1: [10,
   * 11], 2: [20]} gives two single-site queries, one cascading projects 10 and 11 on site 1 and
   * one cascading project 20 on site 2.
   */
  private void handleProjectEvent(Object notification, boolean includeExternalContent, String attributeChanged) {
    Preconditions.checkArgument(notification instanceof ProjectEventParams);
    ProjectEventParams projectEventParams = (ProjectEventParams) notification;
    if (projectEventParams.getProjectIdsBySiteIds() != null) {
      projectEventParams.getProjectIdsBySiteIds().forEach((siteId, projectIds) -> {
        m_singleSiteQueryHandler.makeSingleSiteQuery(siteId, 
            () -> sendUpdatedMessagesForItemsInProjects(siteId, projectIds, includeExternalContent, attributeChanged));
      });
    }
  }

  /**
   * Builds and sends the update events for one site. A null or empty project list returns before
   * anything is logged, looked up or queued.
   */
  private void sendUpdatedMessagesForItemsInProjects(int siteId, Collection<Integer> projectIds, boolean includeExternalContent, String attributeChanged){
    if( projectIds == null || projectIds.isEmpty() ) {
      return;
    }

    m_logger.info("[Large graph cascade event]  Project attribute {} changed for {} projects. Adding events for all contained tableau content and {} external content.",
        attributeChanged,
        projectIds.size(),
        (includeExternalContent ? "all referenced" : "no")
        );

    // Enqueue datasource, flow, and workbook changes

    IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);

    // Map of event type to the messages to send
    Map<Class<?>, Collection<Object>> messagesByType = new HashMap<Class<?>, Collection<Object>>();

    // Collecting the ids into a HashSet drops duplicates, so each datasource gets one event. The 0
    // and Integer.MAX_VALUE arguments give the widest range the int parameters allow.
    Set<Integer> datasourceIds = new HashSet<Integer>(
        m_datasourceService.getDatasourceIdsForInternalOperation(serviceUser,projectIds,0,Integer.MAX_VALUE));

    // For example, datasource ids {5, 7} become two DatasourceEventParams on this site.
    // Datasources use EventType.UPDATE, while the other types use UPDATED.
    Collection<Object> messages = datasourceIds.stream().map(dsId ->
    new DatasourceEventParams(dsId, siteId, IDatasourceEvent.EventType.UPDATE)
        ).collect(Collectors.toList());
    messagesByType.put(IDatasourceEvent.class, messages);

    Set<Integer> flowIds = new HashSet<Integer>(
        m_flowService.getFlowIdsForInternalOperation(serviceUser,projectIds,0,Integer.MAX_VALUE));

    // Reusing the messages variable is harmless: the previous list is already stored in the map
    // under its own key.
    messages = flowIds.stream().map(flowId ->
    new FlowEventParams(flowId, siteId, IFlowEvent.EventType.UPDATED)
        ).collect(Collectors.toList());
    messagesByType.put(IFlowEvent.class, messages);

    Set<Integer> workbookIds = new HashSet<Integer>(
        m_workbookService.getWorkbookIdsForInternalOperation(serviceUser,projectIds,0,Integer.MAX_VALUE));

    messages = workbookIds.stream().map(wbId ->
    new WorkbookEventParams(wbId, siteId, IWorkbookEvent.EventType.UPDATED)
        ).collect(Collectors.toList());
    messagesByType.put(IWorkbookEvent.class, messages);
    
    // When this is false, only datasource, flow and workbook events are sent.
    if (includeExternalContent) {

      // Enqueue database and table changes.

      // Get databases and tables tied to the datasources
      Pair<Set<Integer>, Set<Integer>> dbIds = m_databaseService.getDatabaseAndTableIdsForSources(
          serviceUser, datasourceIds, SourceType.Datasource, null);
      // Both sides are copied into new HashSets so the flow and workbook results below can be
      // merged in; a database referenced by both a datasource and a workbook therefore gets one
      // event.
      Set<Integer> databaseIds = new HashSet<Integer>(dbIds.getLeft());
      Set<Integer> tableIds = new HashSet<Integer>(dbIds.getRight());
  
      // Do the same for flows
      dbIds = m_databaseService.getDatabaseAndTableIdsForSources(
          serviceUser, flowIds, SourceType.Flow, null);

      databaseIds.addAll( dbIds.getLeft() );
      tableIds.addAll( dbIds.getRight() );
  
      // Do the same for workbooks
      dbIds = m_databaseService.getDatabaseAndTableIdsForSources(
          serviceUser, workbookIds, SourceType.Workbook, null);

      databaseIds.addAll( dbIds.getLeft() );
      tableIds.addAll( dbIds.getRight() );
      
      // One DatabaseEventParams (UPDATED) is built per merged database id for this site.
      messages = databaseIds.stream().map(dbId ->
      new DatabaseEventParams(dbId, siteId, IDatabaseEvent.EventType.UPDATED)
          ).collect(Collectors.toList());
      messagesByType.put(IDatabaseEvent.class, messages);
  
      // Despite the lambda's parameter name, these are the merged table ids, and each one becomes
      // a TableEventParams (UPDATED).
      messages = tableIds.stream().map(dbId ->
      new TableEventParams(dbId, siteId, ITableEvent.EventType.UPDATED)
          ).collect(Collectors.toList());
      messagesByType.put(ITableEvent.class, messages);

    }

    // Enqueue multi-message send
    m_vizportalQueueService.sendMessages(messagesByType);

  }
  
  /**
   * This returns the same static EnumSet that receive uses to validate incoming topics.
   */
  public Set<Topic> getSubscribedTopics() {
    return SUBSCRIBED_TOPICS;
  }

}
