package com.elverel.domain.extracts.usernotifications.emailformatters;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.util.UrlHelper;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.dataconnections.IDataConnection;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.flows.drafts.IFlowDraft;
import com.elverel.domain.content.flows.drafts.IFlowDraftService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.usernotifications.models.TableauEntity;
import com.elverel.domain.usernotifications.models.UserNotification;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Since a UserNotification is not tightly coupled with a single IContent,
 * some logic which is required to resolve the subject of a Notification
 * must be shared across several notification formatters. This component
 * provides that compile-time coupling where it otherwise does not exist.
 * <p>
 * This resolves the URL of the subject of the UserNotification, which can
 * be a Workbook, Datasource, Flow, Flow draft or Published connection.
 */
@Component
class ExtractNotificationTemplateUrlProvider {
  private final IAppConfig m_app;
  private final IAuthorizationService m_authorizationService;
  private final IUserService m_userService;
  private final ISiteService m_siteService;
  private final IDataConnectionService m_dataConnectionService;
  private final IFlowDraftService m_flowDraftService;

  @Autowired
  ExtractNotificationTemplateUrlProvider(final IAppConfig app,
                                         final IAuthorizationService authorizationService,
                                         final IUserService userService,
                                         final ISiteService siteService,
                                         final IDataConnectionService dataConnectionService,
                                         final IFlowDraftService flowDraftService) {
    m_app = app;
    m_authorizationService = authorizationService;
    m_userService = userService;
    m_siteService = siteService;
    m_dataConnectionService = dataConnectionService;
    m_flowDraftService = flowDraftService;
  }

  /**
   * The subject ID of a {@link UserNotification} may reference different types of entities which
   * is important to determine upfront before the proper resolution of the corresponding object model.
   *
   * @param notification The notification whose subject URL is resolved
   * @return A URL reference to navigate to the Subject of the Notification, or null if none can be resolved
   * @throws IllegalStateException if the subject type is not supported
   */
  String getSubjectUrl(final UserNotification notification) {
    final TableauEntity subject = notification.getSubject();

    // The site and content are looked up as the service process user of the target site.
    final IAuthenticatedUser authUser = m_authorizationService
            .getAuthenticatedServiceProcessUser(notification.getTargetSiteId());

    // The site is looked up for every subject type, including published connections, whose URL
    // does not use it.
    final ISite site = m_siteService.getSite(authUser, notification.getTargetSiteId());

    // Every case returns except a flow draft without a parent flow, which breaks out and returns
    // null.
    switch (subject.getType()) {
      case WORKBOOK:
        return UrlHelper.getWorkbookUrl(getVizportalUrlPrefix(), site.getUrlNamespace(), subject.getId());
      case DATASOURCE:
        return getDatasourceUrl(site, subject.getId(), authUser);
      case FLOW:
        return UrlHelper.getFlowUrl(getVizportalUrlPrefix(), site.getUrlNamespace(), subject.getId());
      case FLOW_DRAFT:
        // A draft links to its parent flow, if it has one
        final IFlowDraft flowDraft = m_flowDraftService.getDraftById(authUser, subject.getId());
        // Null when the draft has no parent flow, and then no link is produced.
        final Integer parentId = flowDraft.getFlowId();

        if (parentId != null) {
          return UrlHelper.getFlowUrl(getVizportalUrlPrefix(), site.getUrlNamespace(), parentId);
        }
        break;
      case PUBLISHED_CONNECTION_REVISION:
      case PUBLISHED_CONNECTION:
        // The URL is read from the notification content, not built here. It is null when the field
        // is missing.
        final Map<String, String> stringFields = notification.getContent().getStringFields();
        return stringFields.get("publishedConnectionUrl");
      default:
        // Other entity types throw instead of yielding null, so an unhandled type surfaces to the
        // caller.
        throw new IllegalStateException("getSubjectUrl called for unsupported content type: " + subject.getType().toString());
    }
    return null;
  }

  /**
   * Builds the datasource URL from the first data connection of the datasource.
   */
  private String getDatasourceUrl(final ISite site,
                                  final Integer datasourceId,
                                  final IAuthenticatedUser authUser) {
    // Only the first data connection is used. An empty result passes a null id to UrlHelper.
    final List<IDataConnection> dataConnectionResult =
        m_dataConnectionService.findByDatasourceId(authUser, datasourceId);

    // If the list is empty, no data connection id is found.
    final Integer dataConnectionId = dataConnectionResult.isEmpty() ? null : dataConnectionResult.get(0).getId();

    return UrlHelper.getDatasourceUrl(getVizportalUrlPrefix(), site.getUrlNamespace(), dataConnectionId);
  }

  private String getVizportalUrlPrefix() {
    // Read from configuration on every call. It is the prefix of every link built here.
    return m_app.getString("svcmonitor.notification.smtp.canonical_url");
  }
}
