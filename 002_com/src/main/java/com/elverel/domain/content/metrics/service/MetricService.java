/*
 * Manages metric content within a site: creating metrics from a view or customized view, reading,
 * renaming, describing, tagging, re-owning, moving between projects, suspending, tracking
 * refreshes, deleting, and supplying permission data to generic content callers. Many public
 * operations first check a feature flag and the caller's rights, then change the metric row
 * through the DAO, schedule it for search indexing, record an audit event and publish a created,
 * updated or deleted event. Metric definitions and data snapshots are kept by a separate gateway.
 * Creation therefore stores the row under a name lock before creating the gateway definition, and
 * deletion removes the gateway definition before the row. Background refresh jobs report back
 * through the refresh success and failure calls, which read the metric's count of incomplete
 * refresh attempts to decide whether to notify the owner or auto-suspend the metric.
 */
package com.elverel.domain.content.metrics.service;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.vallalor.utils.preconditions.ObjectPreconditions;
import com.elverel.auditing.events.AuditHistoryEventWrapper;
import com.elverel.auditing.events.BaseContentMovedAuditEventDataBuilder;
import com.elverel.auditing.events.BaseOwnerChangeAuditEventDataBuilder;
import com.elverel.core.lock.ConcurrentUpdateException;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.FacetResult;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.authorization.PermissionData;
import com.elverel.domain.backgroundjobs.BackgroundJobParams;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.containerservice.ContainerType;
import com.elverel.domain.containerservice.IContainer;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.ContentNotFoundException;
import com.elverel.domain.content.ContentParams;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.UpdateContentParams;
import com.elverel.domain.content.customizedviews.ICustomizedView;
import com.elverel.domain.content.metrics.IMetric;
import com.elverel.domain.content.metrics.MetricImpl;
import com.elverel.domain.content.metrics.MetricParent;
import com.elverel.domain.content.metrics.auditevent.MetricMovedAuditHistoryEventHelpers;
import com.elverel.domain.content.metrics.auditevent.MetricOwnerChangeAuditEventHelpers;
import com.elverel.domain.content.metrics.configuration.MetricsConfiguration;
import com.elverel.domain.content.metrics.dao.IMetricDao;
import com.elverel.domain.content.metrics.entity.Metric;
import com.elverel.domain.content.metrics.exceptions.MetricServiceException;
import com.elverel.domain.content.metrics.exceptions.errorcodes.MetricErrorCode;
import com.elverel.domain.content.metrics.permissions.MetricActionsPermissionsHelper;
import com.elverel.domain.content.metrics.permissions.MetricPermissionsHelper;
import com.elverel.domain.content.metrics.workers.MetricUtils;
import com.elverel.domain.content.metrics.workers.UpdateMetricsForViewJobArgs;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.permissions.PermissionDataParams;
import com.elverel.domain.content.projects.ContainerParams;
import com.elverel.domain.content.projects.ILocationService;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.util.ContentHelper;
import com.elverel.domain.content.util.PermissionsUtils;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.exceptions.AlreadyExistsException;
import com.elverel.domain.exceptions.ChangeOwnerPermissionDeniedException;
import com.elverel.domain.exceptions.DatabaseException;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.MoveResourceNoProjectPermissionsException;
import com.elverel.domain.exceptions.MoveResourceNoResourcePermissionsException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.ResourceWithNameExistsException;
import com.elverel.domain.exceptions.SiteNotFoundException;
import com.elverel.domain.exceptions.UserCannotSeeException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.domain.user.exceptions.QueryUserDeniedBecauseOfLimitedUserVisibilityException;
import com.elverel.nativeapi.presmodels.MetricDataPresModel;
import com.elverel.utils.LUIDValidator;
import com.elverel.utils.UnicodeUtils;

import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang.NotImplementedException;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import org.springframework.util.CollectionUtils;

/**
 * Registered as the metric provider for the generic content and content-permission interfaces as
 * well as the metric service interfaces, so generic callers that ask for METRIC content are routed
 * to these methods.
 */
@UseDelayedInstantiationProxy(justification = "Circular runtime dependencies")
@Service
public class MetricService implements IMetricService, IContentPermissionProvider, IContentProvider, IMetricInternalService {
  protected static final Logger LOGGER = LoggerFactory.getLogger(MetricService.class);

  /**
   * Shared Jackson mapper, used only by deserializeJsonData to read metric data JSON into a
   * MetricDataPresModel.
   */
  private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

  /**
   * Operation keys passed to auditOperation; each key maps to one audit event, and any other
   * string is logged but not audited.
   */
  private static final String CREATE = "create";
  private static final String READ = "read";
  private static final String UPDATE = "update";
  private static final String DELETE = "delete";

  private final MetricsConfiguration m_metricsConfiguration;
  /**
   * Client for view, project, site, user, tag, search and background job calls; many reads of
   * other content types go through it.
   */
  private final MetricsExternalServiceClient m_externalServiceClient;
  /**
   * Gateway that holds metric definitions and data snapshots, addressed by site LUID and metric
   * LUID.
   */
  private final MetricGatewayService m_metricGatewayService;
  private final IMetricDao m_metricDao;
  private final IMetricsEventPublisher m_eventPublisher;
  private final MetricPermissionsHelper m_permissionsHelper;
  private final MetricActionsPermissionsHelper m_metricActionsPermissionsHelper;
  private final MetricOwnerChangeAuditEventHelpers m_metricOwnerChangeAuditEventHelpers;
  private final MetricMovedAuditHistoryEventHelpers m_metricMovedAuditHistoryEventHelpers;

  private static final String TEMPORARY_COLUMN_NAME = "measure";
  private static final String TEMPORARY_DISPLAY_NAME = "Measure";
  private static final int TEMPORARY_WAREHOUSE_VALUE = 100;

  /**
   * Upper bound that setMetricName enforces through ContentHelper.checkNameLength before any
   * lookup.
   */
  public static final int METRIC_NAME_MAX_CHARS = 255;

  private static final String TEMPORARY_REPOSITORY_URL = "metric-from-dda";

  /**
   * Field-injected, unlike the constructor dependencies; these three serve project, service-user
   * and container lookups.
   */
  @Autowired
  private IProjectService m_projectService;

  @Autowired
  private IAuthorizationService m_authorizationService;
  @Autowired
  private ILocationService m_locationService;

  /**
   * Runs queries that span all sites, such as the global metric count and the set of sites with
   * metrics; each call passes a string stating why the cross-site query is needed.
   */
  private final ICrossSiteQueryHandler m_crossSiteQueryHandler;
  /**
   * Limits a query to one site id; used only by getMetricLuidsForSiteLuid.
   */
  private final ISingleSiteQueryHandler m_singleSiteQueryHandler;

  @Autowired
  public MetricService(MetricsConfiguration metricsConfiguration,
                       MetricsExternalServiceClient externalServiceClient,
                       MetricGatewayService metricsGateway,
                       IMetricDao metricDao,
                       IMetricsEventPublisher eventPublisher,
                       MetricPermissionsHelper permissionsHelper,
                       MetricActionsPermissionsHelper metricActionsPermissionsHelper,
                       ICrossSiteQueryHandler crossSiteQueryHandler,
                       ISingleSiteQueryHandler singleSiteQueryHandler,
                       MetricOwnerChangeAuditEventHelpers metricOwnerChangeAuditEventHelpers,
                       MetricMovedAuditHistoryEventHelpers metricMovedAuditHistoryEventHelpers) {
    m_metricsConfiguration = metricsConfiguration;
    m_externalServiceClient = externalServiceClient;
    m_metricGatewayService = metricsGateway;
    m_metricDao = metricDao;
    m_eventPublisher = eventPublisher;
    m_permissionsHelper = permissionsHelper;
    m_metricActionsPermissionsHelper = metricActionsPermissionsHelper;
    m_crossSiteQueryHandler = crossSiteQueryHandler;
    m_singleSiteQueryHandler = singleSiteQueryHandler;
    m_metricOwnerChangeAuditEventHelpers = metricOwnerChangeAuditEventHelpers;
    m_metricMovedAuditHistoryEventHelpers = metricMovedAuditHistoryEventHelpers;
  }

  @Override
  public IMetric createMetricFromView(IAuthenticatedUser authenticatedUser, boolean overwrite, Optional<Integer> projectId, int viewId,
                                      Integer customizedViewId, String name, String description, String definition,
                                      String metricDataAsJson, String lastRefreshedAt) {
    // The data pipeline flag for the caller's site is checked before any lookup, so a disabled
    // site fails without remote calls.
    int siteId = authenticatedUser.getSiteId();
    m_metricsConfiguration.assertMetricsDataPipelineFeatureFlagIsEnabled(siteId);

    IView view = m_externalServiceClient.getView(authenticatedUser, viewId);

    // With personal space enabled, a view whose workbook sits in a personal space container cannot
    // be a metric source. A workbook that has no container is allowed through.
    if(m_metricsConfiguration.isPersonalSpaceEnabled(siteId)) {
      IWorkbook workbook = view.getWorkbook();
      if(workbook == null) {
        throw new InvalidParameterException(CommonErrorCode.WORKBOOK_NOT_FOUND, "Invalid workbook for view.");
      }
      IContainer container = m_locationService.getContainerForContent(authenticatedUser, new ContentParams(workbook.getId(), ContentType.WORKBOOK));
      if(container != null && container.getContainerType() == ContainerType.PERSONAL_SPACE) {
        throw new MetricServiceException(MetricErrorCode.METRIC_CREATION_FORBIDDEN_IN_PERSONAL_SPACE, "Metric creation on content in personal space is not supported.");
      }
    }

    // Without an explicit project id, the metric goes into the workbook's parent project.
    // Otherwise it goes into the requested project, and the create check in createMetric decides
    // whether the caller may use it.
    IProject project;
    if (projectId.isEmpty()) {
      project = m_externalServiceClient.getParentProjectForContentItem(authenticatedUser, view.getWorkbook());
    }
    else {
      project = m_externalServiceClient.getProject(authenticatedUser, projectId.get());
    }

    // form the metric source path from the workbook repository URL and the view's sheet
    String path = view.getWorkbook().getRepositoryUrl() + "/" + view.getSheetId();
    String connectedViewName = view.getName();

    // For a customized view, the path gains the creator's user name and the customized view's URL
    // id. For example, repository URL sales, sheet Summary, creator name u1 and URL id 42 give
    // sales/Summary/u1/42. This branch needs the authoring beta flag.
    if (customizedViewId != null) {
      if (!m_metricsConfiguration.isMetricsAuthoringBetaEnabled(authenticatedUser.getSiteId())) {
        throw new InvalidParameterException(CommonErrorCode.FEATURE_NOT_ENABLED, "Metric authoring on customized views is not enabled");
      }
      ICustomizedView customizedView = m_externalServiceClient.getCustomizedView(authenticatedUser, customizedViewId);

      // The creator's name is fetched as the site's service process user rather than as the
      // caller, and the call runs through CheckedExceptionHandler's user visibility wrapper.
      IAuthenticatedUser processUser = m_permissionsHelper.getAuthenticatedServiceProcessUser(authenticatedUser.getSiteId());
      String ownerName = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_externalServiceClient.getCustomizedViewUserName(processUser, customizedView.getCreatorId()));
      path = path + "/" + ownerName + "/" + customizedView.getUrlId();

      // The customized view must belong to the view given by viewId. Otherwise the request is
      // rejected as a missing customized view, after the path has already been built.
      if (viewId != customizedView.getViewId()) {
        throw new InvalidParameterException(CommonErrorCode.CUSTOMIZED_VIEW_NOT_FOUND, "Invalid customized view ID for view.");
      }
    }

    // Blank or unparseable JSON yields null, and then no refresh time is stored at all. With data
    // present, the supplied time goes through noLaterThanNow, which gives the current time for a
    // blank string and null for an unparseable one.
    MetricDataPresModel metricData = deserializeJsonData(metricDataAsJson);
    if (metricData == null) {
      lastRefreshedAt = null;
    }
    Date refreshTime = metricData != null ? noLaterThanNow(lastRefreshedAt) : null;

    return createMetric(authenticatedUser, overwrite, project, view, customizedViewId, name, description, definition, metricData, path, connectedViewName, refreshTime);
  }

  /**
   * Turns an ISO-8601 instant string into a Date that is no later than the current time. A blank
   * string means now, and an instant ahead of the clock is replaced by now. A string that
   * Instant.parse rejects is logged and yields null, which leaves the metric without a refresh
   * time.
   */
  private static Date noLaterThanNow(String lastRefreshedTime) {
    try {
      Instant now = Instant.now();
      if(StringUtils.isBlank(lastRefreshedTime)) {
        return Date.from(now);
      }
      Instant parse = Instant.parse(lastRefreshedTime);
      return Date.from(parse.isAfter(now) ? now : parse);
    }
    catch (Exception e) {
      LOGGER.warn("Unable to parse specified refreshed time " + lastRefreshedTime, e);
      return null;
    }
  }

  /**
   * Returns null both for blank input and for JSON that Jackson cannot map, logging only the
   * latter, so callers treat null as "no data supplied".
   */
  static MetricDataPresModel deserializeJsonData(String metricDataAsJson) {
    if (StringUtils.isNotBlank(metricDataAsJson)) {
      try {
        return OBJECT_MAPPER.readValue(metricDataAsJson, MetricDataPresModel.class);
      }
      catch (IOException e) {
        LOGGER.warn("Unable to parse metric data: " + metricDataAsJson, e);
      }
    }
    return null;
  }

  private IProject getProject(IAuthenticatedUser authenticatedUser, int viewId, boolean isCustomizedView) {
    return m_externalServiceClient.getProject(authenticatedUser, viewId, isCustomizedView);
  }

  /**
   * Returns null when the new metric was stored. Otherwise it returns the metric that already
   * holds the name in the project and leaves that metric untouched. The lock key is the project id
   * as text plus the name, the same key that rename and delete take, so concurrent creates,
   * renames and deletes of one name collide. Failing to take the lock, or finding several metrics
   * with that name, is reported as AlreadyExistsException with a distinct code for each case.
   */
  @Transactional
  protected Metric persistMetricOrReturnExisting(Metric newMetric, IProject project, int siteId) {
    try {
      // lock the new metric name in the project; a concurrent holder of the same name lock is reported as a
      // concurrent update.
      m_metricDao.lockMetricWithoutBlocking(siteId, Integer.toString(project.getId()), newMetric.getName());

      // Persist the new metric only if no metric in the project already has that name.
      Metric existingMetric = m_metricDao.findByProjectIdAndName(project.getId(), newMetric.getName());
      if(existingMetric == null) {
        persistMetricAndSetDefaultPermissions(siteId, newMetric, project.getId());
      }
      return existingMetric;
    } catch (javax.persistence.NonUniqueResultException e) {
      throw new AlreadyExistsException(MetricErrorCode.METRIC_MULTIPLE_METRICS_WITH_NAME_IN_PROJECT, "Multiple metrics already exist in project '" + project.getLuid() + "' with requested name");
    } catch (ConcurrentUpdateException e) {
      throw new AlreadyExistsException(MetricErrorCode.METRIC_NAME_ALREADY_EXISTS_IN_DESTINATION_PROJECT, "A metric with the requested name already exists in project '" + project.getLuid() + "'");
    }
  }

  /**
   * Runs only after persistMetricOrReturnExisting has returned. It creates the gateway definition,
   * and a snapshot when data is supplied, then audits with the given operation key and reports the
   * creation with the gateway's metric object. A gateway exception here propagates to the caller.
   */
  private void createMetricInServicesAndPublishAndAudit(IAuthenticatedUser authenticatedUser,
                                                        Metric metric,
                                                        ISite site,
                                                        String definition,
                                                        MetricDataPresModel metricData,
                                                        Date lastRefreshedAt,
                                                        String eventType) {
    com.vallalor.metrics.edge.p4.Metric p4Metric = createMetricDefinitionAndPublishSnapshot(authenticatedUser, site, definition, metric.getLuid().toString(), metric, metricData, lastRefreshedAt);
    auditOperation(authenticatedUser, metric, eventType);
    m_eventPublisher.reportMetricCreation(metric.getId(), p4Metric, site.getLuid());
  }

  IMetric createMetric(IAuthenticatedUser authenticatedUser, boolean overwrite, IProject project, IView view, Integer customizedViewId,
                       String name, String description, String definition, MetricDataPresModel metricData, String path,
                       String connectedViewName, Date lastRefreshedAt) {
    ObjectPreconditions.requireNotNull(view, "view", "cannot create a Metric without the veiw specified");
    // A metric on a plain view stores the view id. A metric on a customized view keeps viewId null
    // and stores the customized view id instead, and getParent depends on exactly one of them
    // being set.
    Integer viewId = (customizedViewId == null) ? view.getId() : null;

    // Create the metric outside a TX and only add the definition to the DB within the tx
    ISite site;
    if(TransactionSynchronizationManager.isActualTransactionActive()) {
      LOGGER.warn("createMetric called within a transaction - this would have caused database performance issues!");
      site = m_externalServiceClient.getSite(authenticatedUser);
    }
    else {
      site = m_externalServiceClient.getSite(authenticatedUser);
    }

    // The caller must be allowed to create metrics from this view in the target project before
    // anything is written. The entity built next gets a fresh random LUID and the caller's user
    // id, and its project id is assigned later in persistMetricAndSetDefaultPermissions.
    m_permissionsHelper.assertAuthorizedToCreateMetric(authenticatedUser, project.getId(), view);

    // Create the metric without persisting to the database
    final Metric newMetric = new Metric(name, description, UUID.randomUUID(), authenticatedUser.getUserId(), null, site.getId(),
        viewId,
        customizedViewId,
        path,
        connectedViewName, lastRefreshedAt);
    // A null result means the name was free and newMetric is now stored. A non-null result means
    // an existing metric of the same name decides between rejection and overwrite.
    Metric existingMetric = persistMetricOrReturnExisting(newMetric, project, site.getId());
    if (existingMetric == null) {
      createMetricInServicesAndPublishAndAudit(authenticatedUser, newMetric, site, definition, metricData, lastRefreshedAt, CREATE);

      // Publish create event
      m_eventPublisher.publishMetricCreatedEvent(site.getLuid(), new MetricImpl(newMetric));

      return new MetricImpl(newMetric);
    } else if (!overwrite) {
      throw new AlreadyExistsException(MetricErrorCode.METRIC_NAME_ALREADY_EXISTS_IN_DESTINATION_PROJECT,
          "A metric with the requested name already exists in project '" + project.getLuid() + "'");
    } else if (!m_permissionsHelper.userCanWrite(authenticatedUser, AuthorizableType.METRIC, existingMetric.getId())) {
      throw new AlreadyExistsException(MetricErrorCode.METRIC_INVALID_REQUEST_ERROR,
          "A metric with the requested name already exists in project '" + project.getLuid() + "'");
    } else {
      // Overwrite the stored metadata first, then publish the definition
      try {
        // Any failure while copying identity onto newMetric and saving it is logged and rethrown
        // as DatabaseException before the gateway is called.
        overwriteExistingMetric(existingMetric, newMetric, site.getId());
      } catch (Exception e) {
        LOGGER.warn("Failed to update metadata for metric with id: " + existingMetric.getId(), e);
        throw new DatabaseException(MetricErrorCode.METRIC_METADATA_OVERWRITE_FAILED, "Failed to update metric metadata.");
      }

      // The overwritten entity, which carries the existing metric's LUID and id, is passed here,
      // and the operation is audited as an update rather than a create.
      createMetricInServicesAndPublishAndAudit(authenticatedUser, newMetric, site, definition, metricData, lastRefreshedAt, UPDATE);

      // An overwrite publishes an updated event rather than a created one, and returns a view of
      // newMetric, which now carries the existing id and LUID.
      m_eventPublisher.publishMetricUpdatedEvent(site.getLuid(), new MetricImpl(newMetric));

      return new MetricImpl(newMetric);
    }
  }

  /**
   * newMetric takes over the existing metric's LUID, id and creation time, so the merge replaces
   * that row instead of adding one. The project comes from the existing metric's current parent,
   * and its tags are removed before the merge. The old customized view id is read first so that
   * its hidden customized views are checked for orphaning once the replacement is saved.
   */
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  protected void overwriteExistingMetric(Metric existingMetric, Metric newMetric, int siteId) {
    // Update LUID, ID, CreatedAt and projectId
    Integer customizedViewIdForOverwrittenMetric = existingMetric.getCustomizedViewId();
    newMetric.setLuid(existingMetric.getLuid());
    newMetric.setId(existingMetric.getId());
    newMetric.setCreatedAt(existingMetric.getCreatedAt());
    IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(existingMetric.getSiteId());
    final int projectId = m_projectService.getParentProjectForContentItem(serviceUser, new MetricImpl(existingMetric)).getId();
    newMetric.setProjectId(projectId);
    m_externalServiceClient.removeTaggingByContent(existingMetric.getId(), ContentType.METRIC);

    updateMetricSolr(newMetric);
    if (customizedViewIdForOverwrittenMetric != null) {
      m_externalServiceClient.destroyHiddenCustomizedViewsIfOrphaned(siteId, customizedViewIdForOverwrittenMetric);
    }
  }

  /**
   * Creates the gateway definition under the metric LUID. Only when data was supplied does it
   * build a data table from the returned definition and that data, then publish it with the
   * refresh time.
   */
  private com.vallalor.metrics.edge.p4.Metric createMetricDefinitionAndPublishSnapshot(IAuthenticatedUser authenticatedUser, ISite site,
                                                                                      String definition, String luid, Metric metric, MetricDataPresModel metricData,
                                                                                      Date lastRefreshedAt) {
    com.vallalor.metrics.edge.p4.Metric p4Metric = m_metricGatewayService.createMetric(authenticatedUser, site.getLuid(), site.getUrlNamespace(), luid, definition);

    // A snapshot failure is logged and clears lastRefreshedAt on the entity object instead of
    // failing the creation, so the definition is kept without data.
    if (metricData != null) {
      try {
        m_metricGatewayService.publishSnapshot(authenticatedUser, site.getLuid(), p4Metric.getMetricLuid(),
            MetricUtils.buildDataTableFromValue(p4Metric.getDefinition(), metricData), lastRefreshedAt);
      } catch (Exception e) {
        // Mark the metric as not having any data
        metric.setLastRefreshedAt(null);

        LOGGER.warn("Unable to publish data for metric " + p4Metric.getMetricLuid(), e);
      }
    }

    return p4Metric;
  }

  @Transactional(rollbackFor = Exception.class)
  protected void persistMetric(Metric metric) {
    m_metricDao.persist(metric);
  }

  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  protected Metric updateMetric(Metric metric) {
    return m_metricDao.merge(metric);
  }

  /**
   * Merges the entity and schedules a search index update, so the index follows the saved row.
   * Description, rename, overwrite and connected view name changes use it.
   */
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  protected void updateMetricSolr(Metric metric) {
    m_metricDao.merge(metric);
    m_eventPublisher.scheduleMetricForIndexing(IPendingSearchUpdate.IndexOperation.UPDATE, metric.getId());
  }

  // This should only be called when first creating a new Metric (which always happens as a transaction)
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  protected void persistMetricAndSetDefaultPermissions(final int siteId, final Metric metric, final int projectId) {
    // The project id is set before persisting, because the row, the container link and the default
    // permissions all refer to it.
    metric.setProjectId(projectId);
    persistMetric(metric);
    // Flushing writes the insert now, so the id read by the container link, permission and
    // indexing calls below is available.
    m_metricDao.flush();

    final IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
    // Registers the metric in its project container as the service process user, which is what
    // location lookups such as getContainerForContent later find.
    m_locationService.addContentToContainer(serviceProcessUser, ContainerParams.fromProject(projectId), new ContentParams(metric.getId(), ContentType.METRIC), true, null);

    // Apply the default permissions to the metric and schedule it for indexing
    applyDefaultPermissionsToMetric(siteId, metric.getId());
  }

  /**
   * Default permissions are set by the service process user, so they do not depend on what the
   * creating caller may grant.
   */
  private void applyDefaultPermissionsToMetric(int siteId, int metricId) {
    IAuthenticatedUser serviceProcessUser = m_permissionsHelper.getAuthenticatedServiceProcessUser(siteId);
    m_permissionsHelper.setDefaultPermissions(serviceProcessUser, siteId, AuthorizableType.METRIC, metricId);

    // Index the saved metric
    m_eventPublisher.scheduleMetricForIndexing(IPendingSearchUpdate.IndexOperation.UPDATE, metricId);
  }

  @Override
  public IMetric getMetricByLuid(IAuthenticatedUser authenticatedUser, String metricLuid) {
    return actuallyGetMetricByLuid(authenticatedUser, metricLuid);
  }

  /**
   * Resolves LUIDs to ids within the caller's site. An ordinary user must hold read on every id
   * found or the whole call fails, while the service process user skips this check. A null or
   * empty list is rejected before any query.
   */
  public List<Integer> getMetricIdsByLuids(IAuthenticatedUser user, List<String> luids) {
    if (luids != null && !luids.isEmpty()) {
      List<Integer> ids = m_metricDao.findIdsByLuids(user.getSiteId(), LUIDValidator.parseLuids(luids));
      if (!user.isServiceProcessUser()) {
        if(!m_permissionsHelper.userHasCapabilityForContents(user.getUserId(), AuthorizableType.METRIC, ids, Cap.read)) {
          throw new UserCannotSeeException(CommonErrorCode.METRIC_NOT_FOUND, String.format("User [%s] does not have permission to see metric with luids [%s].", user.getUserId(), luids));
        }
      }
      return ids;
    } else {
      throw new InvalidParameterException(CommonErrorCode.NULL_OR_EMPTY_CONTENT_LUIDS, "metric luids cannot be null or empty");
    }
  }

  /**
   * Shared by the LUID lookups: a site-scoped find, then the read check, then an access audit, so
   * every successful read is audited once.
   */
  private IMetric actuallyGetMetricByLuid(IAuthenticatedUser authenticatedUser, String metricLuid) {
    Metric metric = findMetricOrError(authenticatedUser, metricLuid);
    m_permissionsHelper.assertAuthorizedToReadMetric(authenticatedUser, metric.getId());
    auditOperation(authenticatedUser, metric, READ);
    return new MetricImpl(metric, getTags(metric));
  }

  /**
   * Fails as a whole on the first LUID that is invalid, missing or unreadable.
   */
  @Override
  public PageOfItems<IMetric> getMetricsForLuids(IAuthenticatedUser authenticatedUser, Collection<String> metricLuids) {
    List<IMetric> metrics = metricLuids.stream().map(luid -> actuallyGetMetricByLuid(authenticatedUser, luid)).collect(Collectors.toList());
    return new PageOfItems<>(metrics, metrics.size(), false);
  }

  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  @Override
  public void updateViewsMetricsConnectedViewName(final String newName, final String oldName, final int siteId) {
    // Every metric in the site whose stored connected view name equals oldName gets newName. Each
    // one is merged, reindexed and announced separately, with one site lookup per metric.
    final List<Metric> metrics = m_metricDao.getMetricsForSiteIdAndConnectedViewName(siteId, oldName);
    for (final Metric metric : metrics) {
      metric.setConnectedViewName(newName);
      updateMetricSolr(metric);
      m_eventPublisher.publishMetricUpdatedEvent(m_externalServiceClient.getSite(metric.getSiteId()).getLuid(), new MetricImpl(metric));
    }
  }

  @Override
  public PageOfItems<IMetric> getAvailableMetricsForLuids(IAuthenticatedUser authenticatedUser, Collection<String> metricLuids) {
    // Unlike getMetricsForLuids, a LUID that is invalid, missing or unreadable is logged and
    // skipped, and a null collection gives an empty result.
    List<IMetric> metrics = new ArrayList<>();
    if (metricLuids != null) {
      for (String luid : metricLuids) {
        try {
          metrics.add(actuallyGetMetricByLuid(authenticatedUser, luid));
        } catch (Exception e) {
          LOGGER.warn("Unable to get Metric: " + luid, e);
        }
      }
    }

    return new PageOfItems<>(metrics, metrics.size(), false);
  }

  @Override
  public PageOfItems<IMetric> getMetricsForUser(IAuthenticatedUser user, FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {
    // The paging parameters are adjusted in place by the metrics configuration before the search
    // service query runs.
    m_metricsConfiguration.coercePagingParams(pagingParams);
    return getMetricsForUserViaSearchService(user, filterParams, sortOrderClauses, pagingParams);
  }

  private PageOfItems<IMetric> getMetricsForUserViaSearchService(IAuthenticatedUser user, FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {
    return m_externalServiceClient.getMetrics(user, filterParams, sortOrderClauses, pagingParams);
  }

  /**
   * An unparsable LUID is rejected as InvalidParameterException, while a well-formed LUID that is
   * absent from the caller's site gives NotFoundException. Both carry the metric-not-found code.
   */
  private Metric findMetricOrError(IAuthenticatedUser authenticatedUser, String metricLuidStr) {
    // For the metric proxy endpoints, we want to throw errors that this is a metric not found error instead
    UUID metricLuid = LUIDValidator.parseLuid(metricLuidStr);
    if (metricLuid == null) {
      throw new InvalidParameterException(MetricErrorCode.METRIC_NOT_FOUND, "Invalid metric LUID " + metricLuidStr);
    }

    Metric metric = m_metricDao.findBySiteIdAndLuid(authenticatedUser.getSiteId(), metricLuid);
    if (metric == null) {
      throw new NotFoundException(MetricErrorCode.METRIC_NOT_FOUND, "Metric LUID " + metricLuidStr + " could not be found.");
    }
    return metric;
  }

  /**
   * The id lookup is limited to the caller's site, so an id that belongs to another site is
   * reported as not found.
   */
  private Metric findMetricOrError(IAuthenticatedUser authenticatedUser, int metricId) {
    Metric metric = m_metricDao.findBySiteIdAndId(authenticatedUser.getSiteId(), metricId);
    if (metric == null) {
      throw new NotFoundException(MetricErrorCode.METRIC_NOT_FOUND, "Metric ID " + metricId + " could not be found.");
    }
    return metric;
  }

  /**
   * The whole move runs inside the move audit wrapper. The lambda fills the audit builder with the
   * old and new containers once a move is known to be needed, and returns null as its result.
   */
  @Override
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public void moveMetric(IAuthenticatedUser user, int metricId, int projectIdTo, String newMetricName) {
    BaseContentMovedAuditEventDataBuilder auditEventDataBuilder = m_metricMovedAuditHistoryEventHelpers.getMetricMovedAuditEventDataBuilder();
    AuditHistoryEventWrapper wrapper = new AuditHistoryEventWrapper(user, auditEventDataBuilder, m_metricMovedAuditHistoryEventHelpers);
    wrapper.audit(() -> {
      m_metricsConfiguration.assertMetricsProxyFeatureFlagIsEnabled();

      // The project and metric lookups run as the service process user, so the caller's own rights
      // are checked separately further down.
      int siteId = user.getSiteId();
      final IAuthenticatedUser serviceProcessUser = m_permissionsHelper.getAuthenticatedServiceProcessUser(siteId);
      final IProject destinationProject = m_externalServiceClient.getProject(serviceProcessUser, projectIdTo);
      if (destinationProject == null) {
        throw new NotFoundException(MetricErrorCode.METRIC_DESTINATION_PROJECT_NOT_FOUND, "The project " + projectIdTo + " could not be found.");
      }

      Metric metric = m_metricDao.findBySiteIdAndId(siteId, metricId);
      if (metric == null) {
        throw new NotFoundException(MetricErrorCode.METRIC_NOT_FOUND, "The metric " + metricId + " could not be found.");
      }

      IProject sourceProject = getProjectOrThrow(serviceProcessUser, metric);
      // The same project with no new name means nothing to do. The method returns before the audit
      // builder is filled, and before any permission check.
      if (sourceProject.getId() == projectIdTo && StringUtils.isBlank(newMetricName)) {
        LOGGER.debug("current metric project is the target project and name is not changing- no move necessary");
        return null;
      }

      auditEventDataBuilder.withContentType("Metric");
      auditEventDataBuilder.withContentIds(ImmutableList.of(metricId));
      auditEventDataBuilder.withNewContainerId(projectIdTo);
      auditEventDataBuilder.withNewContainerType("Project");
      auditEventDataBuilder.withOldContainerId(sourceProject.getId());
      auditEventDataBuilder.withOldContainerType("Project");

      // Two rights are required: write on the destination project, and the change-project action
      // on the metric itself.
      if (!m_permissionsHelper.userCanWrite(user, AuthorizableType.PROJECT, destinationProject.getId())) {
        throw new MoveResourceNoProjectPermissionsException(MetricErrorCode.METRIC_MOVE_INSUFFICIENT_PERMISSIONS_ON_DESTINATION_PROJECT,
            "User " + user.getName() + " does not have 'write' permissions for project " + destinationProject.getId());
      }

      if (!m_metricActionsPermissionsHelper.canPerformAction(ContentAction.CHANGE_PROJECT, user, metric.getId())) {
        throw new MoveResourceNoResourcePermissionsException(MetricErrorCode.METRIC_MOVE_INSUFFICIENT_PERMISSIONS_ON_METRIC,
            "User " + user.getName() + " does not have permissions to change the project for metric " + metricId);
      }

      // The name checked is newMetricName when it is not blank, otherwise the current name. A
      // match on this same metric is ignored, and several matches or a concurrent update are
      // reported the same as a clash.
      final String metricName = StringUtils.isBlank(newMetricName) ? metric.getName() : newMetricName;
      try {
        final Metric metricInTargetProject = m_metricDao.findByProjectIdAndName(projectIdTo, metricName);
        if (metricInTargetProject != null && metricInTargetProject.getId() != metricId) {
          throw new ResourceWithNameExistsException(MetricErrorCode.METRIC_NAME_ALREADY_EXISTS_IN_DESTINATION_PROJECT,
              "Metric with requested name already exists in project '" + destinationProject.getLuid() + "'");
        }
      } catch (javax.persistence.NonUniqueResultException | ConcurrentUpdateException e) {
        throw new ResourceWithNameExistsException(MetricErrorCode.METRIC_NAME_ALREADY_EXISTS_IN_DESTINATION_PROJECT,
            "Metric with requested name already exists in project '" + destinationProject.getLuid() + "'");
      }

      metric.setProjectId(projectIdTo);

      // Reapply the default permissions when moving from a project with controlled permissions
      // to one without them
      if (sourceProject.isControlledPermissionsEnabled() && !destinationProject.isControlledPermissionsEnabled()) {
        m_permissionsHelper.setDefaultPermissions(serviceProcessUser, siteId, AuthorizableType.METRIC, metric.getId());
      }
      // The permission set cache is refreshed on every move, whether or not the defaults were
      // reapplied.
      m_permissionsHelper.updatePermissionSetCache(serviceProcessUser, siteId, AuthorizableType.METRIC, metricId);

      // Schedule the metric for re-indexing
      m_eventPublisher.scheduleMetricForIndexing(IPendingSearchUpdate.IndexOperation.UPDATE, metric.getId());

      LOGGER.info("Moving metric '" + metricId + "' from '" + sourceProject.getName() + "' to '" + destinationProject.getName() + "'.");
      // The move is recorded through the event publisher's audit in addition to the enclosing
      // audit wrapper.
      m_eventPublisher.auditMoveMetric(user.getUserId(), new MetricImpl(metric), sourceProject.getId(), destinationProject.getId());
      m_eventPublisher.publishMetricUpdatedEvent(m_externalServiceClient.getSite(siteId).getLuid(), new MetricImpl(metric));

      return null;
    });
  }

  @Override
  public void deleteMetric(IAuthenticatedUser authenticatedUser, String metricLuid) {
    m_metricsConfiguration.assertMetricsProxyFeatureFlagIsEnabled();
    deleteMetric(authenticatedUser, findMetricOrError(authenticatedUser, metricLuid));
  }

  @Override
  public void deleteMetric(IAuthenticatedUser authenticatedUser, int metricId) {
    m_metricsConfiguration.assertMetricsProxyFeatureFlagIsEnabled();
    deleteMetric(authenticatedUser, findMetricOrError(authenticatedUser, metricId));
  }

  /**
   * Authorization comes first. The gateway definition is then removed before the database row, so
   * a gateway failure leaves the row in place.
   */
  private void deleteMetric(IAuthenticatedUser authenticatedUser, Metric metric) {
    m_permissionsHelper.assertAuthorizedToDeleteMetric(authenticatedUser, metric);
    ISite site = m_externalServiceClient.getSite(authenticatedUser);
    m_metricGatewayService.deleteMetric(authenticatedUser, site.getLuid(), metric.getLuid().toString());

    IAuthenticatedUser serviceProcessUser = m_permissionsHelper.getAuthenticatedServiceProcessUser(metric.getSiteId());
    // The project is resolved while the metric still exists, because its id is needed for the
    // lock in performDelete.
    IProject project = getProjectOrThrow(serviceProcessUser, metric);

    // Read these two values before the metric is deleted
    String projectName = Integer.toString(project.getId());
    String luid = site.getLuid();

    // Delete the metric from the database
    performDelete(serviceProcessUser, metric, projectName, luid);

    // Remove the metric from the search index
    m_eventPublisher.scheduleMetricForIndexing(IPendingSearchUpdate.IndexOperation.DELETE, metric.getId());

    // The audit uses the in-memory entity after its row is gone. For a metric built on a
    // customized view, that view's hidden customized views are then destroyed if they are
    // orphaned.
    auditOperation(authenticatedUser, metric, DELETE);
    if (metric.getCustomizedViewId() != null) {
      m_externalServiceClient.destroyHiddenCustomizedViewsIfOrphaned(authenticatedUser.getSiteId(), metric.getCustomizedViewId());
    }
  }

  /**
   * Turns a missing parent project into NotFoundException with the project-not-found code.
   */
  private IProject getProjectOrThrow(IAuthenticatedUser serviceProcessUser, Metric metric) {
    try {
      return m_projectService.getParentProjectForContentItem(serviceProcessUser, new MetricImpl(metric));
    } catch (ContentNotFoundException cnfe) {
      throw new NotFoundException(CommonErrorCode.PROJECT_NOT_FOUND, cnfe);
    }
  }

  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  protected void performDelete(IAuthenticatedUser serviceProcessUser, Metric metric, String projectName, String siteLuid) {
    final int metricId = metric.getId();

    LOGGER.info("Deleting metric " + metricId);

    // The lock on the metric's current name in its project makes a concurrent create or rename of
    // that name fail while the delete runs. The deleted event is published from the entity before
    // its row is removed.
    final int siteId = metric.getSiteId();
    // lock the metric name in the project.
    m_metricDao.lockMetricWithoutBlocking(siteId, projectName, metric.getName());

    // Remove security record
    m_permissionsHelper.deletePermissionsForContent(serviceProcessUser, AuthorizableType.METRIC, metricId);

    // Publish delete event
    m_eventPublisher.publishMetricDeletedEvent(siteLuid, new MetricImpl(metric));

    // Remove the tags of the metric
    m_externalServiceClient.removeTaggingByContent(metricId, ContentType.METRIC);

    // Delete the entity from the database
    m_metricDao.deleteById(metricId);
  }

  /**
   * Returns, for each content action, whether the caller may perform it on the metric. The metric
   * must exist in the caller's site.
   */
  public Map<ContentAction, Boolean> getMetricActions(IAuthenticatedUser user, final int metricId) {
    m_metricsConfiguration.assertMetricsProxyFeatureFlagIsEnabled();

    Metric metric = findMetricOrError(user, metricId);

    return m_metricActionsPermissionsHelper.getActionsMap(user, metric);
  }

  @Override
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public void markMetricsAsScheduledForRefresh(IAuthenticatedUser user, MetricParent parent) {
    // After a refresh authorization check, the current time is stored through the DAO as the
    // scheduled time for the parent's metrics.
    m_permissionsHelper.assertAuthorizedToRefresh(user, parent);

    m_metricDao.updateScheduledMetrics(user.getSiteId(), parent, new Date());
  }

  /**
   * Callable only by the service process user. For each parent type other than MISSING, the DAO is
   * asked for parent ids against a cutoff of now minus the check interval. For example, a
   * thirty-minute interval gives a cutoff thirty minutes ago. The cutoff and the site lookup are
   * recomputed for each type.
   */
  @Override
  public List<MetricParent> getParentsForStaleMetrics(IAuthenticatedUser user) {
    m_permissionsHelper.assertUserIsServiceProcessUser(user);
    List<MetricParent> parents = new ArrayList<>();

    for (MetricParent.Type type : MetricParent.Type.values()) {
      // metrics with a missing parent are added separately below
      if (type == MetricParent.Type.MISSING) {
        continue;
      }
      Instant cutoffTime = Instant.now().minus(m_metricsConfiguration.getCheckInterval());

      List<MetricParent> parentsOfStaleMetrics = m_metricDao.getParentIdsForStaleMetrics(type, user.getSiteId(), Date.from(cutoffTime)).stream()
        .map(parentId -> new MetricParent(type, parentId))
        .collect(Collectors.toList());

      // smooth job enqueue if flag is enabled
      String siteLuid = m_externalServiceClient.getSite(user.getSiteId()).getLuid();
      // With smoothing on, each parent is kept only when rand.nextInt(100), a value from 0 to 99,
      // is not above the configured probability. With a probability of 30, draws 0 through 30 keep
      // it, and any value of 99 or more keeps every parent.
      if(m_metricsConfiguration.isMetricsEnqueueJobSmoothingEnabled(siteLuid)) {
        Random rand = new Random();
        int refreshAfterCheckIntervalProbability = m_metricsConfiguration.getRefreshAfterCheckIntervalProbability();
        parentsOfStaleMetrics.forEach(x -> {
                  if(rand.nextInt(100) <= refreshAfterCheckIntervalProbability)
                    parents.add(x);
                });
      }
      else {
        parents.addAll(parentsOfStaleMetrics);
      }
    }
    // A single MISSING entry stands for all orphan metrics of the site, and is added once when
    // there are any.
    if (m_metricDao.getOrphanMetricsForSiteId(user.getSiteId()).size() > 0) {
      parents.add(MetricParent.missing());
    }
    return parents;
  }

  /**
   * Counts metrics across every site through the cross-site handler. Math.toIntExact throws
   * ArithmeticException if the count exceeds the int range.
   */
  public int getMetricsCountAcrossSites(IAuthenticatedUser user) {
    m_metricsConfiguration.assertMetricsProxyFeatureFlagIsEnabled();
    m_permissionsHelper.assertUserIsServiceProcessUserOrSystemAdmin(user);
    return m_crossSiteQueryHandler.makeCrossSiteQuery("Required so SOLR can count all metrics across all sites while indexing",
        () -> Math.toIntExact(m_metricDao.getAllCount()));
  }

  /**
   * The siteId argument, not the caller's site, chooses which site is counted. The caller must be
   * the service process user or a system admin.
   */
  public int getMetricsCount(IAuthenticatedUser user, int siteId) {
    m_permissionsHelper.assertUserIsServiceProcessUserOrSystemAdmin(user);
    return Math.toIntExact(m_metricDao.getCountBySiteId(siteId));
  }

  @Override
  public List<String> getMetricLuidsForParent(IAuthenticatedUser user, MetricParent parent) {
    m_metricsConfiguration.assertMetricsDataPipelineFeatureFlagIsEnabled(user.getSiteId());
    m_permissionsHelper.assertUserIsServiceProcessUser(user);
    return m_metricDao.getMetricLuidsForSiteIdAndParent(user.getSiteId(), parent);
  }

  @Override
  public List<IMetric> getOrphanMetrics(IAuthenticatedUser user, int siteId) {
    m_permissionsHelper.assertUserIsServiceProcessUser(user);
    return m_metricDao.getOrphanMetricsForSiteId(siteId).stream().map(MetricImpl::new).collect(Collectors.toList());
  }

  /**
   * Both counts are site-scoped and need read on the view. updateMetricsOnViewIfPresent uses them
   * to skip parents that have no metrics.
   */
  int getMetricsCountForView(IAuthenticatedUser user, int viewId) {
    m_metricsConfiguration.assertMetricsDataPipelineFeatureFlagIsEnabled(user.getSiteId());
    m_permissionsHelper.assertAuthorizedToReadView(user, viewId);
    return Math.toIntExact(m_metricDao.getCountBySiteIdAndParent(user.getSiteId(), MetricParent.view(viewId)));
  }

  int getMetricsCountForCustomizedView(IAuthenticatedUser user, int viewId, int customizedViewId) {
    m_metricsConfiguration.assertMetricsDataPipelineFeatureFlagIsEnabled(user.getSiteId());
    m_permissionsHelper.assertAuthorizedToReadView(user, viewId);
    return Math.toIntExact(m_metricDao.getCountBySiteIdAndParent(user.getSiteId(), MetricParent.customizedView(customizedViewId)));
  }


  /**
   * The DAO lookup by ids is not site-scoped; the read filter does the narrowing. For example, a
   * request for ids 1, 2 and 3 where only 1 and 3 exist filters the set {1, 3}, and if the caller
   * can read only 3, the result holds metric 3 alone.
   */
  @Override
  public List<IMetric> getMetricsForIds(IAuthenticatedUser user, Collection<Integer> metricIds) {
    List<Metric> metrics = m_metricDao.findByIds(metricIds);
    Set<Integer> idsWithCap;
    if (metrics.size() == metricIds.size()) {
      idsWithCap = m_permissionsHelper.filterIdsByCapability(user, Cap.read, metricIds);
    } else {
      Set<Integer> presentIds = metrics.stream().map(Metric::getId).collect(Collectors.toSet());
      idsWithCap = m_permissionsHelper.filterIdsByCapability(user, Cap.read, presentIds);
    }

    metrics.removeIf(metric -> !idsWithCap.contains(metric.getId()));

    // Tags are fetched in one call for all readable ids, and a metric with no entry gets an empty
    // set.
    final Map<Integer, Set<String>> tagsForViews = m_externalServiceClient.getTagsForContent(idsWithCap, ContentType.METRIC);

    return metrics.stream()
        .map(entity -> new MetricImpl(entity, getTags(tagsForViews, entity)))
        .collect(Collectors.toList());
  }

  private Set<String> getTags(Map<Integer, Set<String>> tagsForViews, Metric metric) {
    final Set<String> tags = tagsForViews.get(metric.getId());
    return tags == null ? Collections.emptySet() : tags;
  }

  /**
   * Same read path as the LUID lookup: a site-scoped find, a read check, an access audit, then a
   * separate tag lookup.
   */
  @Override
  public IMetric getMetric(IAuthenticatedUser user, final int metricId) {
    Metric metric = findMetricOrError(user, metricId);
    m_permissionsHelper.assertAuthorizedToReadMetric(user, metricId);
    auditOperation(user, metric, READ);
    return new MetricImpl(metric, getTags(metric));
  }

  @Override
  public IMetric getMetric(IAuthenticatedUser user, UUID metricLuid) {
    Metric metric = findMetricOrError(user, metricLuid.toString());
    m_permissionsHelper.assertAuthorizedToReadMetric(user, metric.getId());
    auditOperation(user, metric, READ);
    return new MetricImpl(metric, getTags(metric));
  }

  /**
   * Returns up to maxItems metrics paged by id from startId, for a site the caller chooses.
   * Callable only by the service process user or a system admin.
   */
  @Override
  public List<IMetric> getMetricsPaged(IAuthenticatedUser user, Integer siteId, int startId, int maxItems) {
    m_permissionsHelper.assertUserIsServiceProcessUserOrSystemAdmin(user);
    return m_metricDao.findBySitePaged(siteId, startId, maxItems).stream()
      .map(MetricImpl::new)
      .collect(Collectors.toList());
  }

  @Override
  public List<Integer> getExistingMetricIds(IAuthenticatedUser user, List<Integer> metricIds) {
    m_permissionsHelper.assertUserIsServiceProcessUser(user);
    return m_metricDao.getExistingResourceIds(user.getSiteId(), metricIds);
  }

  /**
   * Schedules a refresh for the view itself and then for each of its customized views, in each
   * case only when that parent has at least one metric.
   */
  @Override
  public void updateMetricsOnViewIfPresent(IAuthenticatedUser user, int viewId) {
    if (getMetricsCountForView(user, viewId) > 0) {
      scheduleUpdateMetrics(user, MetricParent.view(viewId));
    }
    m_externalServiceClient.getCustomizedViewsForViewId(user, viewId).stream()
        .filter(cv -> getMetricsCountForCustomizedView(user, viewId, cv.getId()) > 0)
        .forEach(cv -> scheduleUpdateMetrics(user, MetricParent.customizedView(cv.getId())));
  }

  /**
   * Queues one UpdateMetricsForView background job for the parent, carrying the site id and the
   * parent as arguments.
   */
  @Override
  public void scheduleUpdateMetrics(IAuthenticatedUser user, MetricParent parent) {
    m_metricsConfiguration.assertMetricsDataPipelineFeatureFlagIsEnabled(user.getSiteId());
    m_permissionsHelper.assertAuthorizedToRefresh(user, parent);
    LOGGER.info("Enqueueing {} backgrounder job for {} on site {}", BackgroundJobType.UpdateMetricsForView, parent, user.getSiteId());
    BackgroundJobParams.Builder builder = BackgroundJobParams.builder(BackgroundJobType.UpdateMetricsForView);
    builder.withArgs(new UpdateMetricsForViewJobArgs(user.getSiteId(), parent).toArguments().toArray())
        .withSiteId(user.getSiteId())
        .withTitle("Metrics refresh for " + parent);
    // The parent's metrics are marked as scheduled only when queueJob returns a non-null result,
    // so an enqueue that returns null leaves them unmarked.
    if (m_externalServiceClient.queueJob(builder.build()) != null) {
      markMetricsAsScheduledForRefresh(user, parent);
    }
  }

  /**
   * Callable only by the service process user. An empty collection returns a new empty list
   * without a DAO call. The two id-listing methods below follow the same pattern for views and
   * projects.
   */
  @Override
  public List<Integer> getMetricIdsOwnedByUserIdsForIndexing(IAuthenticatedUser serviceUser, Collection<Integer> userIds, int startId, int maxItems) {
    if (!m_permissionsHelper.isAuthenticatedServiceProcessUser(serviceUser)) {
      throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "User " + serviceUser.getUserId() + " is not a service process user.");
    }
    if (!userIds.isEmpty()) {
      return m_metricDao.findIdsOwnedByUserIds(userIds, startId, maxItems);
    }
    else {
      return new ArrayList<>();
    }
  }

  @Override
  public List<Integer> getMetricIdsForViewIndexing(IAuthenticatedUser serviceUser, Collection<Integer> viewIds, int startId, int maxItems) {
    if (!m_permissionsHelper.isAuthenticatedServiceProcessUser(serviceUser)) {
      throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "User " + serviceUser.getUserId() + " is not a service process user.");
    }
    if (!viewIds.isEmpty()) {
      return m_metricDao.findIdsByViewIds(viewIds, startId, maxItems);
    }
    else {
      return new ArrayList<>();
    }
  }

  @Override
  public List<Integer> getMetricIdsForInternalOperation(IAuthenticatedUser user, Collection<Integer> projectIds, int startId, int maxItems) {
    if (!m_permissionsHelper.isAuthenticatedServiceProcessUser(user)) {
      throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "User id " + user.getUserId() + " is not a service process user.");
    }
    if (!projectIds.isEmpty()) {
      return m_metricDao.findIdsByProjectIds(projectIds, startId, maxItems);
    }
    else {
      return new ArrayList<>();
    }
  }

  @Override
  public Map<String, Long> getMetricMaxStatsMap(IAuthenticatedUser user, FilterParams filterParams, Collection<String> statParams) {
    // verify that statParams are valid for metric content type
    for (String stat : statParams) {
      // Each stat name must match a MetricStatField constant exactly, since valueOf is
      // case-sensitive, and the first unknown name fails the whole call.
      try {
        IMetricService.MetricStatField.valueOf(stat);
      } catch (IllegalArgumentException iae) {
        throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE, ContentType.METRIC + " does not support " + stat + " statistic type");
      }
    }

    return m_externalServiceClient.getMaxStatsMap(user, filterParams, ContentType.METRIC, statParams);
  }

  @Override
  public void setMetricDescription(IAuthenticatedUser user, int metricId, String description) {
    m_metricsConfiguration.assertMetricsProxyFeatureFlagIsEnabled();

    // The description is trimmed before the 4000-character limit is applied, with characters
    // counted by UnicodeUtils.
    description = description.trim();
    final int maxDescriptionLength = 4000;
    if (UnicodeUtils.getUnicodeCharacterCount(description) > maxDescriptionLength) {
      throw new InvalidParameterException(MetricErrorCode.METRIC_DESCRIPTION_TOO_LONG, "description cannot have more than " + maxDescriptionLength + " characters");
    }

    Metric metric = findMetricOrError(user, metricId);

    if (!m_metricActionsPermissionsHelper.canPerformAction(ContentAction.CHANGE_DESCRIPTION, user, metricId)) {
      throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "User " + user.getName() + " is not admin, project leader, or metric owner, nor does the user have write permissions for metric: " + metricId);
    }

    String existingDescription = metric.getDescription();
    // The description is stored, audited and announced only when it differs from the current one,
    // so resending the same text changes nothing.
    if (StringUtils.equals(existingDescription, description) == false) {
      metric.setDescription(description);

      // Save the metric and schedule it for re-indexing
      updateMetricSolr(metric);

      auditOperation(user, metric, UPDATE);
      m_eventPublisher.publishMetricUpdatedEvent(m_externalServiceClient.getSite(metric.getSiteId()).getLuid(), new MetricImpl(metric));
    }
  }

  @Transactional
  protected void persistRenamedMetric(int siteId, Metric metric, IProject project, String newName) {
    // lock the metric name in the project.  If there is already a metric in that project with the requested new name,
    // then an exception will be thrown
    try {
      m_metricDao.lockMetricWithoutBlocking(siteId, Integer.toString(project.getId()), newName);
      // The clash check is skipped when old and new names differ only in letter case, so a
      // case-only rename never collides with the metric itself. The lock is taken on the new
      // name.
      if(!metric.getName().equalsIgnoreCase(newName) && m_metricDao.findByProjectIdAndName(project.getId(), newName) != null) {
        throw new AlreadyExistsException(MetricErrorCode.METRIC_NAME_ALREADY_EXISTS, "Metric " + metric.getLuid() + " already exists with requested name");
      }
    } catch (javax.persistence.NonUniqueResultException | ConcurrentUpdateException e) {
      throw new AlreadyExistsException(MetricErrorCode.METRIC_NAME_ALREADY_EXISTS, "Metric " + metric.getLuid() + " already exists with requested name");
    }

    // update the name on the metric and save info to solr
    metric.setName(newName);
    updateMetricSolr(metric);
  }

  /**
   * The length check runs before the lookup. The comparison with the current name is exact, so a
   * change of letter case alone still counts as a rename.
   */
  @Override
  public void setMetricName(IAuthenticatedUser user, int metricId, String newName) {
    m_metricsConfiguration.assertMetricsProxyFeatureFlagIsEnabled();
    ContentHelper.checkNameLength(newName, METRIC_NAME_MAX_CHARS, MetricErrorCode.METRIC_NAME_TOO_LONG);

    Metric metric = findMetricOrError(user, metricId);

    if (!m_metricActionsPermissionsHelper.canPerformAction(ContentAction.CHANGE_NAME, user, metricId)) {
      throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "User " + user.getName() + " is not admin, project leader, or metric owner, nor does the user have write permissions for metric: " + metricId);
    }

    String existingName = metric.getName();
    if (existingName.equals(newName) == false) {
      IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
      IProject project = m_projectService.getParentProjectForContentItem(serviceProcessUser, new MetricImpl(metric));
      persistRenamedMetric(user.getSiteId(), metric, project, newName);
      ContentParams contentParams = new ContentParams(metricId, ContentType.METRIC);
      // After the row changes, the location service, the external name record, the rename audit
      // carrying the old name, and the update event are all brought in line.
      m_locationService.notifyOfNameChange(user, contentParams, newName);
      m_externalServiceClient.setNameByTypeAndUseableId(user, ContentType.METRIC, metricId, newName);
      m_eventPublisher.auditRenameMetric(user.getUserId(), new MetricImpl(metric), existingName);
      m_eventPublisher.publishMetricUpdatedEvent(m_externalServiceClient.getSite(metric.getSiteId()).getLuid(), new MetricImpl(metric));
    }
  }

  /**
   * The early return compares the passed-in metric's state, not the stored one. The stored entity
   * is loaded first anyway, so a metric missing from the caller's site fails even when nothing
   * would change.
   */
  @Override
  public void setMetricSuspendedState(IAuthenticatedUser user, IMetric metric, IMetric.SuspendState state) {
    Metric entity = findMetricOrError(user, metric.getId());
    if (metric.getSuspendState() == state) {
      return;
    }
    setMetricSuspendedState(user, entity, state);
  }

  /**
   * Here the stored entity's state is compared, so an unchanged state returns without any
   * permission check.
   */
  @Override
  public void setMetricSuspendedState(IAuthenticatedUser user, String metricLuid, IMetric.SuspendState state) {
    Metric metric = findMetricOrError(user, metricLuid);
    if (metric.getSuspendState() == state) {
      return;
    }
    setMetricSuspendedState(user, metric, state);
  }

  /**
   * Modify rights are required for any state change. Un-suspending needs the source view, found by
   * view id or else by customized view id. The metric's owner, not the caller, must hold
   * create-refresh-metrics on that view's workbook.
   */
  private void setMetricSuspendedState(IAuthenticatedUser user, Metric metric, IMetric.SuspendState state) {
    m_permissionsHelper.assertAuthorizedToModifyMetric(user, metric.getId());

    if (state == IMetric.SuspendState.NotSuspended) {
      IView view = null;
      if (metric.getViewId() != null) {
        view = m_externalServiceClient.getView(user, metric.getViewId());
      } else if (metric.getCustomizedViewId() != null) {
        view = m_externalServiceClient.getViewByCustomizedViewId(user, metric.getCustomizedViewId());
      }
      if (view == null) {
        throw new InvalidParameterException(CommonErrorCode.WORKBOOK_NOT_FOUND, "View for metric to unsuspend not found.");
      }
      if (!m_permissionsHelper.userHasCapabilityForContent(metric.getOwnerId(), AuthorizableType.WORKBOOK, view.getWorkbookId(), Cap.create_refresh_metrics)) {
        throw new PermissionDeniedException(MetricErrorCode.METRIC_OWNER_DOES_NOT_HAVE_CREATE_REFRESH, String.format("Metric owner ID %s does not have create/refresh permissions on workbook ID %s", metric.getOwnerId(), view.getWorkbookId()));
      }
    }

    // Only automatic suspension notifies admins and the owner; the other states notify no one
    // here.
    if (state == IMetric.SuspendState.AutoSuspended) {
      m_eventPublisher.notifyAdminsAndOwnerOfSuspendStatus(user, metric);
    }

    suspendMetric(metric, state);

    m_eventPublisher.publishMetricUpdatedEvent(m_externalServiceClient.getSite(metric.getSiteId()).getLuid(), new MetricImpl(metric));
    LOGGER.info("Metric suspend state set to {} for metric luid {}", state, metric.getLuid());
  }

  /**
   * The state is written through the DAO by site and id rather than by merging the entity, and
   * then reindexing is scheduled.
   */
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  protected void suspendMetric(Metric metric, IMetric.SuspendState state) {
    m_metricDao.setSuspendedState(metric.getSiteId(), metric.getId(), state);
    m_eventPublisher.scheduleMetricForIndexing(IPendingSearchUpdate.IndexOperation.UPDATE, metric.getId());
  }

  @Override
  public Set<Integer> getSiteIdsWithMetrics(IAuthenticatedUser user) {
    m_metricsConfiguration.assertMetricsDataPipelineFeatureFlagIsEnabled(user.getSiteId());
    m_permissionsHelper.assertUserIsServiceProcessUser(user);
    return m_crossSiteQueryHandler.makeCrossSiteQuery("Required to find site IDs that have metrics", m_metricDao::getSiteIdsWithMetrics);
  }

  /**
   * Site ids are resolved first, under the flag and service process checks of
   * getSiteIdsWithMetrics, and then converted to LUIDs in a second cross-site query.
   */
  @Override
  public Set<String> getSiteLuidsWithMetrics(IAuthenticatedUser user) {
    Set<Integer> siteIds = getSiteIdsWithMetrics(user);
    return m_crossSiteQueryHandler.makeCrossSiteQuery("Required to convert multiple site IDs into luids", () ->
      m_externalServiceClient.getSitesByIds(user, siteIds).stream()
        .map(ISite::getLuid)
        .collect(Collectors.toSet())
    );
  }

  /**
   * The refresh authorization is checked against the metric's own parent. The attempt count comes
   * from the entity loaded before the update, so it is the count before this success. For example,
   * with a warning threshold of 3 and 4 prior incomplete attempts, the owner is notified that
   * refresh succeeded.
   */
  @Override
  public void metricRefreshSucceeded(IAuthenticatedUser authenticatedUser, String metricLuid, Date refreshTime) {
    m_metricsConfiguration.assertMetricsDataPipelineFeatureFlagIsEnabled(authenticatedUser.getSiteId());
    LOGGER.debug("Refresh succeeded for metric {}", metricLuid);
    Metric metric = findMetricOrError(authenticatedUser, metricLuid);

    m_permissionsHelper.assertAuthorizedToRefresh(authenticatedUser, getParent(metric));
    updateMetricRefreshFields(refreshTime, metric);

    if ((metric.getIncompleteRefreshAttempts() > m_metricsConfiguration.getFailureCountToWarnUser())) {
      m_eventPublisher.notifyOwnerOfRefreshSuccess(authenticatedUser, metric);
    }
  }

  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  protected void updateMetricRefreshFields(Date refreshTime, Metric metric) {
    m_metricDao.updateMetricWithSuccessfulRefresh(metric.getSiteId(), metric.getId(), refreshTime);
  }

  /**
   * The caller needs read on the base view of the metric's parent. This method does not change the
   * attempt count; it only acts on it. With a maximum of 5 and a warning count of 3, three prior
   * attempts notify the owner, five or more auto-suspend, and four do neither. Any error from
   * suspending or notifying is logged and swallowed.
   */
  @Override
  public void metricRefreshFailed(IAuthenticatedUser authenticatedUser, String metricLuid) {
    m_metricsConfiguration.assertMetricsDataPipelineFeatureFlagIsEnabled(authenticatedUser.getSiteId());
    LOGGER.debug("Refresh failed for metric {}", metricLuid);
    Metric metric = findMetricOrError(authenticatedUser, metricLuid);
    int viewId = getBaseViewId(authenticatedUser, getParent(metric));

    m_permissionsHelper.assertAuthorizedToReadView(authenticatedUser, viewId);
    try {
      int refreshAttempts = metric.getIncompleteRefreshAttempts();
      if (refreshAttempts >= m_metricsConfiguration.getMaxFailedRefreshAttempts()) {
        setMetricSuspendedState(authenticatedUser, metric, IMetric.SuspendState.AutoSuspended);
      } else if (refreshAttempts == m_metricsConfiguration.getFailureCountToWarnUser()) {
        m_eventPublisher.notifyOwnerOfRefreshFailure(authenticatedUser, metric);
      }
    } catch (Exception e) {
      LOGGER.warn("Unable to suspend metric refresh due to notification error", e);
    }
  }

  /**
   * The tag change itself is made by the external service. This method checks the tag action, then
   * reindexes and announces the metric, and removeMetricTags mirrors it.
   */
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public void addMetricTags(IAuthenticatedUser user, int metricId, Set<String> tags) {
    final Metric metric = findMetricOrError(user, metricId);
    if (!m_metricActionsPermissionsHelper.canPerformAction(ContentAction.ADD_REMOVE_TAGS, user, metricId)) {
      throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "User " + user.getUserId() + " does not have the add tag permissions for metric " + metricId);
    }
    m_externalServiceClient.addTagsForContent(user, metricId, tags, ContentType.METRIC);

    // Adding tags does updates which must be scheduled for incremental update in Solr
    m_eventPublisher.scheduleMetricForIndexing(IPendingSearchUpdate.IndexOperation.UPDATE, metricId);
    m_eventPublisher.publishMetricUpdatedEvent(m_externalServiceClient.getSite(metric.getSiteId()).getLuid(), new MetricImpl(metric));
  }

  /**
   * Callable by system admins, service process users and site admins. The first two look the user
   * up by id and get NotFoundException when it is absent. A site admin's lookup goes through
   * getUsers, where limited user visibility or no match simply returns false. On every path, a
   * user whose site has the metrics proxy flag off gives false.
   */
  public boolean isUserOwnerOfAnyMetrics(IAuthenticatedUser authUser, int userId) {
    if (!authUser.isSystemAdmin() && !authUser.isServiceProcessUser() && !authUser.isSiteAdmin()) {
      throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Calling user does not have permissions for this method.");
    }

    if (authUser.isSystemAdmin() || authUser.isServiceProcessUser()) {
      IUser user = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_externalServiceClient.getUserForId(authUser, userId));
      if (user == null) {
        throw new NotFoundException(CommonErrorCode.SITE_USER_NOT_FOUND, String.format("User not found, id = %d", userId));
      }

      // Return false if the site doesn't have metrics enabled
      if (!m_metricsConfiguration.isMetricsProxyFeatureFlagIsEnabled(user.getSiteId())) {
        return false;
      }
    } else {
      List<IUser> users;
      try {
        users = m_externalServiceClient.getUsers(authUser, Lists.newArrayList(userId));
      } catch (QueryUserDeniedBecauseOfLimitedUserVisibilityException e) {
        users = ImmutableList.of();
        LOGGER.warn("Returning an empty list because user visibility is LIMITED and user is not an admin or creator", e);
      }

      // Return false if the site doesn't have metrics enabled
      if (CollectionUtils.isEmpty(users) || !m_metricsConfiguration.isMetricsProxyFeatureFlagIsEnabled(users.get(0).getSiteId())) {
        return false;
      }
    }

    // A startId of -1 and maxItems of 1 fetch at most one id, which is enough to answer whether
    // any exists.
    final List<Integer> foundMetricIdsOwnedByUserId = m_metricDao.findIdsOwnedByUserIds(Lists.newArrayList(userId), -1, 1);

    return !foundMetricIdsOwnedByUserId.isEmpty();
  }

  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public void removeMetricTags(IAuthenticatedUser user, int metricId, Set<String> tags) {
    final Metric metric = findMetricOrError(user, metricId);
    if (!m_metricActionsPermissionsHelper.canPerformAction(ContentAction.ADD_REMOVE_TAGS, user, metricId)) {
      throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "User " + user.getUserId() + " does not have the remove tag permissions for metric " + metricId);
    }
    m_externalServiceClient.removeTagsForContent(user, metricId, tags, ContentType.METRIC);

    // Removing tags does updates which must be scheduled for incremental update in Solr
    m_eventPublisher.scheduleMetricForIndexing(IPendingSearchUpdate.IndexOperation.UPDATE, metricId);
    m_eventPublisher.publishMetricUpdatedEvent(m_externalServiceClient.getSite(metric.getSiteId()).getLuid(), new MetricImpl(metric));
  }

  @Override
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public void setMetricOwner(IAuthenticatedUser user, int metricId, int ownerId) {
    // The audit builder knows the metric and the new owner up front. The old owner is added inside
    // the audited block once the metric is loaded.
    BaseOwnerChangeAuditEventDataBuilder auditEventDataBuilder = m_metricOwnerChangeAuditEventHelpers
        .getOwnerChangeEventDataBuilder()
        .withContentIds(Collections.singletonList(metricId))
        .withNewOwnerId(ownerId);
    AuditHistoryEventWrapper wrapper = new AuditHistoryEventWrapper(user, auditEventDataBuilder, m_metricOwnerChangeAuditEventHelpers);
    wrapper.audit(() -> {
      m_metricsConfiguration.assertMetricsProxyFeatureFlagIsEnabled();
      Metric metric = findMetricOrError(user, metricId);
      final int oldOwnerId = metric.getOwnerId();
      auditEventDataBuilder.withOldOwnerId(oldOwnerId);
      // Metric owner is the same, do nothing
      if (oldOwnerId == ownerId) {
        return null;
      }
      // Rejections happen in this order: feature disabled, then no change-owner right, then
      // unknown new owner, then a new owner refused by assertUserCanOwn.
      if (!m_metricActionsPermissionsHelper.isActionEnabled(ContentAction.CHANGE_OWNER)) {
        throw new FeatureNotEnabledException(MetricErrorCode.METRIC_CHANGE_OWNER_DISABLED, "Changing metric owner is not enabled");
      }
      if (!m_metricActionsPermissionsHelper.canPerformAction(ContentAction.CHANGE_OWNER, user, metric.getId())) {
        throw new ChangeOwnerPermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Calling user does not have permissions for this method.");
      }
      // New owner must exist and be valid
      List<IUser> users = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_externalServiceClient.getUsers(user, Collections.singletonList(ownerId)));
      if (users.size() == 0) {
        throw new NotFoundException(CommonErrorCode.SITE_USER_NOT_FOUND, "User with id " + ownerId + " could not be found.");
      }
      IUser newOwner = users.get(0);
      m_permissionsHelper.assertUserCanOwn(newOwner.getSiteId(), newOwner.getId());
      metric.setOwnerId(newOwner.getId());
      // The new owner is merged directly instead of through updateMetricSolr, and indexing uses
      // UPDATE_CHILDREN, which the comment below ties to the owner name in the index.
      m_metricDao.merge(metric);

      IUser oldOwner = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_externalServiceClient.getUserForId(user, oldOwnerId));
      m_eventPublisher.auditSetMetricOwner(user.getUserId(), new MetricImpl(metric), oldOwner, newOwner);

      // Update the owner name in solr
      m_eventPublisher.scheduleMetricForIndexing(IPendingSearchUpdate.IndexOperation.UPDATE_CHILDREN, metricId);
      m_eventPublisher.publishMetricUpdatedEvent(m_externalServiceClient.getSite(metric.getSiteId()).getLuid(), new MetricImpl(metric));
      return null;
    });
  }

  @Override
  public Map<String, Integer> getTagToMetricCountMap(IAuthenticatedUser user, FilterParams filterParams) {
    return m_externalServiceClient.getTagToMetricCountMap(user, filterParams);
  }

  @Override
  public PageOfItems<FacetResult> getMetricOwnerNamesWithCounts(IAuthenticatedUser user, FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {
    return m_externalServiceClient.getOwnerNamesWithCounts(user, SearchIndexEntityType.METRIC, filterParams, sortOrderClauses, pagingParams);
  }

  /**
   * Callable only by system admins. The count spans the given projects and must fit in an int.
   */
  @Override
  public int getMetricsCountInProject(IAuthenticatedUser user, List<Integer> projectIds) {
    if (!user.isSystemAdmin()) {
      throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Calling user does not have permissions for this method.");
    }
    return Math.toIntExact(m_metricDao.getCountByProjects(projectIds));
  }

  /**
   * Looks up the tags of one metric; a null map or a missing entry gives an empty set.
   */
  private Set<String> getTags(Metric metric) {
    Integer metricId = metric.getId();
    final Map<Integer, Set<String>> tags = m_externalServiceClient.getTagsForContent(Collections.singletonList(metricId), ContentType.METRIC);
    return tags != null && tags.containsKey(metricId) ? tags.get(metricId) : Collections.emptySet();
  }

  @Override
  public int getBaseViewId(IAuthenticatedUser user, MetricParent parent) {
    return m_externalServiceClient.getBaseViewId(user, parent);
  }

  /**
   * A metric with a view id is parented by that view, and any other metric is treated as parented
   * by its customized view.
   */
  private MetricParent getParent(Metric metric) {
    return metric.getViewId() != null ? MetricParent.view(metric.getViewId()) : MetricParent.customizedView(metric.getCustomizedViewId());
  }

  /**
   * Every operation is logged, then the key selects one audit call; a key not listed is logged
   * only.
   */
  private void auditOperation(IAuthenticatedUser authenticatedUser, Metric metric, String operation) {
    LOGGER.info("Performing {} on metric ID {} as user ID {}", operation, metric.getId(), authenticatedUser.getUserId());
    switch (operation) {
      case CREATE:
        m_eventPublisher.auditCreateMetric(authenticatedUser.getUserId(), new MetricImpl(metric));
        break;
      case READ:
        m_eventPublisher.auditAccessMetric(authenticatedUser.getUserId(), new MetricImpl(metric));
        break;
      case UPDATE:
        m_eventPublisher.auditUpdateMetric(authenticatedUser.getUserId(), new MetricImpl(metric));
        break;
      case DELETE:
        m_eventPublisher.auditDeleteMetric(authenticatedUser.getUserId(), new MetricImpl(metric));
        break;
    }
  }

  @Override
  public List<ContentType> handledContentTypes() {
    return Lists.newArrayList(ContentType.METRIC);
  }

  /**
   * Only METRIC is accepted. The read goes through getMetric, so it is site-scoped,
   * permission-checked and audited.
   */
  @Override
  public IContentItem getItemById(IAuthenticatedUser authUser, ContentType contentType, int contentId) {
    if (contentType != ContentType.METRIC) {
      throw new IllegalArgumentException("Metric Service does not handle content type " + contentType);
    }

    return getMetric(authUser, contentId);
  }

  /**
   * contentType is not checked here, and the LUID is always looked up as a metric.
   */
  @Override
  public IContentItem getByLuid(IAuthenticatedUser authUser, ContentType contentType, UUID metricLuid) {
    return getMetric(authUser, metricLuid);
  }

  /**
   * Restricted to the service process user and not limited to one site; the entity is wrapped
   * together with its tags.
   */
  @Override
  public IMetric findById(IAuthenticatedUser serviceProcessUser, int metricId) {
    if (!serviceProcessUser.isServiceProcessUser()) {
      throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
    }
    Metric entity = m_metricDao.findById(metricId);
    return new MetricImpl(entity, getTags(entity));
  }

  @Override
  public IContentItem createContent(IAuthenticatedUser authUser, String name, IContentItem container, UUID contentLuid) {
    throw new NotImplementedException("createContent method is not implemented");
  }

  @Override
  public Collection<IContentItem> getContentItems(IAuthenticatedUser user, ContentType contentType, Collection<UUID> luids) {
    throw new NotImplementedException("getContentItems method is not implemented");
  }

  @Override
  public void deleteContent(IAuthenticatedUser authUser, UUID luid) {
    throw new NotImplementedException("deleteContent method is not implemented");
  }

  /**
   * siteId is not passed on. The ids come from getMetricIdsForInternalOperation, which also
   * enforces the service process user.
   */
  @Override
  public List<Integer> getContentIdsForProjects(IAuthenticatedUser user, Collection<Integer> projectIds, int siteId, int startId, int maxItems) {
    return getMetricIdsForInternalOperation(user, projectIds, startId, maxItems);
  }

  public void transferOwnership(IAuthenticatedUser authenticatedUser, int oldUserId, int newUserId) {
    transferMetricOwnership(authenticatedUser, oldUserId, newUserId);
  }

  /**
   * Moves every metric owned by oldUserId to newUserId inside the owner-change audit wrapper. The
   * service process check happens inside the audited block, and the new owner is validated only
   * when at least one metric exists. Each metric is loaded through the caller's site, so a metric
   * in another site makes the whole transfer fail with NotFoundException.
   */
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  protected void transferMetricOwnership(IAuthenticatedUser authenticatedUser, final int oldUserId, final int newUserId) {
    BaseOwnerChangeAuditEventDataBuilder auditEventDataBuilder = m_metricOwnerChangeAuditEventHelpers
        .getOwnerChangeEventDataBuilder()
        .withOldOwnerId(oldUserId)
        .withNewOwnerId(newUserId);
    AuditHistoryEventWrapper wrapper = new AuditHistoryEventWrapper(authenticatedUser, auditEventDataBuilder, m_metricOwnerChangeAuditEventHelpers);
    wrapper.audit(() -> {
      m_permissionsHelper.assertUserIsServiceProcessUser(authenticatedUser);
      // A startId of 0 with Integer.MAX_VALUE as the limit fetches all owned ids in one call, and
      // the audit builder records all of them.
      List<Integer> metricIds = m_metricDao.findIdsOwnedByUserIds(Collections.singletonList(oldUserId), 0, Integer.MAX_VALUE);
      auditEventDataBuilder.withContentIds(metricIds);
      // Check if new user can be made an owner of the metrics
      if (!metricIds.isEmpty()) {
        m_permissionsHelper.assertUserCanOwn(authenticatedUser.getSiteId(), newUserId);
      }
      metricIds.stream()
              .map((id) -> findMetricOrError(authenticatedUser, id))
              .forEach((metric) -> {
                metric.setOwnerId(newUserId);

                // Update the owner name in solr
                m_eventPublisher.scheduleMetricForIndexing(IPendingSearchUpdate.IndexOperation.UPDATE_CHILDREN, metric.getId());
                m_eventPublisher.publishMetricUpdatedEvent(m_externalServiceClient.getSite(metric.getSiteId()).getLuid(), new MetricImpl(metric));
              });
      return null;
    });
  }

  /**
   * Delegates to isUserOwnerOfAnyMetrics, with the same restrictions on the calling user.
   */
  @Override
  public boolean isUserOwner(IAuthenticatedUser authUser, int userId) {
    return isUserOwnerOfAnyMetrics(authUser, userId);
  }


  @Override
  public IContentItem updateContent(IAuthenticatedUser authUser, UUID luid, UpdateContentParams updateContentParams) {
    throw new NotImplementedException("updateContent not implemented");
  }

  /**
   * Callable only by the service process user. The site LUID is resolved to an id, and the LUID
   * query is confined to that site.
   */
  @NotNull
  @Override
  public List<String> getMetricLuidsForSiteLuid(@NotNull IAuthenticatedUser authUser, @NotNull String siteLuid) {
    m_permissionsHelper.assertUserIsServiceProcessUser(authUser);
    int siteId = m_externalServiceClient.getSiteByLuid(siteLuid).getId();
    return m_singleSiteQueryHandler.makeSingleSiteQuery(siteId, () -> m_metricDao.getMetricLuidsForSite(siteId));
  }

  /**
   * Goes through getByLuid, so the caller needs read on the metric and the read is audited. Only
   * the permission set ids attached directly to the metric and its container are filled in;
   * contentType and optionalParams are not used.
   */
  @Override
  public PermissionData getPermissionDataByLuid(IAuthenticatedUser authUser, ContentType contentType, UUID contentLuid, PermissionDataParams optionalParams) {
    IContentItem metric = getByLuid(authUser, ContentType.METRIC, contentLuid);
    IContainer container = m_externalServiceClient.getContainerForContent(authUser, new ContentParams(metric.getId(), ContentType.METRIC));

    com.elverel.domain.authorization.ContainerType containerType = m_externalServiceClient.getAuthorizationContainerType(container.getContainerType());
    Set<Integer> directPermissionSetIds = m_permissionsHelper.getPermissionSetIdsForAuthorizables(authUser,
        PermissionsUtils.getPermissionSetParamsForContentAndContainer(AuthorizableType.METRIC, metric.getId(), container.getId(), containerType));
    PermissionData permissionData = new PermissionData();
    permissionData.setDirectPermissionIds(directPermissionSetIds);
    return permissionData;
  }

  /**
   * A null or empty LUID list gives an empty map before any other check. After that, the METRIC
   * type, the service process user and a non-zero site id are each required in turn.
   */
  @Override
  public Map<String, PermissionData> getPermissionDataByLuids(IAuthenticatedUser authUser, ContentType contentType, List<UUID> contentLuids, PermissionDataParams optionalParams) {
    if (contentLuids == null || contentLuids.size() == 0) {
      return new HashMap<>();
    }

    if (contentType != ContentType.METRIC) {
      throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE, "Cannot handle content type :" + contentType.toString());
    }
    if (!authUser.isServiceProcessUser()) {
      throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Only the Service Process User is allowed to access this data.");
    }
    if (authUser.getSiteId() == 0) {
      throw new SiteNotFoundException("No site id was provided for the service process user");
    }

    List<Metric> metrics = m_metricDao.findBySiteIdAndLuids(authUser.getSiteId(), contentLuids);
    return PermissionsUtils.getPermissionsDataForSimpleAuthorizables(authUser, m_authorizationService, m_locationService, metrics, AuthorizableType.METRIC, optionalParams);
  }

  /**
   * Entities are wrapped with null tags rather than an empty set, so a caller reading their tags
   * gets null.
   */
  @Override
  public List<IContentItem> getMetricsForInternalOperation(IAuthenticatedUser user, Collection<Integer> projectIds, int startId, int maxItems) {
    if (!m_permissionsHelper.isAuthenticatedServiceProcessUser(user)) {
      throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "User id " + user.getUserId() + " is not a service process user.");
    }
    if (!projectIds.isEmpty()) {
      final List<Metric> metrics = m_metricDao.findByProjectIds(user.getSiteId(), projectIds, startId, maxItems);
      return metrics.stream()
        .map(entity -> new MetricImpl(entity, null)) // set tags to null
        .collect(Collectors.toList());
    }
    else {
      return new ArrayList<>();
    }
  }
}
