/*
 * Serves the metrics REST operations (read one metric, list a page of metrics, delete, update) by
 * checking that the site's metrics feature is active, delegating to domain services and turning
 * domain exceptions into REST exceptions with an error code and message key. A single read gathers
 * the metric, its parent project, its linked view, its owner and the site, then hands them to the
 * view-model factory; a list read builds owner, project and view maps for the whole page instead.
 * An update applies each requested change in turn and then rereads the metric through the
 * single-read path, so the response shows the stored state. All collaborators are injected once
 * into final fields, so calls share no mutable state.
 */
package com.elverel.api.rest.metrics.services;

import com.vallalor.core.config.IAppConfig;
import com.elverel.api.rest.exceptions.BadRequestRestException;
import com.elverel.api.rest.exceptions.ForbiddenRestException;
import com.elverel.api.rest.exceptions.ResourceConflictRestException;
import com.elverel.api.rest.exceptions.ResourceNotFoundRestException;
import com.elverel.api.rest.exceptions.RestException;
import com.elverel.api.rest.metrics.util.MetricsUrlBuilder;
import com.elverel.api.rest.metrics.util.MetricsViewModelObjectFactory;
import com.elverel.api.rest.util.RestApiErrorResponseCode;
import com.elverel.api.rest.util.RestApiFieldsList;
import com.elverel.api.rest.util.RestApiFilterQuery;
import com.elverel.api.rest.util.RestApiHelper;
import com.elverel.api.rest.util.RestApiUtils;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.MetricType;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentNotFoundException;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.metrics.IMetric;
import com.elverel.domain.content.metrics.service.IMetricService;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.AlreadyExistsException;
import com.elverel.domain.exceptions.ChangeOwnerPermissionDeniedException;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.exceptions.GuestCannotBeOwnerException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.MoveResourceNoProjectPermissionsException;
import com.elverel.domain.exceptions.MoveResourceNoResourcePermissionsException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.ResourceWithNameExistsException;
import com.elverel.domain.exceptions.SearchServiceException;
import com.elverel.domain.exceptions.UserCannotSeeException;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Registered as a Spring component so the constructor receives its collaborators by injection.
 */
@Component
public class MetricsRestApiAppService implements IMetricsRestApiAppService {

  private final IAppConfig m_appConfig;
  /**
   * Used only to obtain the site's service-process user, under which single reads look up the
   * project and view.
   */
  private final IAuthorizationService m_authorizationService;
  private final IMetricService m_metricService;
  private final IProjectService m_projectService;
  private final IUserService m_userService;
  private final ISiteService m_siteService;
  /**
   * Supplies the batched owner and project lookups for list reads and the owner lookup for single
   * reads.
   */
  private final RestApiHelper m_restApiHelper;
  /**
   * Consulted at the start of every public method through assertMetricsFeatureFlagIsEnabled.
   */
  private final IFeatureActivationService m_featureActivationService;
  /**
   * Resolves the view a metric points at, either by view id or by customized view id.
   */
  private final IWorkbookService m_workbookService;

  @Autowired
  public MetricsRestApiAppService(IAppConfig appConfig,
                                  IAuthorizationService authorizationService,
                                  IMetricService metricService,
                                  IProjectService projectService,
                                  IUserService userService,
                                  ISiteService siteService,
                                  RestApiHelper restApiHelper,
                                  IFeatureActivationService featureActivationService,
                                  IWorkbookService workbookService) {
    m_appConfig = appConfig;
    m_authorizationService = authorizationService;
    m_metricService = metricService;
    m_projectService = projectService;
    m_userService = userService;
    m_siteService = siteService;
    m_restApiHelper = restApiHelper;
    m_featureActivationService = featureActivationService;
    m_workbookService = workbookService;
  }

  @Override
  public TsResponse getMetric(RestApiVersion version, IAuthenticatedUser authUser,
                               String metricLuid, String serverUrl) {
    // The feature check sits outside the try block, so a failure there is not caught by the
    // catch-all below and propagates as the activation service threw it.
    assertMetricsFeatureFlagIsEnabled(authUser.getSiteId());
    // Each known domain failure maps to its own REST status; anything else falls through to the
    // final clause and becomes a bad request with the generic query error code.
    try {
      return getMetricInternal(version, authUser, metricLuid, serverUrl);
    } catch (UserCannotSeeException e) {
      // The metric exists but is hidden from the caller: reported as forbidden, naming the user
      // and the requested luid.
      throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
          "errors.forbidden.detail.metric.query",
          e, authUser.getName(), metricLuid);
    } catch (NotFoundException e) {
      throw new ResourceNotFoundRestException(RestApiErrorResponseCode.METRIC_NOT_FOUND,
          "errors.resource_not_found.detail.metric",
          e, metricLuid);
    } catch (InvalidParameterException e) {
      // Raised for a malformed luid, so the message key points at the metric id the caller sent.
      throw new BadRequestRestException(TableauStatusCode.INVALID_ARGUMENT,
          TableauErrorSource.Client,
          RestApiErrorResponseCode.INVALID_PARAMETER_VALUE,
          "errors.bad_request.detail.invalid_metric_luid",
          e, metricLuid);
    } catch (Exception e) {
      throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_QUERY_METRIC_ERROR,
          "errors.bad_request.detail.generic_query_metric_error",
          e, metricLuid);
    }
  }

  @Override
  public TsResponse getMetrics(RestApiVersion version, IAuthenticatedUser authUser,
                                RestApiFilterQuery filterQuery, List<SortOrderClause> sortClauses,
                                PagingParams pagingParams, RestApiFieldsList fieldsList,
                                String serverUrl) {
    assertMetricsFeatureFlagIsEnabled(authUser.getSiteId());
    // A missing filter becomes an empty list of filter parameters, meaning the query applies no
    // filtering.
    FilterParams solrFilterParams = (filterQuery == null) ?
        new FilterParams(Collections.emptyList()) :
        filterQuery.getFilterParams();

    try {
      // The site is passed to the factory, which uses it with serverUrl when building the
      // response.
      final ISite site = m_siteService.getSite(authUser);
      // Filtering, sorting and paging are all applied by the metric service under the caller's
      // identity.
      final PageOfItems<IMetric> metrics = m_metricService
          .getMetricsForUser(authUser, solrFilterParams, sortClauses, pagingParams);
      // Runs after the query because it needs the totalCount the query reported.
      RestApiUtils.verifyPagingParamsIsInBound(pagingParams, metrics.totalCount);
      // Owners, projects and views are each resolved once for the whole page, keyed by owner id or
      // metric id, so the factory needs no per-item lookups.
      Map<Integer, IUser> ownerIdToOwner = m_restApiHelper.getOwnerIdToOwnerForContent(authUser, metrics.itemsInPage);
      Map<Integer, IProject> metricIdToProject = m_restApiHelper.getContentIdToProjectMap(authUser, metrics.itemsInPage, ContentType.METRIC);
      // Unlike a single read, views here are looked up under the caller rather than the service
      // user, so a view the caller cannot see maps to null.
      Map<Integer, IView> metricIdToView = getContentIdToViewMap(authUser, metrics.itemsInPage);
      return MetricsViewModelObjectFactory.createMetricsResponse(
          version, site, metrics, ownerIdToOwner, metricIdToProject, metricIdToView, pagingParams, fieldsList, serverUrl);
    } catch (final InvalidParameterException ex) {
      // The reported page number is derived from the paging parameters the caller sent, so the
      // error names the page they asked for.
      final int pageNumber =
          RestApiUtils.getPageNumber(pagingParams.maxItems, pagingParams.startIndex);
      throw new BadRequestRestException(RestApiErrorResponseCode.INVALID_PAGE_NUMBER,
          "errors.bad_request.detail" + ".pagination.bad_page_number",
          ex, String.valueOf(pageNumber));
    } catch (final PermissionDeniedException ex) {
      throw new ForbiddenRestException(RestApiErrorResponseCode.QUERY_METRICS_FORBIDDEN,
          "errors.forbidden.detail.metric.query_user_metrics",
          ex, authUser.getName(), authUser.getUser().getLuid());
    } catch (final SearchServiceException ex) {
      // The message carries the site luid, or an empty string when the user has none.
      final String siteLuid = m_siteService.getSiteLuidOrEmptyStringForUser(authUser);
      throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_SEARCH_ERROR,
          "errors.bad_request.detail.generic_query_metrics_error",
          ex, siteLuid);
    } catch (RestException ex) {
      throw ex;
    } catch (final Exception ex) {
      throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_QUERY_METRIC_ERROR,
          "errors.bad_request.detail.generic_query_metrics_error",
          ex, authUser.getUser().getLuid());
    }
  }

  /**
   * A null list yields an empty map. Every other metric gets an entry, and since HashMap accepts
   * null values, a metric with no view or a hidden view maps its id to null.
   */
  private Map<Integer, IView> getContentIdToViewMap(IAuthenticatedUser user, List<IMetric> metrics) {
    Map<Integer, IView> result = new HashMap<>();
    if(metrics != null) {
      for (IMetric metric : metrics) {
        result.put(metric.getId(), getViewForMetric(user, metric));
      }
    }
    return result;
  }

  /**
   * The metric itself is fetched under the caller, so the caller's visibility and permissions
   * decide whether it can be read. Its project and view are fetched under the site's service user,
   * so those two lookups do not depend on the caller's permissions. Owner and site are fetched
   * under the caller. Both getMetric and updateMetric end here.
   */
  private TsResponse getMetricInternal(RestApiVersion version, IAuthenticatedUser authUser,
                                        String metricLuid, String serverUrl) {
    IMetric metric = m_metricService.getMetricByLuid(authUser, metricLuid);
    IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(authUser.getSiteId());
    IProject project = m_projectService.getParentProjectForContentItem(serviceUser, metric);
    IView view = getViewForMetric(serviceUser, metric);
    IUser owner = m_restApiHelper.getUserOrNullForUserId(authUser, metric.getOwnerId());
    ISite site = m_siteService.getSite(authUser);
    // The metric's web page URL is built from the server URL, the site and the metric.
    String webpageUrl = MetricsUrlBuilder.createMetricUrl(serverUrl, site, metric);

    return MetricsViewModelObjectFactory.createMetricResponse(
        version, metric, project, owner, webpageUrl, view);
  }

  /**
   * Returns null for a null metric or one with neither id set. When both ids are set the view id
   * wins; for example viewId null and customizedViewId 7 calls getViewByCustomizedViewId with 7.
   * Only UserCannotSeeException is swallowed, giving null; other exceptions reach the caller.
   */
  private IView getViewForMetric(IAuthenticatedUser serviceUser, IMetric metric) {
    IView view = null;
    try {
      if(metric != null &&
              (metric.getViewId() != null ||
                      metric.getCustomizedViewId() != null)) {
        view = (metric.getViewId() != null) ?
                m_workbookService.getView(serviceUser, metric.getViewId()) :
                m_workbookService.getViewByCustomizedViewId(serviceUser, metric.getCustomizedViewId());
      }
    } catch (UserCannotSeeException e) {
      // If the view cannot be seen, ignore this for the purposes of Metrics
    }
    return view;
  }

  /**
   * Deletes a metric.
   *
   * @param authUser   The authenticated user.
   * @param metricLuid The id of the metric to be deleted.
   */
  @Override
  public void deleteMetric(IAuthenticatedUser authUser, String metricLuid) {
    // As in getMetric, the feature check stays outside the try so its failure is not rewrapped.
    assertMetricsFeatureFlagIsEnabled(authUser.getSiteId());
    try {
      m_metricService.deleteMetric(authUser, metricLuid);
    } catch (UserCannotSeeException | PermissionDeniedException e) {
      throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
          "errors.forbidden.detail.metric.delete_forbidden",
          e, authUser.getName(), metricLuid);
    } catch (NotFoundException e) {
      throw new ResourceNotFoundRestException(RestApiErrorResponseCode.METRIC_NOT_FOUND,
          "errors.resource_not_found.detail.metric",
          e, metricLuid);
    } catch (Exception e) {
      throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_DELETE_METRIC_ERROR,
          "errors.bad_request.detail.generic_delete_metric_error",
          e, metricLuid);
    }
  }

  /**
   * Updates a metric. Suspension, name, description, project or owner may be updated through this API.
   *
   * @param version The version of the REST API.
   * @param authUser The authenticated user.
   * @param metricLuid metric id to be updated.
   * @param metricIn User provided data used to update the metric.
   * @param serverUrl Server URL for preparing resource URIs.
   *
   * @return TsResponse containing the metric to response to the caller.
   */
  @Override
  public TsResponse updateMetric(RestApiVersion version, IAuthenticatedUser authUser, String metricLuid,
                                  MetricType metricIn, String serverUrl) {
    // The feature check comes before the body check, so on a site without the feature a missing
    // body still yields the feature failure.
    assertMetricsFeatureFlagIsEnabled(authUser.getSiteId());
    if (metricIn == null) {
      throw new BadRequestRestException("The metric element is missing.");
    }
    IMetric metric;
    try {
      // The metric is loaded first and its load failures are mapped here, apart from failures of
      // the changes themselves, so the two produce different message keys.
      metric = m_metricService.getMetricByLuid(authUser, metricLuid);
    } catch (UserCannotSeeException | PermissionDeniedException e) {
      throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
          "errors.forbidden.detail.metric.set_suspend_state_forbidden",
          e, authUser.getName(), metricLuid);
    } catch (NotFoundException e) {
      throw new ResourceNotFoundRestException(RestApiErrorResponseCode.METRIC_NOT_FOUND,
          "errors.resource_not_found.detail.metric",
          e, metricLuid);
    } catch (Exception e) {
      throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_DELETE_METRIC_ERROR,
          "errors.bad_request.detail.generic_set_suspend_state_metric_error",
          e, metricLuid);
    }
    // Exceptions from this reread are not translated here; they leave the method as
    // getMetricInternal throws them.
    updateMetricInternal(authUser, metric, metricIn);
    return getMetricInternal(version, authUser, metricLuid, serverUrl);
  }

  private void updateMetricInternal(IAuthenticatedUser authUser, IMetric metric, MetricType metricIn) {
    // Used only in the conflict message: the requested name, or the current one when none was
    // sent; for example a null requested name on a metric named "Sales" gives "Sales".
    String metricName = metricIn.getName() == null ? metric.getName() : metricIn.getName();
    try {
      // Suspension changes only when requested and different from the current state. For example,
      // requesting true on an unsuspended metric sets ManuallySuspended, and requesting false on a
      // suspended one sets NotSuspended.
      if (metricIn.isSuspended() != null &&
          metricIn.isSuspended() != metric.getSuspendState().isSuspended()) {
        IMetric.SuspendState suspendState = metricIn.isSuspended()?IMetric.SuspendState.ManuallySuspended: IMetric.SuspendState.NotSuspended;
        m_metricService.setMetricSuspendedState(authUser, metric, suspendState);
      }
      // A null, empty or whitespace name means leave it unchanged, so a name cannot be cleared
      // through this path.
      if (!StringUtils.isBlank(metricIn.getName())) {
        m_metricService.setMetricName(authUser, metric.getId(), metricIn.getName());
      }
      // Same rule as the name: a blank description leaves the current one unchanged.
      if (!StringUtils.isBlank(metricIn.getDescription())) {
        m_metricService.setMetricDescription(authUser, metric.getId(), metricIn.getDescription());
      }
      // The project luid is resolved within the caller's own site to an internal project id before
      // the move.
      if (metricIn.getProject() != null && !StringUtils.isBlank(metricIn.getProject().getId())) {
        IProject project = m_projectService.getProjectBySiteIdAndLuid(authUser, authUser.getSiteId(),
            metricIn.getProject().getId());
        m_metricService.moveMetric(authUser, metric.getId(), project.getId(), null);
      }
      // The owner luid is resolved to a user in the caller's site through the exception-wrapping
      // handler, and the owner is then set by the user's internal id.
      if (metricIn.getOwner() != null && !StringUtils.isBlank(metricIn.getOwner().getId())) {
        IUser user = CheckedExceptionHandler.wrapUserVisibilityException(
            () -> m_userService.getUserForLuid(authUser, metricIn.getOwner().getId(), authUser.getSiteId()));
        m_metricService.setMetricOwner(authUser, metric.getId(), user.getId());
      }
    } catch (FeatureNotEnabledException | ChangeOwnerPermissionDeniedException | GuestCannotBeOwnerException e) {
      throw new ForbiddenRestException(RestApiErrorResponseCode.UPDATE_METRIC_OWNER_FORBIDDEN,
          "errors.forbidden.detail.metric.update_owner",
          e, authUser.getName(), metric.getLuid());
    } catch (ContentNotFoundException e) {
      throw new ResourceNotFoundRestException(RestApiErrorResponseCode.PROJECT_NOT_FOUND,
          "errors.resource_not_found.detail.project",
          e, metricIn.getProject().getId());
    } catch (MoveResourceNoProjectPermissionsException e) {
      throw new ForbiddenRestException(RestApiErrorResponseCode.MOVE_METRIC_PROJECT_PERMISSIONS_FORBIDDEN,
          "errors.forbidden.detail.metric.move_metric_project_permissions",
          e, authUser.getName(), metricIn.getProject().getId());
    } catch (MoveResourceNoResourcePermissionsException e) {
      throw new ForbiddenRestException(RestApiErrorResponseCode.MOVE_METRIC_METRIC_PERMISSIONS_FORBIDDEN,
          "errors.forbidden.detail.metric.move_metric_metric_permissions",
          e, authUser.getName(), metric.getLuid());
    } catch (ResourceWithNameExistsException | AlreadyExistsException e) {
      throw new ResourceConflictRestException(RestApiErrorResponseCode.METRIC_ALREADY_EXISTS_IN_DESTINATION,
          "errors.resource_conflict.detail.metric_already_exists_in_destination",
          e, metric.getLuid(), metricIn.getProject() == null ? null : metricIn.getProject().getId(), metricName);
    } catch (PermissionDeniedException e) {
      throw new ForbiddenRestException(RestApiErrorResponseCode.UPDATE_METRIC_FORBIDDEN,
          "errors.forbidden.detail.metric.update_name",
          e, authUser.getName(), metric.getLuid());
    } catch (Exception e) {
      throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_UPDATE_METRIC_ERROR,
          "errors.bad_request.detail.generic_update_metric_error",
          e, metric.getLuid());
    }
  }

  /**
   * Checks the feature key "MetricsProxy" for the caller's site; each public method calls it
   * first, before any other work.
   */
  private void assertMetricsFeatureFlagIsEnabled(int siteId) {
    m_featureActivationService.assertFeatureActive("MetricsProxy", siteId);
  }
}
