/*
 * Reacts to deletion events for datasources, flows and workbooks by removing the table-source
 * records tied to the deleted item. receive checks the topic against the fixed subscribed set and
 * routes it to one of three handlers. Each handler checks the notification's class, reads its site
 * id and resolves that site's service-process user. It then calls deleteTableSourcesForSource
 * through a single-site query for that site. The three handlers differ only in the params class,
 * the id getter and the SourceType passed on.
 */
package com.elverel.domain.content.databases;

import com.google.common.base.Preconditions;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.datasources.DatasourceEventParams;
import com.elverel.domain.content.flows.FlowEventParams;
import com.elverel.domain.content.workbooks.WorkbookEventParams;
import com.elverel.domain.observation.ITopicSubscriber;
import com.elverel.domain.observation.Topic;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.EnumSet;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.context.annotation.Lazy;

@Component
public class DatabaseServiceEventSubscriber implements ITopicSubscriber {

  private final IAuthorizationService m_authorizationService;
  private final IDatabaseService m_databaseService;
  private final ISingleSiteQueryHandler m_singleSiteQueryHandler;

  /**
   * Exactly three topics. getSubscribedTopics returns this same static set, and receive uses it to
   * reject any other topic.
   */
  private final static Set<Topic> SUBSCRIBED_TOPICS =
      EnumSet.of(Topic.DATASOURCE_DELETED, Topic.FLOW_DELETED, Topic.WORKBOOK_DELETED);

  @Autowired
  public DatabaseServiceEventSubscriber(
      IAuthorizationService authorizationService,
      @Lazy IDatabaseService databaseService,
      ISingleSiteQueryHandler singleSiteQueryHandler) {
    this.m_authorizationService = authorizationService;
    this.m_databaseService = databaseService;
    this.m_singleSiteQueryHandler = singleSiteQueryHandler;
  }

  @Override
  public void receive(Topic topic, Object notification) {
    // An unsubscribed topic fails loudly with a runtime exception instead of being ignored. Past
    // this check the switch only ever sees one of the three subscribed topics.
    if (!getSubscribedTopics().contains(topic)) {
      throw new TableauRuntimeException(
          "Received unexpected topic " + topic,
          new ServerStatusInfo(
              new TableauErrorCode(743482839),
              TableauErrorSource.NeedsClassification,
              TableauStatusCode.UNKNOWN));
    }
    switch (topic) {
      case DATASOURCE_DELETED:
        handleDatasourceModified(notification);
        break;
      case FLOW_DELETED:
        handleFlowModified(notification);
        break;
      case WORKBOOK_DELETED:
        handleWorkbookModified(notification);
        break;
      default:
        // only called for topics that are subscribed so nothing to do here for other topics
    }
  }

  private void handleDatasourceModified(Object notification) {
    // checkArgument throws IllegalArgumentException for a notification of another class, and also
    // for null, since instanceof is false for null.
    Preconditions.checkArgument(notification instanceof DatasourceEventParams);
    final DatasourceEventParams datasourceEventParams = (DatasourceEventParams) notification;
    final int siteId = datasourceEventParams.getSiteId();
    // The user is resolved from the event's site id before the single-site query starts, and the
    // lambda captures it.
    IAuthenticatedUser user = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);

    // makeSingleSiteQuery takes a value-returning lambda, so the delete is wrapped in one that
    // returns null.
    m_singleSiteQueryHandler.makeSingleSiteQuery(
        siteId,
        () -> {
          m_databaseService.deleteTableSourcesForSource(
              user, datasourceEventParams.getDatasourceId(), SourceType.Datasource);
          return null;
        });
  }

  /**
   * Same steps as the datasource handler, keyed by the flow id with SourceType.Flow.
   */
  private void handleFlowModified(Object notification) {
    Preconditions.checkArgument(notification instanceof FlowEventParams);
    final FlowEventParams flowEventParams = (FlowEventParams) notification;
    final int siteId = flowEventParams.getSiteId();
    IAuthenticatedUser user = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);

    m_singleSiteQueryHandler.makeSingleSiteQuery(
        siteId,
        () -> {
          m_databaseService.deleteTableSourcesForSource(
              user, flowEventParams.getFlowId(), SourceType.Flow);
          return null;
        });
  }

  /**
   * Same steps as the datasource handler, keyed by the workbook id with SourceType.Workbook.
   */
  private void handleWorkbookModified(Object notification) {
    Preconditions.checkArgument(notification instanceof WorkbookEventParams);
    final WorkbookEventParams workbookEventParams = (WorkbookEventParams) notification;
    final int siteId = workbookEventParams.getSiteId();
    IAuthenticatedUser user = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);

    m_singleSiteQueryHandler.makeSingleSiteQuery(
        siteId,
        () -> {
          m_databaseService.deleteTableSourcesForSource(
              user, workbookEventParams.getWorkbookId(), SourceType.Workbook);
          return null;
        });
  }

  @Override
  public Set<Topic> getSubscribedTopics() {
    return SUBSCRIBED_TOPICS;
  }
}
