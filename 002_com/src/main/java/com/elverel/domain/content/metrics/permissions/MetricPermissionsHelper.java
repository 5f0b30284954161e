/*
 * Answers and enforces permission questions about metrics and the projects, workbooks and views
 * around them, mostly by delegating to the injected authorization service. The boolean userCan*
 * checks accept service process users at once and otherwise ask the authorization service whether
 * the user's id holds one capability on one piece of content. The assert* methods turn those
 * answers into a PermissionDeniedException through assertTrue, except ownership, which throws
 * UserCannotBeOwnerException. Refresh checks first use the external service client to resolve a
 * metric parent to its base view and workbook. Fields are final and set once by the constructor,
 * so no mutable state is shared between calls.
 */
package com.elverel.domain.content.metrics.permissions;

import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.authorization.PermissionSetParams;
import com.elverel.domain.content.metrics.MetricParent;
import com.elverel.domain.content.metrics.configuration.MetricsConfiguration;
import com.elverel.domain.content.metrics.entity.Metric;
import com.elverel.domain.content.metrics.exceptions.errorcodes.MetricErrorCode;
import com.elverel.domain.content.metrics.service.MetricsExternalServiceClient;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.UserCannotBeOwnerException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Encapsulate the permissions logic for a metric.
 * <p>
 * Most methods delegate to the authorization service.
 */
@Component
public class MetricPermissionsHelper {

  /**
   * Every capability check, service-process-user test and impersonation in this class goes through
   * this service.
   */
  private final IAuthorizationService m_authorizationService;
  /**
   * Read only by assertAuthorizedToRefresh, which uses it to turn a metric parent into a base view
   * id and then into a view.
   */
  private final MetricsExternalServiceClient m_externalServiceClient;
  private final MetricsConfiguration m_metricsConfiguration;

  @Autowired
  public MetricPermissionsHelper(
      final IAuthorizationService authorizationService,
      final MetricsExternalServiceClient externalServiceClient,
      final MetricsConfiguration metricsConfiguration) {

    m_authorizationService = authorizationService;
    m_externalServiceClient = externalServiceClient;
    m_metricsConfiguration = metricsConfiguration;
  }

  /**
   * delete all permissions for a given piece of content.
   */
  public void deletePermissionsForContent(
      final IAuthenticatedUser serviceProcessUser,
      final AuthorizableType authorizableType, final int contentId) {
    m_authorizationService.deletePermissionsForContent(
        serviceProcessUser, authorizableType, contentId);
  }

  /**
   * retrieve a service process user for a given site
   */
  @NotNull
  public IAuthenticatedUser getAuthenticatedServiceProcessUser(final int siteId) {
    return m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
  }

  /**
   * get set of existing IDs only, given a list of perm set params
   */
  @NotNull
  public Set<Integer> getPermissionSetIdsForAuthorizables(
      @NotNull final IAuthenticatedUser user,
      @NotNull final List<PermissionSetParams> params) {
    return m_authorizationService.getPermissionSetIdsForAuthorizables(
        user, params);
  }

  /**
   * @return true if the user is a service process user, false otherwise
   */
  public boolean isAuthenticatedServiceProcessUser(
      @NotNull final IAuthenticatedUser user) {
    return m_authorizationService.isAuthenticatedServiceProcessUser(user);
  }

  /**
   * set up default permission for a given piece of content.
   */
  public void setDefaultPermissions(
      @NotNull final IAuthenticatedUser user,
      final int siteId,
      @NotNull final AuthorizableType authorizableType,
      final int contentId) {
    m_authorizationService.setDefaultPermissions(user, siteId,
        authorizableType, contentId);
  }

  public void updatePermissionSetCache(final IAuthenticatedUser user, final int siteId, final AuthorizableType authorizableType, final int authorizableId) {
    m_authorizationService.updatePermissionSetCache(user, siteId, authorizableType, authorizableId);
  }

  /**
   * Determine whether a user has the given cap on the given resource ids.
   */
  public boolean userHasCapabilityForContents(final Integer userId, final AuthorizableType authorizableType,
      final List<Integer> contentIds, final Cap cap) {
    return m_authorizationService.userHasCapabilityForContents(userId, authorizableType, contentIds, cap);
  }

  /**
   * Determine if a user can do the given cap to a particular resource id
   */
  public boolean userHasCapabilityForContent(final Integer userId, final AuthorizableType authorizableType,
      final Integer contentId, final Cap cap) {
    return m_authorizationService.userHasCapabilityForContent(userId,
        authorizableType, contentId, cap);
  }

  /**
   * Gives the same answer as isAuthenticatedServiceProcessUser; each userCan* method calls it
   * first as the short-circuit.
   */
  public boolean isProcessUser(final IAuthenticatedUser user) {
    return isAuthenticatedServiceProcessUser(user);
  }

  public boolean userCanRead(
      final IAuthenticatedUser user, final AuthorizableType authorizableType, final int contentId) {
    // Because || stops at the first true, service process users skip the capability lookup. Any
    // other user needs Cap.read on the given content. The user must be non-null, since getUserId
    // is called on it.
    return isProcessUser(user) || userHasCapabilityForContent(user.getUserId(), authorizableType, contentId, Cap.read);
  }

  public boolean userCanWrite(final IAuthenticatedUser user, final AuthorizableType authorizableType, final int contentId) {
    return isProcessUser(user) || userHasCapabilityForContent(user.getUserId(), authorizableType, contentId, Cap.write);
  }

  public boolean userCanDelete(final IAuthenticatedUser user, final AuthorizableType authorizableType, final int contentId) {
    return isProcessUser(user) || userHasCapabilityForContent(user.getUserId(), authorizableType, contentId, Cap.delete);
  }

  /**
   * Unlike the other userCan* checks, publishing depends only on the user's site role, not on any
   * content id.
   */
  public boolean userCanPublish(final IAuthenticatedUser user) {
    return isProcessUser(user) || m_authorizationService.userSiteRoleAllowsCapability(user, Cap.publish);
  }

  public boolean userCanDownloadFullData(final IAuthenticatedUser user, final AuthorizableType authorizableType, final int id) {
    return isProcessUser(user) || userHasCapabilityForContent(user.getUserId(), authorizableType, id, Cap.vud);
  }

  public boolean userCanCreateRefreshMetrics(final IAuthenticatedUser user, final AuthorizableType authorizableType, final int id) {
    return isProcessUser(user) || userHasCapabilityForContent(user.getUserId(), authorizableType, id, Cap.create_refresh_metrics);
  }

  /**
   * Determine whether a user can own content using a site role.
   *
   * @param siteId
   *     in which we ask the question of ownership
   * @param userId
   *     we check for ownership
   */
  public boolean userCanOwn(final int siteId, final int userId) {
    // Impersonates the target user through the site's service process user, then asks whether that
    // user's site role allows create_refresh_metrics. No content is involved, so the answer is the
    // same for every metric on the site.
    IAuthenticatedUser spu = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
    IAuthenticatedUser user = m_authorizationService.impersonateUser(spu, userId);
    return m_authorizationService.userSiteRoleAllowsCapability(user, Cap.create_refresh_metrics);
  }

  public Set<Integer> filterIdsByCapability(
          final IAuthenticatedUser user, final Cap capability, final Collection<Integer> metricIds) {
    // A null or empty id collection returns an immutable empty set before the user is looked at. A
    // process user gets a new mutable set holding every given id. Any other user gets the ids
    // filtered for METRIC content against a one-element capability list.
    if (metricIds == null || metricIds.isEmpty()) {
      return Collections.emptySet();
    } else if (isProcessUser(user)) {
      return new HashSet<>(metricIds);
    } else {
      return m_authorizationService.filterResourceIdsByCapsForUser(user, user.getUserId(), AuthorizableType.METRIC, metricIds,
              Collections.singletonList(capability));
    }
  }

  /**
   * The message is prefixed, so assertTrue(false, "x") throws with "Insufficient permissions: x".
   * Callers build their message strings before calling, even when the check passes.
   */
  public void assertTrue(boolean assertion, String message) {
    if (!assertion) {
      throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
              "Insufficient permissions: " + message);
    }
  }

  public void assertUserIsServiceProcessUser(final IAuthenticatedUser user) {
    assertTrue(isProcessUser(user), "User must be a service process user");
  }

  /**
   * Reads the user's own flags instead of asking the authorization service, as
   * assertUserIsServiceProcessUser does. Either flag being true is enough to pass.
   */
  public void assertUserIsServiceProcessUserOrSystemAdmin(final IAuthenticatedUser user) {
    if (!user.isSystemAdmin() && !user.isServiceProcessUser()) {
      throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "User must be a service process user or system admin");
    }
  }

  public void assertAuthorizedToReadMetric(final IAuthenticatedUser authenticatedUser, final int metricId) {
    assertTrue(userCanRead(authenticatedUser, AuthorizableType.METRIC, metricId),
            "User ID " + authenticatedUser.getUserId() + " cannot read metric ID " + metricId);
  }

  public void assertAuthorizedToModifyMetric(final IAuthenticatedUser authenticatedUser, final int metricId) {
    assertTrue(userCanWrite(authenticatedUser, AuthorizableType.METRIC, metricId),
            "User ID " + authenticatedUser.getUserId() + " cannot modify metric ID " + metricId);
  }

  /**
   * Checks run in order: site role to publish, then write on the project, then create/refresh on
   * the view's workbook. The first failure throws, so later checks do not run. A null view skips
   * the workbook check.
   */
  public void assertAuthorizedToCreateMetric(
          final IAuthenticatedUser authenticatedUser, int projectId, final IView view) {
    assertTrue(userCanPublish(authenticatedUser),
            "User ID " + authenticatedUser.getUserId() + " doesn't have role to publish");

    assertTrue(userCanWrite(authenticatedUser, AuthorizableType.PROJECT, projectId),
            "User ID " + authenticatedUser.getUserId() + " cannot write to project ID " + projectId);

    if (view != null) {
      final int workbookId = view.getWorkbookId();
      assertTrue(userCanCreateRefreshMetrics(authenticatedUser, AuthorizableType.WORKBOOK, workbookId),
              "User ID " + authenticatedUser.getUserId() + " cannot create/refresh metrics on workbook ID " + workbookId);
    }
  }

  /**
   * The delete capability is checked first. A metric on a different site than the caller's is
   * still refused, even when that capability is granted.
   */
  public void assertAuthorizedToDeleteMetric(final IAuthenticatedUser authenticatedUser, final Metric metric) {
    assertTrue(userCanDelete(authenticatedUser, AuthorizableType.METRIC, metric.getId()),
            "User ID " + authenticatedUser.getUserId() + " cannot delete metric ID " + metric.getId());

    assertTrue(metric.getSiteId() == authenticatedUser.getSiteId(),
            "User ID " + authenticatedUser.getUserId() + " cannot delete on site ID " + metric.getSiteId());
  }

  /**
   * A parent of type MISSING passes with no checks. For other parents, a null view from the client
   * also passes. Only a resolved view leads to a create_refresh_metrics check on its workbook.
   */
  public void assertAuthorizedToRefresh(final IAuthenticatedUser user, final MetricParent parent) {
    if (parent.getType() != MetricParent.Type.MISSING) {
      // This runs before the view is looked up, so it runs for every non-MISSING parent, even one
      // whose view later comes back null.
      final int viewId = m_externalServiceClient.getBaseViewId(user, parent);

      final IView view = m_externalServiceClient.getView(user, viewId);
      if (view != null) {

        final int workbookId = view.getWorkbookId();
        assertTrue(userCanCreateRefreshMetrics(user, AuthorizableType.WORKBOOK, workbookId),
              "User ID " + user.getUserId() + " cannot refresh metrics on workbook ID " + workbookId);
      }
    }
  }

  public void assertAuthorizedToReadView(
      final IAuthenticatedUser user,
      final int viewId) {
    // The message is formatted on every call, whether or not the check passes.
    assertTrue(
        isProcessUser(user) || userCanRead(user, AuthorizableType.VIEW, viewId),
        String.format("User [%s] does not have permission to see view with id [%s].", user.getUserId(), viewId)
    );
  }

  public void assertUserCanOwn(final int siteId, final int userId) {
    if (!userCanOwn(siteId, userId)) {
      // Ownership failure carries a client-sourced PERMISSION_DENIED status inside its own
      // exception type, unlike the PermissionDeniedException thrown by assertTrue.
      ServerStatusInfo statusInfo = new ServerStatusInfo(new TableauErrorCode(1283858773), TableauErrorSource.Client, TableauStatusCode.PERMISSION_DENIED);
      throw new UserCannotBeOwnerException(MetricErrorCode.METRIC_INVALID_REQUEST_ERROR, "User '" + userId + "' does not have permission to own a metric.", statusInfo);
    }
  }
}
