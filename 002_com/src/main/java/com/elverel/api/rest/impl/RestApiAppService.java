/*
 * Implements the REST API operations for projects, datasources, workbooks, views, flows, jobs,
 * tasks, schedules and personal spaces. Each public method checks API version gates, feature
 * switches and the caller's rights, then calls one or more domain services and builds a
 * TsResponse, file or image through ViewModelObjectFactory or CoreContentTypes. Domain exceptions
 * are caught in each method and rethrown as RestException subclasses that carry an error code, a
 * message key and format arguments, so one domain failure can map to different REST errors
 * depending on the operation. Related items such as parent projects, schedules, default views or
 * batch datasources are often read as the site's authenticated service process user rather than as
 * the caller. The class keeps no mutable state of its own: every collaborator is injected once
 * through the constructor and held in a final field.
 */
package com.elverel.api.rest.impl;

import com.google.common.base.MoreObjects;
import com.vallalor.core.config.IAppConfig;
import com.elverel.api.rest.IRestApiAppService;
import com.elverel.api.rest.content.RestApiContentAppService;
import com.elverel.api.rest.exceptions.BadRequestRestException;
import com.elverel.api.rest.exceptions.ForbiddenRestException;
import com.elverel.api.rest.exceptions.ResourceConflictRestException;
import com.elverel.api.rest.exceptions.ResourceNotFoundRestException;
import com.elverel.api.rest.exceptions.RestException;
import com.elverel.api.rest.materializedviews.RestApiDataAccelerationAppService;
import com.elverel.api.rest.users.RestApiUserHelpers;
import com.elverel.api.rest.util.RestApiContentPermissionMode;
import com.elverel.api.rest.util.RestApiErrorResponseCode;
import com.elverel.api.rest.util.RestApiHelper;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.ProjectType;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.core.configuration.IGlobalSettingService;
import com.elverel.domain.asyncjobs.IAsyncJobService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.containerservice.IPersonalSpaceService;
import com.elverel.domain.content.ISamplesService;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.extracts.IExtractActionServiceDispatcher;
import com.elverel.domain.content.extracts.IExtractEncryptionApiService;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.flows.parameters.IFlowParameterService;
import com.elverel.domain.content.projects.ILocationService;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.projects.exceptions.ProjectDescriptionLengthExceededException;
import com.elverel.domain.content.projects.exceptions.ProjectNameExistsException;
import com.elverel.domain.content.projects.exceptions.ProjectNameLengthExceededException;
import com.elverel.domain.content.projects.exceptions.errorcodes.ProjectErrorCode;
import com.elverel.domain.content.usage.IContentUsageService;
import com.elverel.domain.content.usagestats.IUsageStatsService;
import com.elverel.domain.content.util.IUrlBuilder;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.dataquality.IDataQualityService;
import com.elverel.domain.exception.StorageQuotaException;
import com.elverel.domain.exceptions.FeatureDisabledException;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.RevisionNotFoundException;
import com.elverel.domain.exceptions.UserCannotSeeException;
import com.elverel.domain.extracts.IVizportalExtractCreationService;
import com.elverel.domain.extracts.dataupdate.IHyperDataUpdateService;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.nativeapi.INativeApiManager;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.subscription.ISubscriptionService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.vizexport.viewdata.IViewDataService;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import com.elverel.api.rest.content.CoreContentTypes;
import com.elverel.api.rest.util.RestApiFieldsList;
import com.elverel.api.rest.util.RestApiFilterQuery;
import com.elverel.api.rest.util.RestApiJobType;
import com.elverel.api.rest.util.RestApiUtils;
import com.elverel.api.shared.utils.UtilMethods;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.FileData;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.asyncjobs.IAsyncJob;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IResourceVersion;
import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.exceptions.QueryUserDeniedBecauseOfLimitedUserVisibilityException;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.elverel.api.rest.exceptions.JobAlreadyCompletedException;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.backgroundjobs.JobCompleteException;
import com.elverel.domain.backgroundjobs.exceptions.BackgroundJobTypeCannotBeCancelledException;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.flows.IFlowRun;
import com.elverel.domain.content.flows.IFlowRunSpec;
import com.elverel.domain.extracts.dataupdate.IHyperDataUpdateJob;
import com.elverel.domain.extracts.dataupdate.util.HyperDataUpdateJobParamsSerializer;
import com.elverel.domain.subscription.ISubscription;
import java.util.UUID;
import javax.persistence.NoResultException;
import com.elverel.api.rest.util.RestApiBackgroundJob;
import com.elverel.api.rest.util.RestApiResourceType;
import com.elverel.api.rest.viewmodels.DataSourceType;
import com.elverel.api.rest.viewmodels.TaskType;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterParams;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.backgroundjobs.FilterParam;
import com.elverel.domain.content.ContentNotFoundException;
import com.elverel.domain.content.usage.ContentUsageEventType;
import com.elverel.domain.exceptions.SearchServiceClientException;
import com.elverel.domain.exceptions.SearchServiceServerException;
import com.elverel.domain.exceptions.SearchServiceUncategorizedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import com.elverel.domain.materializedviews.service.IMaterializedViewService;
import java.util.LinkedList;
import java.util.stream.Stream;
import org.springframework.transaction.annotation.Transactional;
import com.google.common.base.Strings;
import com.elverel.api.rest.viewmodels.ConnectionType;
import com.elverel.api.util.ClientAppUtils;
import com.elverel.core.FeatureFlags;
import com.elverel.domain.asyncjobs.IJobProgressHandler;
import com.elverel.domain.content.dataconnections.IDataConnection;
import com.elverel.domain.content.extracts.ExtractApiErrorCode;
import com.elverel.domain.content.extracts.exceptions.ExtractEncryptionApiException;
import com.elverel.domain.exceptions.AlreadyExistsException;
import com.elverel.domain.exceptions.ChangeDatasourceOwnerDisabledException;
import com.elverel.domain.exceptions.ChangeOwnerPermissionDeniedException;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.exceptions.IErrorCode;
import com.elverel.domain.exceptions.MoveResourceNoProjectPermissionsException;
import com.elverel.domain.exceptions.MoveResourceNoResourcePermissionsException;
import com.elverel.domain.exceptions.ResourceWithNameExistsException;
import com.elverel.web.utils.SimpleParams;
import org.apache.commons.lang.BooleanUtils;
import com.elverel.api.rest.viewmodels.WorkbookType;
import com.elverel.domain.containerservice.IContainer;
import com.elverel.domain.content.ContentParams;
import com.elverel.domain.exceptions.GuestCannotBeOwnerException;
import com.elverel.domain.exceptions.ToggleDisplayTabsForbiddenException;
import com.elverel.domain.materializedviews.exceptions.MaterializedViewException;
import org.apache.commons.lang3.tuple.ImmutablePair;
import com.elverel.api.rest.util.ExportUtils;
import com.elverel.api.rest.util.RestApiDataExportProperties;
import com.elverel.domain.ImageData;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.exceptions.PendingExtractExistsException;
import java.io.File;
import java.util.SortedSet;
import com.elverel.api.rest.util.RestApiCapability;
import com.elverel.domain.exceptions.ViewNotFoundException;
import com.elverel.api.rest.viewmodels.FlowType;
import com.elverel.api.rest.viewmodels.TaskDataAccelerationType;
import com.elverel.api.rest.viewmodels.TaskExtractRefreshType;
import com.elverel.api.rest.viewmodels.TaskRunFlowType;
import com.elverel.core.configuration.GlobalSetting;
import com.elverel.domain.backgroundjobs.exceptions.errorcodes.SchedulingErrorCode;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.parameters.IFlowParameter;
import com.elverel.domain.content.flows.parameters.exceptions.FlowParameterInvalidOverrideException;
import com.elverel.domain.content.flows.parameters.exceptions.FlowParametersNotFoundException;
import com.elverel.domain.content.flows.parameters.exceptions.MissingRequiredFlowParameterException;
import com.elverel.utils.Pair;
import com.vallalor.grpc.context.v1.ProtobufActor;
import com.vallalor.microservices.context.v1.IActor;
import com.elverel.domain.content.views.QueryViewParams;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import org.springframework.util.CollectionUtils;
import com.elverel.api.rest.viewmodels.UserType;

/**
 * Spring builds this component once and resolves every collaborator through the annotated
 * constructor. Methods report failures by throwing RestException subclasses rather than returning
 * error values. Helpers shared by several endpoints, such as the task lookup, the background job
 * rights check and the Personal Space version gate, are private methods further down.
 */
@Component
public class RestApiAppService implements IRestApiAppService {
  /**
   * Configuration source used for feature switches and settings: the background jobs API switch,
   * the allowed job types list, the sheet data switch, the sheet image max-age bounds and the
   * ImprovedSamples switch. It is also passed to the response factories.
   */
  private final IAppConfig m_app;

  /**
   * Used for capability checks (read, write, effective owner), for the site's service process user
   * and for impersonating another user when an admin lists that user's workbooks.
   */
  private final IAuthorizationService m_authorizationService;

  private final IDataConnectionService m_dataConnectionService;

  /**
   * Resolves a data update job by id when getJob reports a background job of type
   * UpdateUploadedFile.
   */
  private final IHyperDataUpdateService m_hyperDataUpdateService;

  private final IDatasourceService m_datasourceService;

  private final IGlobalSettingService m_globalSettingService;

  private final IProjectService m_projectService;

  /**
   * Supplies the lookups this class shares with other endpoints. These include projects,
   * datasources, workbooks and views by LUID, owner and project maps for a page of content, flow
   * runs by job id, the run-now check, and attaching content to schedules.
   */
  private final RestApiHelper m_restApiHelper;

  /**
   * Used here only to read the publishSamples request parameter as a boolean with a default of
   * false.
   */
  private final RestApiPublishingHelper m_publishingHelper;

  private final ISamplesService m_samplesService;

  private final IBackgroundJobService m_backgroundJobService;

  /**
   * Provides task lookup by site and LUID, schedule lookup, running and cancelling jobs, and
   * changing task state. Most of the task and job endpoints below go through it.
   */
  private final ISchedulingService m_schedulingService;

  private final ISiteService m_siteService;

  private final ISubscriptionService m_subscriptionService;

  private final IUserService m_userService;

  private final IWorkbookService m_workbookService;

  private final IAsyncJobService m_asyncJobService;

  /**
   * Source of the native API version reported by getServerInfo.
   */
  private final INativeApiManager m_nativeApiManager;

  private final RestApiUserHelpers m_restApiUserHelpers;

  private final IExtractEncryptionApiService m_extractEncryptionApiService;

  private final IFlowService m_flowService;

  private final RestApiContentAppService m_restApiContentService;

  /**
   * Removes extracts from a datasource, or from some or all datasources of a workbook, for the two
   * delete-extract endpoints.
   */
  private final IExtractActionServiceDispatcher m_extractActionServiceDispatcher;

  private final IFeatureActivationService m_featureActivationService;

  /**
   * Supplies the data acceleration status for workbooks. It also handles schedule attachment when
   * a task request carries a data acceleration element.
   */
  private final RestApiDataAccelerationAppService m_restApiDataAccelerationAppService;

  /**
   * Builds absolute web page URLs: for a datasource from its unified data connection id, and for a
   * workbook from the workbook itself.
   */
  private final IUrlBuilder m_urlBuilder;

  /**
   * Records the inactivity-flag event when updateTaskState moves a task into ACTIVE.
   */
  private final IContentUsageService m_contentUsageService;

  private final IViewDataService m_viewDataService;

  private final ILocationService m_locationService;

  private final IPersonalSpaceService m_personalSpaceService;

  private final ISiteSettingsService m_siteSettingsService;

  private final IVizportalExtractCreationService m_extractCreationService;

  private final IDataQualityService m_dataQualityService;

  private final IUsageStatsService m_usageStatsService;

  private final IFlowParameterService m_flowParameterService;

  /**
   * Debug level is used for tolerated failures, such as a missing web page URL. Error level is
   * used for background job queries that fail or are configured to return nothing.
   */
  private final Logger m_logger = LoggerFactory.getLogger(RestApiAppService.class);

  /**
   * Field name a client filters on for the parent project in getProjects. That method rewrites
   * clauses with this name into the parent-LUID field, matching on the same literal text.
   */
  private static final String FILTER_BY_PARENT_ID = "parentProjectId";

  /**
   * Field name the project service receives in place of parentProjectId. The clause keeps its
   * operator, and its value is turned into text.
   */
  private static final String FILTER_BY_PARENT_PROJECT_LUID = "parentProjectLuid";

  /**
   * Name of the optional project field that makes getProjects compute which listed projects the
   * caller may write to. The request field is matched without regard to case.
   */
  private static final String WRITEABLE_ATTRIBUTE = "Writeable";

  /**
   * The constructor only stores the injected services. Construction therefore has no side effects,
   * and no service has to be ready before another.
   */
  @Autowired
  public RestApiAppService(
      final IAppConfig app,
      final IAuthorizationService authorizationService,
      final IDataConnectionService dataConnectionService,
      final IHyperDataUpdateService hyperDataUpdateService,
      final IDatasourceService datasourceService,
      final IGlobalSettingService globalSettingService,
      final IProjectService projectService,
      final RestApiHelper restApiHelper,
      final RestApiPublishingHelper publishingHelper,
      final ISamplesService samplesService,
      final IBackgroundJobService backgroundJobService,
      final ISchedulingService schedulingService,
      final ISiteService siteService,
      final ISubscriptionService subscriptionService,
      final IUserService userService,
      final IWorkbookService workbookService,
      final IAsyncJobService asyncJobService,
      final INativeApiManager nativeApiManager,
      final RestApiUserHelpers restApiUserHelpers,
      final IExtractEncryptionApiService extractEncryptionApiService,
      final IFlowService flowService,
      final RestApiContentAppService restApiContentAppService,
      final IExtractActionServiceDispatcher extractActionServiceDispatcher,
      final IFeatureActivationService featureActivationService,
      final RestApiDataAccelerationAppService restApiDataAccelerationAppService,
      final IUrlBuilder urlBuilder,
      final ILocationService locationService,
      final IContentUsageService contentUsageService,
      final IViewDataService viewDataService,
      final IPersonalSpaceService personalSpaceService,
      final ISiteSettingsService siteSettingsService,
      final IVizportalExtractCreationService extractCreationService,
      final IDataQualityService dataQualityService,
      final IUsageStatsService usageStatsService,
      final IFlowParameterService flowParameterService ) {
    m_app = app;
    m_authorizationService = authorizationService;
    m_dataConnectionService = dataConnectionService;
    m_hyperDataUpdateService = hyperDataUpdateService;
    m_datasourceService = datasourceService;
    m_globalSettingService = globalSettingService;
    m_projectService = projectService;
    m_restApiHelper = restApiHelper;
    m_publishingHelper = publishingHelper;
    m_samplesService = samplesService;
    m_backgroundJobService = backgroundJobService;
    m_schedulingService = schedulingService;
    m_siteService = siteService;
    m_subscriptionService = subscriptionService;
    m_userService = userService;
    m_workbookService = workbookService;
    m_asyncJobService = asyncJobService;
    m_nativeApiManager = nativeApiManager;
    m_restApiUserHelpers = restApiUserHelpers;
    m_extractEncryptionApiService = extractEncryptionApiService;
    m_flowService = flowService;
    m_restApiContentService = restApiContentAppService;
    m_extractActionServiceDispatcher = extractActionServiceDispatcher;
    m_featureActivationService = featureActivationService;
    m_restApiDataAccelerationAppService = restApiDataAccelerationAppService;
    m_urlBuilder = urlBuilder;
    m_contentUsageService = contentUsageService;
    m_viewDataService = viewDataService;
    m_locationService = locationService;
    m_personalSpaceService = personalSpaceService;
    m_siteSettingsService = siteSettingsService;
    m_extractCreationService = extractCreationService;
    m_dataQualityService = dataQualityService;
    m_usageStatsService = usageStatsService;
    m_flowParameterService = flowParameterService;
  }

  /**
   * Creates a project, optionally under a parent given by LUID, then optionally publishes sample
   * content into it, and returns the project view.
   */
  @Override
  public TsResponse createProject(
      final RestApiVersion apiVersion,
      final IAuthenticatedUser authUser,
      final String publishSamplesParameter,
      final ProjectType projectPayload) {
    // A missing payload and a blank name (null, empty or only whitespace) both fail here with a
    // plain 400, before any service is called.
    if (projectPayload == null || StringUtils.isBlank(projectPayload.getName())) {
      throw new BadRequestRestException("The request payload is missing the project "
        + "element, or the project name is blank.");
    }

    final String projectName = projectPayload.getName();
    // A missing description is sent as an empty string, so the project service never receives null
    // for it.
    final String projectDescription =
        MoreObjects.firstNonNull(projectPayload.getDescription(), "");
    // May be null. It is passed to the service unchanged, and a LUID the service cannot resolve
    // comes back as NotFoundException, reported below as PROJECT_NOT_FOUND naming this LUID.
    final String parentProjectLuid = projectPayload.getParentProjectId();

    // Without contentPermissions, or before API 2.1, the project is created as MANAGED_BY_OWNER.
    // An unknown mode, or a nested-lock mode that the version or feature flag does not allow,
    // fails with 400 here, before anything is created.
    final RestApiContentPermissionMode lockPermissionMode =
        this.getLocksPermissions(apiVersion, projectPayload, RestApiContentPermissionMode.MANAGED_BY_OWNER); // Default

    final IProject project;
    // The specific domain failures are caught before Exception, so each keeps its own REST code.
    // Only unrecognised failures become GENERIC_CREATE_PROJECT_ERROR naming the requested project.
    try {
      project = m_projectService.createProjectWithParentLuid(
          authUser,
          projectName,
          projectDescription,
          lockPermissionMode.isPermissionsLocked(),
          lockPermissionMode.isNestedProjectsPermissionsLocked(),
          parentProjectLuid);
    } catch (final NotFoundException e) {
      throw new ResourceNotFoundRestException(RestApiErrorResponseCode.PROJECT_NOT_FOUND,
          "errors.resource_not_found.detail.project",
          e, parentProjectLuid);
    } catch (final PermissionDeniedException e) {
      // Get the site LUID to use in the 403 error message.
      final String siteLuid = m_siteService.getSiteLuidOrEmptyStringForUser(authUser);

      // Reported as CREATE_PROJECT_FORBIDDEN with the caller's name and whatever
      // getSiteLuidOrEmptyStringForUser returned for the site.
      throw new ForbiddenRestException(RestApiErrorResponseCode.CREATE_PROJECT_FORBIDDEN,
          "errors.forbidden.detail.project.create", e, authUser.getName(), siteLuid);
    } catch (final ProjectNameLengthExceededException e) {
      // The limit placed in the message comes from the exception, so the text follows the limit
      // the server enforced rather than a constant kept here.
      throw new BadRequestRestException(RestApiErrorResponseCode.ATTRIBUTE_VALUE_EXCEEDS_LIMIT,
          "errors.bad_request.detail.attribute_value_exceeds_limit",
          e,
          "name",
          e.getServerLimit());
    } catch (final ProjectNameExistsException e) {
      // A name clash is a 409 that names the requested project, not an existing one.
      throw new ResourceConflictRestException(
          RestApiErrorResponseCode.PROJECT_NAME_EXISTS,
          "errors.resource_conflict.detail.project_name_exists",
          e, projectName);
    } catch (final ProjectDescriptionLengthExceededException e) {
      throw new BadRequestRestException(RestApiErrorResponseCode.ATTRIBUTE_VALUE_EXCEEDS_LIMIT,
          "errors.bad_request.detail.attribute_value_exceeds_limit",
          e,
          "description",
          e.getServerLimit());
    } catch (final Exception e) {
      throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_CREATE_PROJECT_ERROR,
          "errors.bad_request.detail.generic_create_project_error",
          e, projectName);
    }

    // publish samples if requested
    try {
      // Runs only after the project has been created. It receives the new project's internal id
      // and the raw publishSamples text.
      publishSamplesIfNeeded(authUser, apiVersion, project.getId(), publishSamplesParameter);
    } catch (final StorageQuotaException e) {
        // A storage quota failure while publishing samples is a 403 with
        // INSUFFICIENT_SITE_STORAGE_REMAINING rather than a generic publishing error.
        throw new ForbiddenRestException(
                RestApiErrorResponseCode.INSUFFICIENT_SITE_STORAGE_REMAINING,
                "errors.publishing.storage_quota_exceeded.message", e);
    } catch (final RestException e) {
        // A RestException from the sample step passes through unchanged. Without this clause the
        // generic handler below would replace its code with GENERIC_PUBLISHING_ERROR.
        throw e;
    } catch (final Exception e) {
        throw new BadRequestRestException(
                RestApiErrorResponseCode.GENERIC_PUBLISHING_ERROR,
                "errors.publishing.generic_error_samples", e);
    }

    // The response is built from the project returned by creation. The project view that
    // publishSamplesIfNeeded returns is not used here, and the last factory argument is null.
    return ViewModelObjectFactory.createProjectResponse(apiVersion, project, authUser.getUser(), null);
  }

  /**
   * Loads the datasource as the caller, refuses embedded ones, and deletes it by internal id.
   * Visibility and permission failures from either call become OPERATION_ON_RESOURCE_UNAUTHORIZED.
   */
  @Override
  public void deleteDatasource(final IAuthenticatedUser authUser, final String datasourceLuid) {
    try {
      final IDatasource datasource =
          m_datasourceService.getDatasourceByLuid(authUser, datasourceLuid);

      // Embedded datasources can only be deleted through their parent
      if (datasource.isEmbedded()) {
        // Thrown inside the try, so it reaches the BadRequestRestException clause below, which
        // rethrows it untouched.
        throw new BadRequestRestException(
            "Can't delete embedded datasource. You must the delete the parent",
            RestApiErrorResponseCode.DELETE_EMBEDDED_DATASOURCE_NOTSUPPORTED,
            "errors.bad_request.detail.delete_embedded_datasource_notsupported", datasourceLuid);
      }

      m_datasourceService.deleteDatasource(authUser, datasource.getId());
    } catch (final UserCannotSeeException | PermissionDeniedException e) {
      throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
          "errors.forbidden.detail.datasource.delete_forbidden",
          e, authUser.getName(), datasourceLuid);
    } catch (final NotFoundException e) {
      throw new ResourceNotFoundRestException(RestApiErrorResponseCode.DATASOURCE_NOT_FOUND,
          "errors.resource_not_found.detail.datasource", e, datasourceLuid);
    } catch (final BadRequestRestException e) {
      // Needed because the final Exception clause would otherwise wrap the embedded-datasource
      // error in GENERIC_DELETE_DATASOURCE_ERROR and lose its specific code.
      throw e;
    } catch (final Exception e) {
      throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_DELETE_DATASOURCE_ERROR,
          "errors.bad_request.detail.generic_delete_datasource_error", e, datasourceLuid);
    }
  }

  /**
   * Removes the stored content of one datasource revision. The revision number arrives as text
   * from the request path.
   */
  @Override
  public void deleteDatasourceRevision(final IAuthenticatedUser authUser,
                                       final String datasourceLuid, final String revisionNumberString) {
    try {
      // Parsed before the lookup. A value such as "abc" throws NumberFormatException, which only
      // the final Exception clause catches, so the result is GENERIC_DELETE_REVISION_ERROR and the
      // datasource is never loaded.
      final int revisionNumber = Integer.parseInt(revisionNumberString);
      final IDatasource datasource =
          m_datasourceService.getDatasourceByLuid(authUser, datasourceLuid);
      // Embedded datasources can only be deleted through their parent
      if (datasource.isEmbedded()) {
        // The message arguments here are the revision text and then the datasource LUID, while
        // deleteDatasource passes only the LUID for the same error code.
        throw new BadRequestRestException(
            "Can't delete embedded datasource. You must the delete the parent",
            RestApiErrorResponseCode.DELETE_EMBEDDED_DATASOURCE_NOTSUPPORTED,
            "errors.bad_request.detail.delete_embedded_datasource_notsupported",
            revisionNumberString, datasourceLuid);
      }
      // Works on the datasource's internal id and the parsed revision number.
      m_datasourceService.removeDatasourceVersionContent(
          authUser, datasource.getId(), revisionNumber);
    } catch (final UserCannotSeeException | PermissionDeniedException e) {
      throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
          "errors.forbidden.detail.revision.delete", e, authUser.getName(), datasourceLuid);
    } catch (final RevisionNotFoundException rnfe) {
      // Caught before the NotFoundException clause, so a missing revision still reports
      // REVISION_NOT_FOUND if that exception is also a NotFoundException. Otherwise it would
      // report DATASOURCE_NOT_FOUND.
      throw new ResourceNotFoundRestException(RestApiErrorResponseCode.REVISION_NOT_FOUND,
          "errors.resource_not_found.detail.revision", rnfe, revisionNumberString, datasourceLuid);
    } catch (final NotFoundException nfe) {
      throw new ResourceNotFoundRestException(RestApiErrorResponseCode.DATASOURCE_NOT_FOUND,
          "errors.resource_not_found.detail.datasource", nfe, datasourceLuid);
    } catch (final FeatureDisabledException crde) {
    // Reported with the site-level message that content revisions are disabled. No LUID is added
    // to the message arguments.
    throw new ForbiddenRestException(RestApiErrorResponseCode.CONTENT_REVISIONS_DISABLED,
          "errors.forbidden.detail.site.content_revisions_disabled", crde);
    } catch (final ForbiddenOperationException foe) {
    // This handler reports a ForbiddenOperationException as an attempt to delete the head
    // revision, giving CANNOT_DELETE_HEAD_REVISION.
    throw new ForbiddenRestException(RestApiErrorResponseCode.CANNOT_DELETE_HEAD_REVISION,
          "errors.forbidden.detail.revision.cannot_delete_head", foe);
    } catch (final BadRequestRestException e) {
      // Keeps the embedded-datasource rejection above from being rewrapped by the generic clause
      // below.
      throw e;
    } catch (final Exception e) {
      throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_DELETE_REVISION_ERROR,
          "errors.bad_request.detail.generic_delete_revision_error",
          e, revisionNumberString, datasourceLuid);
    }
  }

  /**
   * Deletes a project by LUID and refuses the site's default project. There is no catch-all here,
   * so any exception not listed leaves this method unchanged.
   */
  @Override
  public void deleteProject(final IAuthenticatedUser authUser, final String projectLuid) {
    try {
      final IProject project = m_restApiHelper.getProject(authUser, projectLuid);
      // The refusal is thrown as InvalidParameterException inside the try, and the matching clause
      // below turns it into a 403 CANNOT_DELETE_DEFAULT_PROJECT.
      if (project.isDefaultProject()) {
        throw new InvalidParameterException(
            ProjectErrorCode.DELETING_DEFAULT_PROJECT, "Cannot delete the default project.");
      }

      // Deletes by internal id. The third argument is passed as null.
      m_projectService.deleteProject(authUser, project.getId(), null);
    } catch (final NotFoundException e) {
      // A NotFoundException from either the helper lookup or the delete ends here.
      m_logger.debug(
          "The project was deleted by a different process right before this attempt to delete it.");
      // Reported as PROJECT_NOT_FOUND with the requested LUID, whichever of the two calls failed.
      throw new ResourceNotFoundRestException(RestApiErrorResponseCode.PROJECT_NOT_FOUND,
          "errors.resource_not_found.detail.project", e, projectLuid);
    } catch (final PermissionDeniedException e) {
      // Get the site LUID to use in the 403 error message.
      final String siteLuid = m_siteService.getSiteLuidOrEmptyStringForUser(authUser);

      throw new ForbiddenRestException(RestApiErrorResponseCode.DELETE_PROJECT_FORBIDDEN,
          "errors.forbidden.detail.project.delete", e, authUser.getName(), projectLuid, siteLuid);
    } catch (final InvalidParameterException e) {
      // The only InvalidParameterException expected here comes from the default-project check
      // above. Any InvalidParameterException from the delete call is reported in the same way.
      throw new ForbiddenRestException(RestApiErrorResponseCode.CANNOT_DELETE_DEFAULT_PROJECT,
          "errors.forbidden.detail.project.delete_default", e);
    }
  }

  /**
   * Loads the workbook as the caller and deletes it by internal id. Failures other than
   * visibility, permission and not-found become GENERIC_DELETE_WORKBOOK_ERROR naming the LUID.
   */
  @Override
  public void deleteWorkbook(final IAuthenticatedUser authUser, final String workbookLuid) {
    try {
      // The lookup both checks that the LUID exists and yields the internal id the delete needs.
      final IWorkbook workbook = m_workbookService.getWorkbookByLuid(authUser, workbookLuid);
      m_workbookService.deleteWorkbook(authUser, workbook.getId());
    } catch (final UserCannotSeeException | PermissionDeniedException e) {
      throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
          "errors.forbidden.detail.workbook.delete_forbidden",
          e, authUser.getName(), workbookLuid);
    } catch (final NotFoundException e) {
      throw new ResourceNotFoundRestException(RestApiErrorResponseCode.WORKBOOK_NOT_FOUND,
          "errors.resource_not_found.detail.workbook", e, workbookLuid);
    } catch (final Exception e) {
      throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_DELETE_WORKBOOK_ERROR,
          "errors.bad_request.detail.generic_delete_workbook_error", e, workbookLuid);
    }
  }

  /**
   * Maps errors in the same way as deleteDatasourceRevision, but the steps run in the opposite
   * order: the workbook is loaded before the revision text is parsed.
   */
  @Override
  public void deleteWorkbookRevision(final IAuthenticatedUser authUser,
      final String workbookLuid, final String revisionNumberString) {
    try {
      final IWorkbook workbook = m_workbookService.getWorkbookByLuid(authUser, workbookLuid);
      // Parsed after the lookup, so an unknown workbook reports WORKBOOK_NOT_FOUND even when the
      // revision text is not a number. A non-numeric revision for an existing workbook ends in
      // GENERIC_DELETE_REVISION_ERROR.
      final int revisionNumber = Integer.parseInt(revisionNumberString);
      m_workbookService.removeWorkbookVersionContent(
          authUser, workbook.getId(), revisionNumber);
    } catch (final UserCannotSeeException | PermissionDeniedException e) {
      throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
          "errors.forbidden.detail.revision.delete",
          e, authUser.getName(), workbookLuid);
    } catch (final RevisionNotFoundException rnfe) {
      throw new ResourceNotFoundRestException(RestApiErrorResponseCode.REVISION_NOT_FOUND,
          "errors.resource_not_found.detail.revision", rnfe, revisionNumberString, workbookLuid);
    } catch (final NotFoundException nfe) {
      throw new ResourceNotFoundRestException(RestApiErrorResponseCode.WORKBOOK_NOT_FOUND,
          "errors.resource_not_found.detail.workbook", nfe, workbookLuid);
    } catch (final FeatureDisabledException crde) {
      throw new ForbiddenRestException(RestApiErrorResponseCode.CONTENT_REVISIONS_DISABLED,
          "errors.forbidden.detail.site.content_revisions_disabled", crde);
    } catch (final ForbiddenOperationException foe) {
      throw new ForbiddenRestException(RestApiErrorResponseCode.CANNOT_DELETE_HEAD_REVISION,
          "errors.forbidden.detail.revision.cannot_delete_head", foe);
    } catch (final Exception e) {
      throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_DELETE_REVISION_ERROR,
          "errors.bad_request.detail.generic_delete_revision_error",
          e, revisionNumberString, workbookLuid);
    }
  }

    /**
     * Returns the datasource file, with or without its extract, fetched by repository URL after
     * the LUID lookup.
     */
    @Override
    public FileData downloadDatasource(IAuthenticatedUser authUser, String datasourceLuid, boolean includeExtract, String requestUrl) {
        try {
            // The LUID is resolved first because the file service works on the repository URL, not
            // the LUID.
            IDatasource datasource = m_datasourceService.getDatasourceByLuid(authUser, datasourceLuid);
            FileData dsfile = m_datasourceService.getDatasourceFile(authUser, datasource.getRepositoryUrl(), includeExtract, requestUrl);
            // setDatasourceFileName returns the FileData to use, so its result replaces the
            // fetched one before returning.
            dsfile = UtilMethods.setDatasourceFileName(m_logger, dsfile);
            return dsfile;
        } catch (NotFoundException e) {
            throw (new ResourceNotFoundRestException(
                    RestApiErrorResponseCode.DATASOURCE_NOT_FOUND,
                    "errors.resource_not_found.detail.datasource",
                    e,
                    datasourceLuid));
        } catch (PermissionDeniedException e) {
            throw (new ForbiddenRestException(
                    RestApiErrorResponseCode.DOWNLOAD_DATASOURCE_FORBIDDEN,
                    "errors.forbidden.detail.datasource.download_forbidden",
                    e,
                    authUser.getName(),
                    datasourceLuid));
        } catch (Exception e) {
            // Every failure other than the not-found and permission cases above becomes
            // GENERIC_DOWNLOAD_DATASOURCE_ERROR naming the LUID.
            throw new BadRequestRestException(
                    RestApiErrorResponseCode.GENERIC_DOWNLOAD_DATASOURCE_ERROR,
                    "errors.bad_request.detail.generic_download_datasource_error",
                    e,
                    datasourceLuid);
        }
    }

    /**
     * Downloads a stored revision of a datasource. The fourth argument to getDatasourceVersionFile
     * is fixed to true.
     */
    @Override
    public FileData downloadDatasourceRevision(IAuthenticatedUser authUser, String datasourceLuid, String revisionNumberString, String requestUrl) {
        try {
            IDatasource datasource = m_datasourceService.getDatasourceByLuid(authUser, datasourceLuid);
            // Parsed after the lookup, so a non-numeric revision for an existing datasource ends
            // in GENERIC_DOWNLOAD_REVISION_ERROR.
            int revisionNumber = Integer.parseInt(revisionNumberString);

            FileData dsfile = m_datasourceService.getDatasourceVersionFile(authUser, datasource.getRepositoryUrl(), revisionNumber,
                    true, requestUrl);

            return UtilMethods.setDatasourceFileName(m_logger, dsfile);
        } catch (UserCannotSeeException | PermissionDeniedException e) {
            // Unlike downloadDatasource, visibility failures are covered too, with the
            // revision-specific message.
            throw new ForbiddenRestException(
                    RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                    "errors.forbidden.detail.revision.download",
                    e,
                    authUser.getName(),
                    datasourceLuid);
        } catch (RevisionNotFoundException | ForbiddenOperationException rnfe) {
            // the current revision is no stored revision (ForbiddenOperationException REVISION_NOT_FOUND)
            throw new ResourceNotFoundRestException(
                    RestApiErrorResponseCode.REVISION_NOT_FOUND,
                    "errors.resource_not_found.detail.revision",
                    rnfe,
                    revisionNumberString,
                    datasourceLuid);
        } catch (NotFoundException nfe) {
            // Reached only for not-found failures other than RevisionNotFoundException, which the
            // earlier clause has already taken.
            throw new ResourceNotFoundRestException(
                    RestApiErrorResponseCode.DATASOURCE_NOT_FOUND,
                    "errors.resource_not_found.detail.datasource",
                    nfe, datasourceLuid);
        } catch (FeatureDisabledException crde) {
            throw new ForbiddenRestException(
                    RestApiErrorResponseCode.CONTENT_REVISIONS_DISABLED,
                    "errors.forbidden.detail.site.content_revisions_disabled",
                    crde);
        } catch (Exception e) {
            throw new BadRequestRestException(
                    RestApiErrorResponseCode.GENERIC_DOWNLOAD_REVISION_ERROR,
                    "errors.bad_request.detail.generic_download_revision_error",
                    e,
                    revisionNumberString,
                    datasourceLuid);
        }
    }

    /**
     * Returns the workbook file by repository URL. includeExtract is passed through, and the
     * following flag is fixed to true.
     */
    @Override
    public FileData downloadWorkbook(IAuthenticatedUser authUser, String workbookLuid, boolean includeExtract, String requestUrl) {
        try {
            IWorkbook workbook = m_workbookService.getWorkbookByLuid(authUser, workbookLuid);
            // The LUID lookup supplies the repository URL the file service expects.
            FileData workbookfile = m_workbookService.getWorkbookFileData(authUser, workbook.getRepositoryUrl(), includeExtract, true,
                    requestUrl);
            // The reassigned FileData carries the name set by setWorkbookFileName, and the debug
            // line logs that final name.
            workbookfile = UtilMethods.setWorkbookFileName(m_logger, workbookfile);
            m_logger.debug("Workbook filename updated to " + workbookfile.getFilename());

            return workbookfile;
        } catch (NotFoundException e) {
            throw (new ResourceNotFoundRestException(
                    RestApiErrorResponseCode.WORKBOOK_NOT_FOUND,
                    "errors.resource_not_found.detail.workbook",
                    e,
                    workbookLuid));
        } catch (PermissionDeniedException e) {
            throw (new ForbiddenRestException(
                    RestApiErrorResponseCode.DOWNLOAD_WORKBOOK_FORBIDDEN,
                    "errors.forbidden.detail.workbook.download_forbidden",
                    e,
                    authUser.getName(),
                    workbookLuid));
        } catch (Exception e) {
            throw (new BadRequestRestException(
                    RestApiErrorResponseCode.GENERIC_DOWNLOAD_WORKBOOK_ERROR,
                    "errors.bad_request.detail.generic_download_workbook_error",
                    e,
                    workbookLuid));
        }
    }

    /**
     * Downloads a stored workbook revision. The error mapping matches downloadDatasourceRevision,
     * with workbook codes.
     */
    @Override
    public FileData downloadWorkbookRevision(IAuthenticatedUser authUser, String workbookLuid, String revisionNumberString, String requestUrl) {
        try {
            IWorkbook workbook = m_workbookService.getWorkbookByLuid(authUser, workbookLuid);
            int revisionNumber = Integer.parseInt(revisionNumberString);

            FileData workbookRevisionFile = m_workbookService.getWorkbookVersionFile(authUser, workbook.getRepositoryUrl(), revisionNumber,
                    true, requestUrl);
            return UtilMethods.setWorkbookFileName(m_logger, workbookRevisionFile);
        } catch (UserCannotSeeException | PermissionDeniedException e) {
            throw new ForbiddenRestException(
                    RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                    "errors.forbidden.detail.revision.download",
                    e,
                    authUser.getName(),
                    workbookLuid);
        } catch (RevisionNotFoundException | ForbiddenOperationException rnfe) {
            // the current revision is no stored revision (ForbiddenOperationException REVISION_NOT_FOUND)
            throw new ResourceNotFoundRestException(
                    RestApiErrorResponseCode.REVISION_NOT_FOUND,
                    "errors.resource_not_found.detail.revision",
                    rnfe,
                    revisionNumberString,
                    workbookLuid);
        } catch (NotFoundException nfe) {
            throw new ResourceNotFoundRestException(
                    RestApiErrorResponseCode.WORKBOOK_NOT_FOUND,
                    "errors.resource_not_found.detail.workbook",
                    nfe,
                    workbookLuid);
        } catch (FeatureDisabledException crde) {
            throw new ForbiddenRestException(
                    RestApiErrorResponseCode.CONTENT_REVISIONS_DISABLED,
                    "errors.forbidden.detail.site.content_revisions_disabled",
                    crde);
        } catch (Exception e) {
            throw new BadRequestRestException(
                    RestApiErrorResponseCode.GENERIC_DOWNLOAD_REVISION_ERROR,
                    "errors.bad_request.detail.generic_download_revision_error",
                    e,
                    revisionNumberString, workbookLuid);
        }
    }

    /**
     * Returns one page of a workbook's revisions, with the publisher of each revision resolved to
     * a user.
     */
    @Override
    public TsResponse getWorkbookRevisions(IAuthenticatedUser authUser, String workbookLuid, PagingParams pagingParams) {
        // Declared outside the try so the page can be used after the error mapping block.
        PageOfItems<? extends IResourceVersion> versions;
        try {
            IWorkbook workbook = m_workbookService.getWorkbookByLuid(authUser, workbookLuid);
            versions = m_workbookService.getWorkbookVersions(authUser, workbook.getId(), pagingParams);
        } catch (NotFoundException nfe) {
            throw (new ResourceNotFoundRestException(
                    RestApiErrorResponseCode.WORKBOOK_NOT_FOUND,
                    "errors.resource_not_found.detail.workbook",
                    nfe,
                    workbookLuid));
        } catch (FeatureDisabledException crde) {
            throw new ForbiddenRestException(
                    RestApiErrorResponseCode.CONTENT_REVISIONS_DISABLED,
                    "errors.forbidden.detail.site.content_revisions_disabled",
                    crde);
        } catch (PermissionDeniedException pde) {
            throw new ForbiddenRestException(
                    RestApiErrorResponseCode.QUERY_WORKBOOK_REVISIONS_FORBIDDEN,
                    "errors.forbidden.detail.revision.get",
                    pde,
                    authUser.getName(),
                    workbookLuid);
        } catch (Exception e) {
            throw new BadRequestRestException(
                    RestApiErrorResponseCode.GENERIC_QUERY_REVISION_ERROR,
                    "errors.bad_request.detail.generic_query_revision_error",
                    e,
                    workbookLuid);
        }
        // Checked against versions.totalCount, so it can only run after the query. An out-of-range
        // page is rejected here, before any user lookup.
        RestApiUtils.verifyPagingParamsIsInBound(pagingParams, versions.totalCount);

        // A set is used, so a publisher of several revisions on the page is fetched once. For
        // example, revisions published by users 4, 4 and 9 give the ids {4, 9}.
        Set<Integer> userIds = new HashSet<>();
        for (IResourceVersion version : versions.itemsInPage) {
            userIds.add(version.getPublisherId());
        }
        try {
            // Users are fetched in one call as the caller, so users hidden from the caller can
            // make this step fail.
            Collection<IUser> users = m_userService.getUsersForIds(authUser, userIds);
            return ViewModelObjectFactory.createRevisionListResponse(versions, users, pagingParams);
        } catch (QueryUserDeniedBecauseOfLimitedUserVisibilityException ex) {
            // Limited user visibility is reported with the same code and message as a permission
            // failure on the revisions.
            throw new ForbiddenRestException(
                    RestApiErrorResponseCode.QUERY_WORKBOOK_REVISIONS_FORBIDDEN,
                    "errors.forbidden.detail.revision.get",
                    ex,
                    authUser.getName(),
                    workbookLuid);
        }
    }

    /**
     * Returns one connectable datasource with its project, its owner and, when one can be built,
     * its web page URL.
     */
    @Override
    public TsResponse getDatasource(RestApiVersion restApiVersion, IAuthenticatedUser authUser, String datasourceLuid) {
        try {
            // Only connectable datasources are returned by this lookup, unlike getDatasourceByLuid
            // used by most other datasource methods here.
            IDatasource datasource = m_datasourceService.getConnectableDatasourceByLuid(authUser, datasourceLuid);
            // The owner may come back as null, and the response factory receives it as it is.
            IUser owner = m_restApiHelper.getUserOrNullForUserId(authUser, datasource.getOwnerId());
            IProject project = m_projectService.getParentProjectForContentItem(authUser, datasource);

            ISite site = m_siteService.getSite(authUser);

            String webpageUrl = null;
            // The URL lookup has its own catch-all. Any failure is logged at debug level and
            // leaves webpageUrl null, so the datasource is still returned.
            try {
                Integer id = m_dataConnectionService.getUnifiedDataConnectionIdFromPublishedDatasourceId(datasource.getId());
                // A datasource with no unified data connection id gets no URL.
                webpageUrl = id == null ? null : m_urlBuilder.createAbsoluteDatasourceUrl(site, id);
            } catch (Exception e) {
                m_logger.debug("error getting Unified Data Connection ID for webpageurl: {}", e.getMessage());
            }

            return CoreContentTypes.createDatasourceResponse(restApiVersion, datasource, project, owner, webpageUrl, m_app);
        } catch (PermissionDeniedException | UserCannotSeeException e) {
            throw new ForbiddenRestException(
                    RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                    "errors.forbidden.detail.datasource.get", e, authUser.getName(), datasourceLuid);
        } catch (NotFoundException e) {
            throw (new ResourceNotFoundRestException(
                    RestApiErrorResponseCode.DATASOURCE_NOT_FOUND,
                    "errors.resource_not_found.detail.datasource",
                    e,
                    datasourceLuid));
        }
    }

    /**
     * Lists the data connections of a datasource. Only visibility and not-found failures are
     * mapped, and anything else propagates as thrown.
     */
    @Override
    public TsResponse getDatasourceConnections(RestApiVersion apiVersion, IAuthenticatedUser authUser, String datasourceLuid) {
        try {
            IDatasource datasource = m_datasourceService.getDatasourceByLuid(authUser, datasourceLuid);
            // Connections are read as the caller by the datasource's internal id.
            List dataConnections = m_datasourceService.getDataConnectionsForDatasource(authUser, datasource.getId());
            return ViewModelObjectFactory.createGenericConnectionsResponse(apiVersion, dataConnections);
        } catch (UserCannotSeeException e) {
            throw new ForbiddenRestException(
                    RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                    "errors.forbidden.detail.datasource.get", e, authUser.getName(), datasourceLuid);
        } catch (NotFoundException e) {
            throw (new ResourceNotFoundRestException(
                    RestApiErrorResponseCode.DATASOURCE_NOT_FOUND,
                    "errors.resource_not_found.detail.datasource",
                    e,
                    datasourceLuid));
        }
    }

    /**
     * Returns a page of datasources with maps, keyed by content id, for project, owner and web
     * page URL.
     */
    @Override
    public TsResponse getDatasources(RestApiVersion apiVersion, IAuthenticatedUser authUser, PagingParams pagingParams, RestApiFilterQuery filterQuery, List<SortOrderClause> sortClauses, RestApiFieldsList fieldsList) {

        PageOfItems<IDatasource> datasources;
        // From API 2.4 the filter and sort clauses are applied. Earlier versions get only
        // connectable datasources with paging, and filterQuery and sortClauses are ignored.
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V2_4)) {
            datasources = m_datasourceService.getDatasources(authUser, filterQuery == null ? null : filterQuery.getFilterParams(), sortClauses, pagingParams);
        } else {
            datasources = m_datasourceService.getConnectableDatasources(authUser, pagingParams);
        }
        RestApiUtils.verifyPagingParamsIsInBound(pagingParams, datasources.totalCount);

        int siteId = authUser.getSiteId();
        // The site is loaded by the caller's site id; it is needed only to build URLs.
        ISite site = m_siteService.getSite(siteId);
        // Project and owner maps are built for the items on this page only.
        Map<Integer, IProject> datasourceIdToProject = m_restApiHelper.getContentIdToProjectMap(authUser, datasources.itemsInPage, ContentType.DATASOURCE);
        Map<Integer, IUser> ownerIdToOwner = m_restApiHelper.getOwnerIdToOwnerForContent(authUser, datasources.itemsInPage);
        List<Integer> ids = datasources.itemsInPage.stream().map(ISearchServiceItem::getId).collect(Collectors.toList());
        Map<Integer, String> webpageUrls = new HashMap<>(); // contentId to webpageUrl
        ids.forEach(id -> webpageUrls.put(id, null)); // every id starts without a known URL
        try {
            // Runs in two steps: datasource ids are mapped to unified data connection ids, and
            // those are mapped back to published datasource ids, so each URL can be stored under
            // its datasource id. For example, datasource 42 with unified id 7 ends as webpageUrls
            // {42: URL built from 7}.
            Map<Integer, Integer> unifiedIDsToPublishedDatasourceIds = m_dataConnectionService.getUnifiedDataConnectionIdToPublishedDatasourceIdMap(
                    m_dataConnectionService.getUnifiedDataConnectionIdsFromPublishedDatasourceIds(ids)
            );
            unifiedIDsToPublishedDatasourceIds.entrySet().stream().forEach(entry -> {
                webpageUrls.put(entry.getValue(), m_urlBuilder.createAbsoluteDatasourceUrl(site, entry.getKey()));
            });
        } catch (Exception e) {
            // A failure is only logged at debug level, and entries not yet filled stay null. If
            // the failure happens partway through the loop, some URLs may be set and others left
            // null.
            m_logger.debug("Error getting unified data connection ids for webpage URLs: {}", e.getMessage());
        }

        return CoreContentTypes.createDatasourceListResponse(apiVersion, datasources, datasourceIdToProject, ownerIdToOwner, pagingParams, fieldsList, webpageUrls, m_app);
    }

    /**
     * Same flow as getWorkbookRevisions but for a datasource, with the
     * QUERY_DATASOURCE_REVISIONS_FORBIDDEN code.
     */
    @Override
    public TsResponse getDatasourceRevisions(IAuthenticatedUser authUser, String datasourceLuid, PagingParams pagingParams) {
        PageOfItems<IResourceVersion> versions;
        try {
            IDatasource datasource = m_datasourceService.getDatasourceByLuid(authUser, datasourceLuid);
            versions = m_datasourceService.getDatasourceVersions(authUser, datasource.getId(), pagingParams);
        } catch (NotFoundException nfe) {
            throw (new ResourceNotFoundRestException(
                    RestApiErrorResponseCode.DATASOURCE_NOT_FOUND,
                    "errors.resource_not_found.detail.datasource",
                    nfe,
                    datasourceLuid));
        } catch (FeatureDisabledException crde) {
            throw new ForbiddenRestException(
                    RestApiErrorResponseCode.CONTENT_REVISIONS_DISABLED,
                    "errors.forbidden.detail.site.content_revisions_disabled",
                    crde);
        } catch (PermissionDeniedException pde) {
            throw new ForbiddenRestException(
                    RestApiErrorResponseCode.QUERY_DATASOURCE_REVISIONS_FORBIDDEN,
                    "errors.forbidden.detail.revision.get",
                    pde,
                    authUser.getName(),
                    datasourceLuid);
        } catch (Exception e) {
            throw new BadRequestRestException(
                    RestApiErrorResponseCode.GENERIC_QUERY_REVISION_ERROR,
                    "errors.bad_request.detail.generic_query_revision_error",
                    e,
                    datasourceLuid);
        }
        // Runs after the query because it needs the total count.
        RestApiUtils.verifyPagingParamsIsInBound(pagingParams, versions.totalCount);

        // Collects each distinct publisher id once for a single batch user lookup.
        Set<Integer> userIds = new HashSet<>();
        for (IResourceVersion version : versions.itemsInPage) {
            userIds.add(version.getPublisherId());
        }
        try {
            Collection<IUser> users = m_userService.getUsersForIds(authUser, userIds);
            return ViewModelObjectFactory.createRevisionListResponse(versions, users, pagingParams);
        } catch (QueryUserDeniedBecauseOfLimitedUserVisibilityException ex) {
            throw new ForbiddenRestException(
                    RestApiErrorResponseCode.QUERY_DATASOURCE_REVISIONS_FORBIDDEN,
                    "errors.forbidden.detail.revision.get",
                    ex,
                    authUser.getName(),
                    datasourceLuid);
        }
    }

    /**
     * Returns the async job view, or null when no async job has this LUID, so that getJob can try
     * background jobs next.
     */
    private TsResponse getAsyncJob(IAuthenticatedUser authUser, String jobLuid, LanguageCode languageCode)
            throws IOException {
        IAsyncJob asyncJob;
        try {
            // Only NotFoundException is turned into null. Any other failure of the lookup
            // propagates to getJob.
            asyncJob = m_asyncJobService.findByLuid(authUser, jobLuid);
        } catch (NotFoundException ex) {
            return null;
        }

        // A type that RestApiJobType cannot map gives null. The runtime exception below then
        // reaches getJob's catch-all and is reported as GENERIC_QUERY_JOB_ERROR.
        RestApiJobType jobType = RestApiJobType.fromAsyncJobType(asyncJob.getType());
        if (jobType == null) {
            throw new TableauRuntimeException("REST API does not support async job type " + asyncJob.getType(),
                    new ServerStatusInfo(
                            new TableauErrorCode(-990024016),
                            TableauErrorSource.NeedsClassification,
                            TableauStatusCode.UNKNOWN
                    ));
        }

        // Status notes are read from the job, then turned into messages in the requested language
        // under the job type's name.
        Map<String,String> statusNotes = m_restApiHelper.getStatusNotes(asyncJob);
        Map<String,String> statusNoteMessages = m_restApiHelper.getStatusNoteMessageMap(statusNotes, jobType.getName(), languageCode);

        return ViewModelObjectFactory.createAsynchronousJobResponse(asyncJob, jobType.getName(), statusNotes, statusNoteMessages);
    }

    /**
     * Reads the data update job id stored as the only argument of a background job. Args [15] give
     * 15, while [15, 16] or ["15"] throw IllegalArgumentException, which getJob reports as
     * GENERIC_QUERY_JOB_ERROR.
     */
    private static int getHyperDataUpdateJobId(IBackgroundJob job) {
        List<Object> args = job.getArgs();
        if (args.size() == 1 && args.get(0) instanceof Integer) {
            return (int)args.get(0);
        }
        throw new IllegalArgumentException("invalid job arguments, expected a single integer");
    }

	/**
	 * Look up a background job and build the response for its type.
	 */
	private TsResponse getBackgroundJob(IAuthenticatedUser authUser, String jobLuid,
			RestApiVersion apiVersion)
	{
		// Null is returned only for an unknown LUID. A known job of a type this API does not
		// report throws instead.
		IBackgroundJob backgroundJob;
		try
		{
			backgroundJob = m_backgroundJobService.findBySiteIdAndLuid(authUser, jobLuid);
		}
		catch (NotFoundException ex)
		{
			// Returning null lets the caller report the job as missing
			return null;
		}
		// A job whose type string maps to no BackgroundJobType gives null here and takes the
		// unsupported branch.
		BackgroundJobType jobType = backgroundJob.getJobType();
		// && binds tighter than ||, so this reads as: type not null, and one of refresh or
		// incremental type; SendSingleSubscription after 3.0; RunFlow from 3.3; UpdateUploadedFile
		// from 3.12. For example, a SendSingleSubscription job queried at exactly 3.0 fails
		// isAfter and takes the unsupported branch.
		if (jobType != null
				&& (BackgroundJobType.isIncrementalOrRefreshJob(jobType)
				|| jobType.equals(BackgroundJobType.SendSingleSubscription)
						&& apiVersion.isAfter(RestApiVersion.V3_0)
				|| jobType.equals(BackgroundJobType.RunFlow)
					&& apiVersion.isEqualToOrAfter(RestApiVersion.V3_3)
				|| jobType.equals(BackgroundJobType.UpdateUploadedFile)
					&& apiVersion.isEqualToOrAfter(RestApiVersion.V3_12)))
		{
			// Only types admitted by the check above reach the switch, so the default case handles
			// the refresh and incremental types.
			switch (jobType)
			{
				case SendSingleSubscription:
					return createSubscriptionJobResponse(backgroundJob);
				case RunFlow:
					return createRunFlowJobResponse(apiVersion, authUser, backgroundJob);

				case UpdateUploadedFile:
				    // The background job holds only the data update job id. The datasource comes
				    // from that job's object id, and the connection LUID comes from its serialized
				    // job data.
				    IHyperDataUpdateJob hyperJob = m_hyperDataUpdateService.findById(getHyperDataUpdateJobId(backgroundJob));
				    IDatasource datasource = m_datasourceService.findById(authUser, hyperJob.getObjectId());
					return ViewModelObjectFactory.createDataUpdateJobReponse(backgroundJob, datasource,
					        HyperDataUpdateJobParamsSerializer.deserializeHyperDataUpdateJobParams(hyperJob.getJobData()).getConnectionLuid());
				default:
					return createRefreshExtractJobResponse(authUser, backgroundJob);
			}
		}
		else
		{
			// This runtime exception is not a RestException, so getJob maps it to
			// GENERIC_QUERY_JOB_ERROR.
			throw new TableauRuntimeException("REST API does not support background job type "
					+ backgroundJob.getJobTypeStr(),
					new ServerStatusInfo(new TableauErrorCode(-1468447850),
							TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
		}

	}

	/**
	 * Builds the run-flow job view. When the flow run spec or flow run cannot be found, it falls
	 * back to a view with no flow and no flow run.
	 */
	private TsResponse createRunFlowJobResponse(RestApiVersion apiVersion, IAuthenticatedUser user,
			IBackgroundJob backgroundJob)
	{
		// Read outside the try, so a first argument that is missing or not an Integer throws
		// before the fallback can apply.
		int flowRunSpecId = (int) backgroundJob.getArgs().get(0);
		try
		{
			IFlowRunSpec flowRunSpec = m_flowService.getFlowRunSpec(user, flowRunSpecId);
			// The flow run is found by background job id within the caller's site.
			IFlowRun flowRun = m_restApiHelper.getFlowRunForJobId(user, user.getSiteId(), backgroundJob.getId());

			return ViewModelObjectFactory.createRunFlowJobResponse(apiVersion, backgroundJob,
					flowRunSpec.getFlow(), flowRun);
		}
		catch (NoResultException | NotFoundException e)
		{
			// The flow run spec or flow run could not be found
			return ViewModelObjectFactory.createRunFlowJobResponse(apiVersion, backgroundJob, null,
					null);
		}
	}

	/**
	 * Create the response for the extract refresh job
	 */
	private TsResponse createRefreshExtractJobResponse(IAuthenticatedUser authUser,
			IBackgroundJob backgroundJob)
	{
		// The correlation id is read as the task id. A null id is turned into NotFoundException so
		// it shares the argument-based fallback with a task that no longer exists.
		Integer taskId = backgroundJob.getCorrelationId();
		IContentItem content = null;
		ITask.TargetType targetType;
		Integer targetId;
		try
		{
			// Use the correlation ID to get the task, and the target type and id from there
			if (taskId == null)
			{
				throw new NotFoundException();
			}
			ITask task = m_schedulingService.findTaskById(taskId);
			targetType = task.getTargetType();
			targetId = task.getTargetId();
		}
		catch (NotFoundException ex)
		{
			// Without a task, use the arguments
			// The first is the target type being "Datasource" or "Workbook" as a String
			// The second is the target ID as an Integer
			// Any other arguments are reported as a server error, not as a resource not found error
			m_logger.info("No task found, so we will do arg processing");
			// The fallback needs at least two arguments: a String target type first and an Integer
			// id second. Anything else is a server error, not a not-found result.
			if (backgroundJob.getArgs().size() < 2 || !(backgroundJob.getArgs().get(0) instanceof String)
				|| !(backgroundJob.getArgs().get(1) instanceof Integer))
			{
				throw new TableauRuntimeException("Unexpected parameters to extract refresh job " 
						+ backgroundJob.getLuidUUID(),
						new ServerStatusInfo(new TableauErrorCode(573598735),
						TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
			}
			// Args ["Workbook", 12] give target Workbook with id 12. A first string that names no
			// TargetType constant makes valueOf throw IllegalArgumentException, which getJob
			// reports as a generic error.
			targetType = ITask.TargetType.valueOf((String) backgroundJob.getArgs().get(0));
			targetId = (int) backgroundJob.getArgs().get(1);
		}

		boolean deletedContent = false;
		// Try to attach the content item if it still exists
		try
		{
			// Only Workbook and Datasource targets are loaded. Any other type leaves content null
			// and deletedContent false.
			if (targetType == ITask.TargetType.Workbook)
			{
				content = m_workbookService.getWorkbook(authUser, targetId);
			}
			else if (targetType == ITask.TargetType.Datasource)
			{
				content = m_datasourceService.getDatasource(authUser, targetId);
			}
		}
		catch (NoResultException | NotFoundException e)
		{
			// If the ID is not found, the content has been deleted
			deletedContent = true;
		}
		if (deletedContent)
		{
			// Any target type other than Workbook is reported as DATASOURCE in the deleted-content
			// view.
			ContentType contentType = (targetType == ITask.TargetType.Workbook) ? ContentType.WORKBOOK : ContentType.DATASOURCE;
			return ViewModelObjectFactory.createDeletedRefreshExtractJobResponse(backgroundJob, contentType);
		}
		// content is null if the target is neither a workbook nor a datasource
		return ViewModelObjectFactory.createRefreshExtractJobResponse(backgroundJob, content);
	}

	/**
	 * Resolves the subscription behind a subscription job through the correlated task's target id.
	 * A missing correlation id or task gives JOB_NOT_FOUND.
	 */
	private TsResponse createSubscriptionJobResponse(IBackgroundJob backgroundJob)
	{
		Integer taskId = backgroundJob.getCorrelationId();
		if (taskId == null)
		{
			// The job LUID, not the task id, is placed in the message.
			throw new ResourceNotFoundRestException("Job not found",
					RestApiErrorResponseCode.JOB_NOT_FOUND,
					"errors.resource_not_found.detail.job_invalid", backgroundJob.getLuidUUID());
		}
		ITask task;
		try
		{
			task = m_schedulingService.findTaskById(taskId);
		}
		catch (NotFoundException e)
		{
			// if we cannot find the task, we cannot find the subscription, thus we cannot get the subscription information
			m_logger.info("unable to find task, no subscription task means no subscription to get information from");
			// The LUID in this message is the job's own LUID, not the one the client asked for.
			throw new ResourceNotFoundRestException(
					RestApiErrorResponseCode.JOB_NOT_FOUND,
					"errors.resource_not_found.detail.job_invalid", e,
					backgroundJob.getLuidUUID());
		}
		// For a subscription task, the task's target id is taken as the subscription id.
		int subscriptionId = task.getTargetId();
		// Looked up as the service process user, so the caller's own rights on the subscription
		// are not applied at this step.
		ISubscription subscription = m_subscriptionService.findById(
				m_authorizationService.getAuthenticatedServiceProcessUser(), subscriptionId);

		return ViewModelObjectFactory.createSubscriptionJobResponse(backgroundJob, subscription);
	}

	/**
	 * Tries the async job store first and the background job store only when that returns null.
	 * When both return null, the result is JOB_NOT_FOUND.
	 */
	@Override
	public TsResponse getJob(IAuthenticatedUser authUser, String jobLuid,
			LanguageCode languageCode, RestApiVersion apiVersion)
	{
		// first check to see if there's an async job with this ID. (getAsyncJob call will return
		// null if unable to find a job).
		TsResponse resp;
		try
		{
			// A null from getAsyncJob means no async job matched, not an error, so control moves
			// on to background jobs.
			resp = getAsyncJob(authUser, jobLuid, languageCode);
			if (resp == null)
			{
				resp = getBackgroundJob(authUser, jobLuid, apiVersion);
			}
		}
		catch (PermissionDeniedException e)
		{
			// A PermissionDeniedException from either lookup is reported as an operation limited
			// to admins.
			throw new ForbiddenRestException(RestApiErrorResponseCode.MUST_BE_ADMIN_USER,
					"errors.forbidden.detail.admin_only_job_operation", e);
		}
		catch (Exception e)
		{
			// Any other exception from the lookups or the response builders becomes
			// GENERIC_QUERY_JOB_ERROR naming the LUID.
			throw new BadRequestRestException(
					RestApiErrorResponseCode.GENERIC_QUERY_JOB_ERROR,
					"errors.bad_request.detail.generic_query_job_error", e, jobLuid);
		}

		// Reached when neither store knew the LUID. This is a 404 rather than the generic 400.
		if (resp == null)
		{
			throw new ResourceNotFoundRestException("Job not found",
					RestApiErrorResponseCode.JOB_NOT_FOUND,
					"errors.resource_not_found.detail.job_invalid", jobLuid);
		}
		return resp;

	}

	
	/**
	 * Cancels a background job by LUID for a system admin, or for a site admin of siteLuid, and
	 * returns an empty response on success.
	 */
	@Override
	public TsResponse cancelBackgroundJob(IAuthenticatedUser authUser, UUID siteLuid, UUID jobLuid)
	{
		// The rights check runs before the cancel, so an unauthorised caller never reaches the
		// scheduling service.
		checkUserPermissionForBackgroundJobAPI(authUser, siteLuid, "cancel job", "errors.forbidden.detail.jobs.cancel");
		try
		{
			// Each failure the service reports for the cancel has its own clause below. Any other
			// exception propagates as thrown.
			m_schedulingService.cancelJob(authUser, jobLuid);
		}
		catch (JobCompleteException jce)
		{
			// job is already complete
			throw new JobAlreadyCompletedException(jce.getMessage(),
					RestApiErrorResponseCode.CANCEL_BACKGROUND_JOBS_ALREADY_COMPLETE,
					"errors.jobs_api.job_already_complete.summary",
				"errors.jobs_api.job_already_complete.detail", jobLuid);
		}
		catch (NotFoundException nfe)
		{
			// The summary key takes the place of a detail key here, and the detail key is passed
			// as a format argument before the job LUID.
			throw new ResourceNotFoundRestException(
					RestApiErrorResponseCode.JOB_NOT_FOUND,
					"errors.jobs_api.job_not_found.summary", nfe, "errors.jobs_api.job_not_found.detail",
					jobLuid);
		}
		catch (FeatureDisabledException fde)
		{
			throw new ForbiddenRestException(
					RestApiErrorResponseCode.CANCEL_BACKGROUND_JOBS_DISABLED,
					"errors.forbidden.detail.jobs.cancel_disabled", fde);
		}
		catch (BackgroundJobTypeCannotBeCancelledException exc)
		{
			throw new ForbiddenRestException(exc.getMessage(),
					RestApiErrorResponseCode.CANCEL_BACKGROUND_JOBS_TYPE_UNSUPPORTED,
					"errors.jobs_api.job_type_cannot_be_cancelled.summary",
					"errors.jobs_api.job_type_cannot_be_cancelled.detail",
					exc.getBackgroundJobType());
		}
		// An empty response signals success. No job state is returned.
		return new TsResponse();
	}

	/**
	 * Return true if the given task is an extract refresh
	 */
	private boolean isExtractRefreshTask(ITask task)
	{
		// Membership in ITask.REFRESH_TASK_TYPES decides the answer, so changing that set changes
		// what the extract-refresh task endpoints here accept.
		return ITask.REFRESH_TASK_TYPES.contains(task.getType());
	}

	/**
	 * Get extract refresh tasks
	 */
	@Override
	public TsResponse getExtractRefreshTasks(RestApiVersion apiVersion,
			IAuthenticatedUser authUser)
	{
		// Loads every task of the caller's site. The list is then filtered in place.
		List<ITask> tasks = m_schedulingService.getSiteTasks(authUser);

		// Each map is first filled with the needed ids mapped to null, then filled from a batch
		// lookup. An id whose item was deleted therefore keeps a null value, and the response
		// factory still sees the key.
		Map<Integer, IWorkbook> workbookIdToWorkbook = Maps.newHashMap();
		Map<Integer, IDatasource> datasourceIdToDatasource = Maps.newHashMap();
		Map<Integer, ISchedule> scheduleIdToSchedule = Maps.newHashMap();

		// Remove the tasks that are not extract refresh tasks
		tasks.removeIf(it -> !isExtractRefreshTask(it));

		// Collect the ids of the schedules, datasources and workbooks to fetch from the database
		for (ITask task : tasks)
		{
			// Every remaining task adds its schedule id, but only Datasource and Workbook targets
			// add a content id.
			scheduleIdToSchedule.put(task.getScheduleId(), null);
			switch (task.getTargetType())
			{
				case Datasource:
					datasourceIdToDatasource.put(task.getTargetId(), null);
					break;
				case Workbook:
					workbookIdToWorkbook.put(task.getTargetId(), null);
					break;
				default:
					break;

			}
		}

		// Add the corresponding schedules and content to the final maps. If the
		// object is deleted, it will be left as null.
		IAuthenticatedUser serviceUser = m_authorizationService
				.getAuthenticatedServiceProcessUser(authUser.getSiteId());
		// The batch lookups run as the site's service process user, so items the caller cannot see
		// are still resolved for the listing.
		Collection<IWorkbook> workbooks = m_workbookService
				.getWorkbooksForIds(serviceUser, workbookIdToWorkbook.keySet());
		for (IWorkbook workbook : workbooks)
		{
			workbookIdToWorkbook.put(workbook.getId(), workbook);
		}
		Collection<IDatasource> datasources = m_datasourceService
				.getDatasourcesForIds(serviceUser, datasourceIdToDatasource.keySet());
		for (IDatasource datasource : datasources)
		{
			datasourceIdToDatasource.put(datasource.getId(), datasource);
		}
		Collection<ISchedule> schedules = m_schedulingService
				.getSchedulesForIds(serviceUser, scheduleIdToSchedule.keySet());
		for (ISchedule schedule : schedules)
		{
			scheduleIdToSchedule.put(schedule.getId(), schedule);
		}

		// Tasks whose schedule or content was not found are still listed, with the null map values
		// passed through.
		return ViewModelObjectFactory.createRefreshExtractTasksResponse(tasks, scheduleIdToSchedule,
				datasourceIdToDatasource, workbookIdToWorkbook);
	}

	/**
	 * Get information about an extract refresh task
	 */
	@Override
	public TsResponse getExtractRefreshTask(RestApiVersion apiVersion, IAuthenticatedUser authUser,
			String taskLuid)
	{
		// findTaskOfSite has already turned an unknown LUID, or one from another site, into
		// TASK_NOT_FOUND.
		ITask task = findTaskOfSite(authUser, taskLuid);
		if (!isExtractRefreshTask(task))
		{
			// If it exists but is not an extract refresh task, throw a resource not found exception
			throw new ResourceNotFoundRestException("Task is not an Extract Refresh Task",
					RestApiErrorResponseCode.TASK_NOT_FOUND, "errors.resource_not_found.detail.task", taskLuid);
		}
		// Only PermissionDeniedException is mapped in this block. Other failures from the schedule
		// or content lookups propagate as thrown.
		try
		{
			// We use the authUser here so we can return Permission Denied if they can't access the schedule
			ISchedule schedule = m_schedulingService.getSchedule(authUser, task.getScheduleId());
			IDatasource datasource = null;
			IWorkbook workbook = null;
			switch (task.getTargetType())
			{
				case Datasource:
					datasource = m_datasourceService.getDatasource(authUser, task.getTargetId());
					break;
				case Workbook:
					workbook = m_workbookService.getWorkbook(authUser, task.getTargetId());
					break;
				default:
					break;

			}
			// For a target type other than Datasource or Workbook, both content arguments are
			// null.
			return ViewModelObjectFactory.createRefreshExtractTaskResponse(task, schedule, datasource, workbook);
		}
		catch (PermissionDeniedException ex)
		{
			// The message text names only the caller, while the detail arguments add the task
			// LUID.
			throw new ForbiddenRestException(
					String.format("User '%s' is not authorized for to get that task", authUser.getName()),
					RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
					"errors.forbidden.detail.task", authUser.getName(), taskLuid);
		}
	}

	/** The task of the caller's site with the luid; an unknown one is TASK_NOT_FOUND. */
	private ITask findTaskOfSite(IAuthenticatedUser authUser, String taskLuid)
	{
		try
		{
			// Only look up tasks in this site
			return m_schedulingService.findTaskBySiteIdAndLuid(authUser.getSiteId(), taskLuid);
		}
		catch (NotFoundException e)
		{
			throw new ResourceNotFoundRestException(RestApiErrorResponseCode.TASK_NOT_FOUND,
					"errors.resource_not_found.detail.task", e, taskLuid);
		}
	}

	/**
	 * Delete the extract refresh task provided
	 */
	@Override
	public void deleteExtractRefreshTask(RestApiVersion apiVersion, IAuthenticatedUser authUser,
			String taskLuid)
	{
		// Performs the same site-scoped lookup and type check as findTaskOfSite and
		// getExtractRefreshTask, written out here.
		ITask task;
		try
		{
			// Only look up tasks in this site
			task = m_schedulingService.findTaskBySiteIdAndLuid(authUser.getSiteId(), taskLuid);
		}
		catch (NotFoundException e)
		{
			throw new ResourceNotFoundRestException(RestApiErrorResponseCode.TASK_NOT_FOUND,
					"errors.resource_not_found.detail.task", e, taskLuid);
		}
		// A task of another type is reported as TASK_NOT_FOUND before any rights check.
		if (!isExtractRefreshTask(task))
		{
			// If it exists but is not an extract refresh task, throw a resource not found exception
			throw new ResourceNotFoundRestException("Task is not an Extract Refresh Task",
					RestApiErrorResponseCode.TASK_NOT_FOUND, "errors.resource_not_found.detail.task", taskLuid);
		}
		// Requires MANAGE_EXTRACT on the task's target. The PermissionDeniedException it throws is
		// not caught in this method and leaves it unconverted.
		verifyUserCanPerformExtractOperations(authUser, task, Lists.newArrayList(ContentAction.MANAGE_EXTRACT));
		// The task is deleted by internal id as the caller.
		m_schedulingService.deleteExtractTask(authUser, task.getId());
	}

	/**
	 * Run the extract refresh task provided
	 */
	@Override
	public TsResponse runExtractRefreshTask(RestApiVersion apiVersion, IAuthenticatedUser authUser,
			String taskLuid)
	{
		// The run-now check comes first, so when it fails the call is rejected before any task
		// lookup.
		m_restApiHelper.checkRunNowEnabled(authUser);
		try
		{
			// An unknown task becomes TASK_NOT_FOUND through findTaskOfSite.
			ITask task = findTaskOfSite(authUser, taskLuid);
			if (!isExtractRefreshTask(task))
			{
				// A task of another type is a 400 here, whereas getExtractRefreshTask reports it
				// as not found. The cause passed along is a new, empty Exception.
				throw new BadRequestRestException(
						RestApiErrorResponseCode.GENERIC_QUERY_EXTRACT_REFRESHES_ERROR,
						"errors.bad_request.detail.generic_query_extract_refreshs_error",
						new Exception(), taskLuid);
			}
			// Rights on the target are checked before the target is loaded.
			verifyUserCanPerformExtractOperations(authUser, task, Lists.newArrayList(ContentAction.MANAGE_EXTRACT));
			IContentItem content;
			try
			{
				// Every target that is not a Workbook is loaded as a datasource.
				if (task.getTargetType() == ITask.TargetType.Workbook)
				{
					content = m_workbookService.getWorkbookForTask(authUser, task.getTargetId(), task.getSiteId());
					if (!m_workbookService.isExtractOperationAllowed(authUser, content.getId(), task.getType()))
					{
						throw new BadRequestRestException("Extract operation for the workbook is not allowed.",
							RestApiErrorResponseCode.EXTRACT_OPERATION_NOT_ALLOWED,
							"errors.bad_request.detail.invalid_task_workbook_refresh", content.getId(), taskLuid);
					}
				}
				else
				{
					// Datasource targets need both a successful load and isExtractOperationAllowed
					// for the task's own type.
					content = m_datasourceService.getDatasourceForTask(authUser, task.getTargetId(), task.getSiteId());
					if (!m_datasourceService.isExtractOperationAllowed(authUser, content.getId(), task.getType()))
					{
						throw new BadRequestRestException("Extract operation for the datasource is not allowed.",
							RestApiErrorResponseCode.EXTRACT_OPERATION_NOT_ALLOWED,
							"errors.bad_request.detail.invalid_task_datasource_refresh", content.getId(), taskLuid);
					}
				}
			}
			catch (NotFoundException e)
			{
				// the task's target could not be found
				m_logger.info("Unable to run extract task", e);
				// Rethrown after logging. The method has no NotFoundException clause, so the
				// exception reaches the caller unconverted.
				throw e;
			}

			// The job runs with the task's own type, target and site, and with the content's
			// current name.
			IBackgroundJob job = m_schedulingService.runExtractTask(authUser, task.getType(),
					task.getTargetType(), task.getTargetId(), content.getName(), authUser.getSiteId());
			// A null job means no new job was queued. It is reported as a 409 naming the content.
			if (job == null)
			{
				throw new ResourceConflictRestException("Job already queued",
						RestApiErrorResponseCode.EXTRACT_OPERATION_ALREADY_QUEUED,
						"errors.forbidden.detail.jobs.duplicate", content.getName());
			}
			// The job is reloaded by id, so the response shows the stored job rather than the
			// object runExtractTask returned.
			job = m_schedulingService.getBackgroundJobById(authUser, job.getId());
			return ViewModelObjectFactory.createRefreshExtractJobResponse(job, content);
		}
		catch (PermissionDeniedException ex)
		{
			// Covers a PermissionDeniedException from the rights check or from either content
			// load.
			throw new ForbiddenRestException(
					String.format("User '%s' is not authorized for to get that task", authUser.getName()),
					RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
					"errors.forbidden.detail.task", authUser.getName(), taskLuid);
		}
	}

    /** {@inheritDoc} */
    @Override
    public TsResponse updateTaskState(RestApiVersion apiVersion, IAuthenticatedUser authUser,
                                      String taskLuid, TaskType taskPayload) {
        // A payload without a state fails with 400 before any lookup.
        if (taskPayload == null || taskPayload.getState() == null) {
            throw new BadRequestRestException("Missing task state in the request.");
        }

        // Get task by site id and luid
        ITask task;
        // Inactive tasks are included in this lookup, so a task that is not active can be found
        // and reactivated.
        try {
            task = m_schedulingService.findTaskBySiteIdAndLuidIncludingInactive(authUser.getSiteId(), taskLuid);
        } catch (NotFoundException e) {
            throw new ResourceNotFoundRestException(
                RestApiErrorResponseCode.TASK_NOT_FOUND,
                "errors.resource_not_found.detail.task",
                e,
                taskLuid
            );
        }

        // Verify value of the state to change
        ITask.TaskState stateToChangeTo = ITask.TaskState.getTaskStateFromName(taskPayload.getState());
        // Only SUSPENDED is refused. Whatever else the name maps to is passed on to the scheduling
        // service.
        if (stateToChangeTo == ITask.TaskState.SUSPENDED) {
            throw new ForbiddenRestException(
                "Unauthorized task state change.",
                RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                "errors.forbidden.detail.task"
            );
        }

        // If the task is becoming active and has a site and a target type, update the inactivity window
        if (shouldUpdateInactivityWindowForTask(stateToChangeTo, task ))
        {
            // Reached only when shouldUpdateInactivityWindowForTask holds, which guarantees a
            // non-null target type for the mapping.
            ContentType contentType = getContentTypeFromTargetType( task.getTargetType() );
            m_contentUsageService.recordActivity(task.getTargetId(), contentType, task.getSiteId(), ContentUsageEventType.INACTIVITY_FLAG);
        }

        // The schedule is read as the caller before the state change, so if this read fails the
        // task's state is left unchanged.
        ISchedule schedule = m_schedulingService.getSchedule( authUser, task.getScheduleId() );
        // The returned task replaces the loaded one, so the response shows the new state.
        task = m_schedulingService.setStateForTask(authUser, task.getId(), stateToChangeTo);
        return ViewModelObjectFactory.createTaskResponse(task, schedule);
    }

    /**
     * ACTIVE requested for a SUSPENDED task with a site id and a Workbook target gives true.
     * ACTIVE requested for an already ACTIVE task gives false, so the event is recorded only on a
     * change into ACTIVE.
     */
    private boolean shouldUpdateInactivityWindowForTask(ITask.TaskState stateToChangeTo, ITask task )
    {
        // verify the updated state is active, the existing task is not active, and that it has a site and a target type
        return stateToChangeTo == ITask.TaskState.ACTIVE &&
               task.getState() != ITask.TaskState.ACTIVE &&
               task.getSiteId() != null && task.getTargetType() != null;
    }

    /** Maps an ITask.TargetType into the corresponding ContentType used for content tracking */
    private ContentType getContentTypeFromTargetType( ITask.TargetType targetType ) {
        // Any other target type throws IllegalArgumentException, which updateTaskState does not
        // catch.
        switch(targetType)
        {
            case Datasource:    return ContentType.DATASOURCE;
            case Workbook:      return ContentType.WORKBOOK;
            case FlowRunSpec:   return ContentType.FLOW;
            case LinkedTask:    return ContentType.LINKEDTASK;
            default:
                throw new IllegalArgumentException( "Target type not valid for content tracking" );
        }
    }

    /** Verify the user can perform the 'actions' operations on the Task's target item. */
    private void verifyUserCanPerformExtractOperations(IAuthenticatedUser user, ITask task, Collection<ContentAction> actions) {
        // Workbook targets are checked on the workbook service. Every other target type is checked
        // on the datasource service with the task's target id.
        boolean allowed;
        switch (task.getTargetType()) {
            case Workbook:
                allowed = m_workbookService.canPerformAction(user, actions, task.getTargetId());
                break;
            default:
                allowed = m_datasourceService.canPerformAction(user, actions, task.getTargetId());
                break;
        }
        // A refusal is thrown as a domain PermissionDeniedException, so each caller decides how it
        // is reported.
        if (!allowed) {
            // user doesn't have permission for all the supplied actions
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
        }
    }

    /** {@inheritDoc} */
    @Override
    public TsResponse getProjects(RestApiVersion apiVersion, IAuthenticatedUser authUser, RestApiFilterQuery filterQuery,
                                  List<SortOrderClause> sortClauses, PagingParams pagingParams,
                                  RestApiFieldsList fieldsList) {
        // Returns a page of the site's projects with owners, content counts and, on request, which
        // projects the caller may write to.
        try {
            FilterParams filterParams;
            // The clause list is rebuilt only when the filter names parentProjectId. Clause order
            // is kept, and every other clause is copied unchanged.
            if( ((filterQuery != null )) && filterQuery.containsKey("parentProjectId")) {
                // handling translating the request for a filter on parent id into a filter by parent LUID
                final ArrayList<FilterClause> filtersClauses = new ArrayList<>();

                filterQuery.getFilterParams().clauses.stream().forEach(fpc -> {
                    if(fpc.fieldShortName.equals("parentProjectId"))
                    {
                        // The operator is kept and the value becomes text, so an equality filter
                        // on parentProjectId turns into an equality filter on parentProjectLuid
                        // with the same value.
                        FilterClause parentLuidClause = new FilterClause("parentProjectLuid", fpc.operator, String.valueOf(fpc.value));
                        filtersClauses.add(parentLuidClause);
                    }
                    else
                    {
                        filtersClauses.add(fpc);
                    }
                });

                // Built with the same leading flag as the empty filter used when no query is
                // given.
                filterParams = new FilterParams(true, filtersClauses);
            }
            else {
                // Without a filter query, an empty clause list is used rather than null.
                filterParams = filterQuery == null
                    ? new FilterParams(true, new ArrayList<>())
                    : filterQuery.getFilterParams();
            }

            // Filters, sort and paging are all applied by the project service for the caller's
            // site.
            PageOfItems<IProject> projects = m_projectService.getProjectsForUserSite(authUser, filterParams, sortClauses, pagingParams);

            // An out-of-range page is rejected here, before any owner or count lookup.
            RestApiUtils.verifyPagingParamsIsInBound(pagingParams, projects.totalCount);

            // Look up the owners of the content in this page
            Map<Integer, IUser> ownerIdToOwner = m_restApiHelper.getOwnerIdToOwnerForContent(authUser, projects.itemsInPage);

            List<Integer> projectIds = projects.itemsInPage.stream()
                .map( ISearchServiceItem::getId )
                .collect( Collectors.toList() );

            // Content counts are fetched for the project ids on this page only.
            Map<Integer, IProject.ContentsCounts> contentsCountsMap = m_projectService.getProjectsContentsCounts(authUser, projectIds);

            Set<Integer> writeableProjects = null;
            Set<String> requestedFields = (fieldsList == null) ? null : fieldsList.getFieldsForResource(RestApiResourceType.Project);
            // The Writeable field is matched without regard to case. Write rights are computed
            // only when it is present, so a request without it sends null and makes no
            // authorization query.
            if(requestedFields != null && requestedFields.stream().anyMatch( k -> "Writeable".equalsIgnoreCase(k)))
            {
                writeableProjects = fetchWriteableProjects(authUser, projectIds);
            }

            return ViewModelObjectFactory.createProjectsResponse(apiVersion, projects, pagingParams,
                ownerIdToOwner, contentsCountsMap, writeableProjects, fieldsList);
        }
        catch (InvalidParameterException e) {
            // An InvalidParameterException from the query is taken as a bad page. The page number
            // in the message is derived from maxItems and startIndex.
            int pageNumber = RestApiUtils.getPageNumber(pagingParams.maxItems, pagingParams.startIndex);
            throw new BadRequestRestException(
                RestApiErrorResponseCode.INVALID_PAGE_NUMBER,
                "errors.bad_request.detail.pagination.bad_page_number",
                e,
                String.valueOf(pageNumber)
            );
        }
        catch (RestException e) {
            // Must stay ahead of the search and generic clauses, so REST errors raised by the
            // helpers inside keep their own codes.
            throw e; // Just re-throw the rest exception
        }
        catch( SearchServiceClientException e) {
            //By this call, search service raised a client exception, it must be a bad filter query exception
            throw new BadRequestRestException(
                RestApiErrorResponseCode.GENERIC_SEARCH_ERROR,
                "errors.bad_request.detail.generic_query_projects_error",
                e,
                authUser.getSiteLuid()
            );
        }
        catch (SearchServiceServerException | SearchServiceUncategorizedException e ) {
            //By this call, search service raised a server exception, we don't know if the query is good or not. Throw 500.
            throw new RestException(
                    RestApiErrorResponseCode.INTERNAL_SERVICE_ERROR,
                    "errors.search_server_error.summary",
                    "errors.search_server_error.detail.generic_query_projects_error",
                    e,
                    authUser.getUser().getLuid()
            );
        }
        catch (Exception e) {
            // Any remaining failure becomes GENERIC_QUERY_PROJECT_ERROR naming the caller's site
            // LUID.
            throw new BadRequestRestException(
                RestApiErrorResponseCode.GENERIC_QUERY_PROJECT_ERROR,
                "errors.bad_request.detail.generic_query_projects_error",
                e,
                authUser.getSiteLuid()
            );
        }
    }

    /**
     * Returns the ids among projectIds on which the caller holds Cap.write.
     */
    private Set<Integer> fetchWriteableProjects(IAuthenticatedUser authUser, List<Integer> projectIds)
    {
        try {
            // The caller is passed both as the authenticated user and by user id, and the only
            // capability asked for is write.
            return m_authorizationService.filterResourceIdsByCapsForUser(authUser, authUser.getUserId(), AuthorizableType.PROJECT, projectIds,
                    Collections.singletonList(Cap.write));
        } catch (ContentNotFoundException ex) {
            // A ContentNotFoundException yields null, which the response factory receives exactly
            // as when Writeable was not requested.
            return null;
        }
    }

    /**
     * Lists background jobs of one site for system or site admins. The list is limited to the job
     * types named in configuration.
     */
    @Override
    public TsResponse getBackgroundJobs(RestApiVersion apiVersion, IAuthenticatedUser authUser, UUID siteLuid, RestApiFilterQuery filterQuery,
                                        List<SortOrderClause> sortClauses, PagingParams pagingParams,
                                        RestApiFieldsList fieldsList) {

        // The configuration switch is checked before the caller's rights.
        if (!m_app.getBool("features.background_jobs.api.enabled")) {
            throw new ForbiddenRestException("Feature is disabled",
                RestApiErrorResponseCode.QUERY_BACKGROUND_JOBS_DISABLED,
                "errors.forbidden.detail.jobs.list_disabled");
        }

        // Checks, in order, that a caller exists, that siteLuid is set, and that the caller
        // administers the system or that site.
        checkUserPermissionForBackgroundJobAPI(authUser, siteLuid, "query jobs", "errors.forbidden.detail.jobs.list");

        // Client filters are converted first. A bad number or timestamp fails here with 400.
        Collection<FilterParam> bgJobFilters = parseIntoBackgrounderFilters(filterQuery);
        // add a filter for this site
        ISite site = m_siteService.getSiteByLuid(siteLuid.toString());
        // The site id for siteLuid is appended as an EQUALS filter on siteId, after the client's
        // own clauses.
        bgJobFilters.add(new FilterParam("siteId",
                FilterClause.Operator.EQUALS.getShortName(), site.getId()));
        Collection<SortOrderClause> bgJobSortClauses;
        // Without client sort clauses, the default is a single createdAt clause with its second
        // argument false.
        if(sortClauses != null && !sortClauses.isEmpty()) {
            bgJobSortClauses = sortClauses;
        } else {
            bgJobSortClauses = new LinkedList<>();
            bgJobSortClauses.add(new SortOrderClause("createdAt", false));
        }

        // bgPagingParams is the same object as pagingParams, so the clamp also changes the
        // caller's object and findJobs sees the capped size.
        PagingParams bgPagingParams = pagingParams;
        if (bgPagingParams != null) {
            // maxItems 5000 becomes 1000, and 50 stays 50.
            bgPagingParams.maxItems = Math.min(bgPagingParams.maxItems, 1000);
        }

        PageOfItems jobs;
        // The configuration value is a comma-separated list of job type names, split without
        // trimming. "A,B" gives [A, B], while "A, B" gives [A, " B"].
        String allowedTypes = m_app.getString("backgrounder.jobtypes_allowed_for_query_and_cancel");
        if (allowedTypes != null && !allowedTypes.isEmpty()) {
            // Added as an "in" filter, so only jobs of the configured types can be returned.
            FilterParam typeFilter = new FilterParam("jobType", "in", Lists.newArrayList(allowedTypes.split(",")));
            bgJobFilters.add(typeFilter);

            try {
                jobs = m_backgroundJobService.findJobs(authUser, bgJobFilters, bgJobSortClauses, pagingParams);
            } catch (RuntimeException rex) {
                // The failure is logged with the filters, sort and paging, then rethrown
                // unchanged.
                m_logger.error("Failed to findJobs(auth, {}, {}, {})", bgJobFilters.toString(), bgJobSortClauses, bgPagingParams, rex);
                throw rex;
            }
        } else {
            // A missing or empty allowed-types setting returns an empty page with a total of zero,
            // and no query is made.
            m_logger.error("No types are allowed to be returned via getBackgroundJobs, so return nothing.");
            jobs = new PageOfItems(Collections.emptyList(), 0, false);
        }

        // The capped paging object is passed to the factory.
        return ViewModelObjectFactory.createBackgroundJobListResponse(apiVersion, jobs,
            bgPagingParams, fieldsList);
    }

    /**
     * Shared rights check for the background job list and cancel endpoints. The api text and
     * detail key only change the messages.
     */
    private void checkUserPermissionForBackgroundJobAPI(IAuthenticatedUser authUser, UUID siteLuid, String api, String errorDetail) {
        // Verify authentication, we only allow System Admin or Site Admin
        if (authUser == null) {
            // unauthenticated users are not allowed here, thrown an error message as per REST contract
            throw new ForbiddenRestException(
                String.format( "Unauthenticated users are unauthorized to access '%s' on site '%s'.", api, siteLuid),
                RestApiErrorResponseCode.MUST_BE_ADMIN_USER,
                errorDetail,
                siteLuid);
        }

        // Reached only for an authenticated caller. A null site LUID is a RestException with
        // INVALID_SITE_ID.
        if (siteLuid == null) {
            throw new RestException("Invalid site Luid",
                                    RestApiErrorResponseCode.INVALID_SITE_ID, // error code
                                    "errors.bad_request.detail.site.invalid_site_id",
                                    "errors.bad_request.detail.site.invalid_site_id");
        }

        // A system admin passes without any site lookup.
        if (authUser.isSystemAdmin()) {
            // System Admin no need to check permission
            return;
        }

        // The caller's own site is read, to compare it with the site in the request.
        ISite authUserSite = m_siteService.getSite( authUser );
        // The comparison is on the string form of the UUID. A site admin of one site asking about
        // another site gets the same 403 as a user who is not an admin.
        if (!(authUser.isSiteAdmin() && authUserSite != null && authUserSite.getLuid() != null &&
                authUserSite.getLuid().equals(siteLuid.toString()))) {
            throw new ForbiddenRestException(
                    String.format( "User '%s' is not a site or system admin and is unauthorized to access '%s' on site '%s'.",
                           authUser.getName(), api, siteLuid),
                    RestApiErrorResponseCode.MUST_BE_ADMIN_USER,
                    errorDetail,
                    authUser.getName(), siteLuid);
        }
    }

    /**
     * Turns the REST filter into background job filter params. getBackgroundJobs then appends
     * further params to the result.
     */
    static Collection<FilterParam> parseIntoBackgrounderFilters (RestApiFilterQuery filterQuery) {
        List<FilterParam> filterClauseResult = new LinkedList<FilterParam>();

        // A null or empty query returns an empty LinkedList, which getBackgroundJobs can still add
        // to.
        if(filterQuery == null || filterQuery.isEmpty()) return filterClauseResult;

        try {
            // Clauses with no field name, or with neither a value nor a values list, are dropped.
            // Each remaining clause can expand to several params, as status does.
            filterClauseResult = filterQuery.getFilterParams().clauses.stream()
                .filter(fpc -> fpc.fieldShortName != null && fpc.fieldShortName.length() > 0 &&
                        (fpc.value != null || fpc.values != null)).flatMap(RestApiAppService::convertToBackgrounderParam)
                .collect(Collectors.toList());

        } catch (NumberFormatException | DateTimeParseException formatExc) {
            // A bad number or timestamp in any clause fails the whole request with 400.
            throw new BadRequestRestException(
                    RestApiErrorResponseCode.BAD_REQUEST,
                    "errors.bad_request.detail.bad_parameter_format",
                    formatExc);

        }
        return filterClauseResult;
    }

    /**
     * Maps a status name, compared without regard to case, to progress and finishCode conditions.
     * Success is progress 100 with SUCCESS, Failed is progress 100 with ERROR, Cancelled is
     * progress 100 with CANCEL, InProgress is progress from 0 up to but below 100 with ERROR, and
     * Pending is progress below 0 with ERROR.
     */
    static List<FilterParam> statusToBgParams(FilterClause clause) {
        List<FilterParam> result = new LinkedList<>();
        // A clause with only a values list, or an unknown status name, yields no params, so that
        // status filter is dropped rather than rejected.
        if (clause.value == null) return result;
        if (clause.value.equalsIgnoreCase(RestApiBackgroundJob.BackgrounJobRestApiStatus.Success.toString())) {
            result.add(new FilterParam("progress", FilterClause.Operator.EQUALS.getShortName(), 100));
            result.add(new FilterParam("finishCode", FilterClause.Operator.EQUALS.getShortName(),
                    IBackgroundJob.FinishCode.SUCCESS));
        } else if (clause.value.equalsIgnoreCase(RestApiBackgroundJob.BackgrounJobRestApiStatus.Pending.toString())) {
            result.add(new FilterParam("progress", FilterClause.Operator.LESS_THAN.getShortName(), 0));
            result.add(new FilterParam("finishCode", FilterClause.Operator.EQUALS.getShortName(),
                    IBackgroundJob.FinishCode.ERROR));
        } else if (clause.value.equalsIgnoreCase(RestApiBackgroundJob.BackgrounJobRestApiStatus.InProgress.toString())) {
            result.add(new FilterParam("progress", FilterClause.Operator.LESS_THAN.getShortName(), 100));
            result.add(new FilterParam("progress", FilterClause.Operator.GREATER_THAN_OR_EQUALS.getShortName(), 0));
            result.add(new FilterParam("finishCode", FilterClause.Operator.EQUALS.getShortName(),
                    IBackgroundJob.FinishCode.ERROR));
        } else if (clause.value.equalsIgnoreCase(RestApiBackgroundJob.BackgrounJobRestApiStatus.Failed.toString())) {
            result.add(new FilterParam("progress", FilterClause.Operator.EQUALS.getShortName(), 100));
            result.add(new FilterParam("finishCode", FilterClause.Operator.EQUALS.getShortName(),
                    IBackgroundJob.FinishCode.ERROR));
        } else if (clause.value.equalsIgnoreCase(RestApiBackgroundJob.BackgrounJobRestApiStatus.Cancelled.toString())) {
            result.add(new FilterParam("progress", FilterClause.Operator.EQUALS.getShortName(), 100));
            result.add(new FilterParam("finishCode", FilterClause.Operator.EQUALS.getShortName(),
                    IBackgroundJob.FinishCode.CANCEL));
        }
        return result;
    }

    /**
     * Converts one clause to a stream of params, so status can expand into several while other
     * fields give one each.
     */
    static Stream<FilterParam> convertToBackgrounderParam (FilterClause fpc) {
        String fieldName = fpc.fieldShortName;
        Object fieldValue;
        // Field names are compared without regard to case, but the param keeps the client's
        // spelling.
        if (fieldName.equalsIgnoreCase("status")) {
            return statusToBgParams(fpc).stream();
        } else if (fieldName.equalsIgnoreCase("progress") || fieldName.equalsIgnoreCase("priority")) {
            // A single value becomes an Integer and a values list becomes a list of Integers. "5"
            // gives 5, and "x" throws NumberFormatException, which the caller reports as 400.
            fieldValue = (fpc.value != null) ? Integer.parseInt(fpc.value) : fpc.values.stream().
                    map(Integer::parseInt).collect(Collectors.toList());
        } else if (fieldName.equalsIgnoreCase("createdAt") || fieldName.equalsIgnoreCase("startedAt") ||
                fieldName.equalsIgnoreCase("completedAt")) {
            // Times must be instants that Instant.parse accepts, in UTC with a trailing Z.
            // Anything else throws DateTimeParseException, which the caller reports as 400.
            fieldValue = (fpc.value != null) ? Date.from(Instant.parse(fpc.value)) : fpc.values.stream().
                    map(Instant::parse).map(Date::from).collect(Collectors.toList());
        } else if (fieldName.equalsIgnoreCase("finishCode")) {
            // Only the single value is read. A clause with just a values list passes null to
            // parseInt, which throws NumberFormatException, so it also becomes 400.
            fieldValue = IBackgroundJob.FinishCode.valueOf(Integer.parseInt(fpc.value));
        } else {
            // Other fields keep the raw text or list under the client's field name and operator.
            fieldValue = (fpc.value != null) ? fpc.value : fpc.values;
        }
        List<FilterParam> result = new LinkedList<>();
        result.add(new FilterParam(fieldName, fpc.operator.getShortName(), fieldValue));
        return result.stream();
    }

    // Runs in one transaction; TransactionLoggerAspect tracks it as a possibly long-running transaction
    @Transactional
    private IDatasource updateDatasourceTransactional(IAuthenticatedUser authUser, DataSourceType datasourcePayload,
                                                      IDatasource originalDatasource, int newOwnerId, boolean isCertified,
                                                      String certificationNote, Boolean encryptExtracts,
                                                      RestApiVersion apiVersion, String newDatasourceName) {
        // Forwards every argument unchanged to the datasource service, which returns the updated
        // datasource.
        return m_datasourceService.updateDatasource(authUser, originalDatasource, datasourcePayload, newOwnerId,
                isCertified, certificationNote, encryptExtracts, apiVersion, newDatasourceName);
    }

    /**
     * Updates a datasource's name, owner, project, certification and extract encryption in one
     * call, then builds the updated view.
     */
    @Override
    public TsResponse updateDatasource(RestApiVersion restApiVersion, IAuthenticatedUser authUser, String datasourceLuid, DataSourceType datasourcePayload)
    {
        // A missing payload is a 400 before any lookup.
        if (datasourcePayload == null)
        {
            throw new BadRequestRestException("The datasource element is missing.");
        }

        IDatasource datasource;
        IUser newOwnerOrCurrent;
        try
        {
            // The datasource and the new owner are resolved first. Visibility or permission
            // failures here are reported as an owner-update 403, even when the request changes no
            // owner.
            datasource = m_restApiHelper.getDatasource(authUser, datasourceLuid);
            // A payload without an owner id keeps the current owner, loaded by id.
            newOwnerOrCurrent = getNewOwnerForContent(authUser, datasourcePayload.getOwner(), datasource.getOwnerId());
        }
        catch (UserCannotSeeException | PermissionDeniedException e)
        {
            throw new ForbiddenRestException(
                    RestApiErrorResponseCode.UPDATE_DATASOURCE_OWNER_FORBIDDEN,
                    "errors.forbidden.detail.datasource.update_owner", e, authUser.getName(), datasourceLuid);
        }

        try
        {
            // Stays null before API 3.3 or when the payload leaves encryptExtracts empty.
            Boolean encryptDatasourceExtracts = null;
            // The encryptExtracts field is only consumed from V3.3 on.
            if (restApiVersion.isEqualToOrAfter(RestApiVersion.V3_3) &&
                !Strings.isNullOrEmpty(datasourcePayload.getEncryptExtracts()))
            {
                // The parse is given null as its default, so text it does not accept also leaves
                // the value null.
                encryptDatasourceExtracts = SimpleParams.parseBoolean(datasourcePayload.getEncryptExtracts(), null);
            }
            // A missing isCertified keeps the current value (a rename leaves the certification as it is).
            IDatasource updatedDatasource = updateDatasourceTransactional(authUser, datasourcePayload, datasource, newOwnerOrCurrent.getId(), datasourcePayload.isIsCertified() == null ? datasource.getIsCertified() : datasourcePayload.isIsCertified(), datasourcePayload.getCertificationNote(), encryptDatasourceExtracts, restApiVersion, datasourcePayload.getName());

            ISite site = m_siteService.getSite(authUser);
            String webpageUrl = null;
            try
            {
                // The same tolerant URL lookup as in getDatasource, here keyed by the updated
                // datasource's id.
                Integer unifiedDataConnectionId = m_dataConnectionService.getUnifiedDataConnectionIdFromPublishedDatasourceId(updatedDatasource.getId());
                if (unifiedDataConnectionId != null)
                {
                    webpageUrl = m_urlBuilder.createAbsoluteDatasourceUrl(site, unifiedDataConnectionId);
                }
            }
            catch (Exception e)
            {
                m_logger.debug("error getting Unified Data Connection ID for webpageurl: {}", e.getMessage());
            }

            // The project is read after the update, so a move shows the new parent.
            IProject project = m_projectService.getParentProjectForContentItem(authUser, updatedDatasource);
            return ViewModelObjectFactory.createUpdateDatasourceResponse(restApiVersion, updatedDatasource, project, newOwnerOrCurrent, webpageUrl, m_app);
        }
        catch (ExtractEncryptionApiException e)
        {
            // Encryption failures go through a shared converter. The false flag marks the resource
            // as a datasource rather than a workbook.
            throw RestApiUtils.convertExtractEncryptionRequestException(e, authUser.getName(), datasourceLuid, false);
        }
        catch (ChangeDatasourceOwnerDisabledException e)
        {
            throw new ForbiddenRestException(
                    RestApiErrorResponseCode.CHANGE_DATASOURCE_OWNER_DISABLED,
                    "errors.forbidden.detail.datasource.update_owner_disabled", e);
        }
        catch (ResourceWithNameExistsException e)
        {
            throw new ResourceConflictRestException(RestApiErrorResponseCode.DATASOURCE_ALREADY_EXISTS,
                                                    "errors.resource_conflict.detail.datasource_already_exists_in_destination", e,
                                                    datasourceLuid,
                                                    datasourcePayload.getProject().getId(),
                                                    datasource.getName());
        }
        catch (AlreadyExistsException e)
        {
            // The destination comes from destinationProjectLuid, so a rename without a project in
            // the payload names the datasource's current project.
            throw new ResourceConflictRestException(RestApiErrorResponseCode.DATASOURCE_ALREADY_EXISTS,
                                                    "errors.resource_conflict.detail.datasource_name_already_exists", e,
                                                    datasource.getName(),
                                                    destinationProjectLuid(authUser, datasourcePayload.getProject(), datasource));
        }
        catch (ChangeOwnerPermissionDeniedException e)
        {
            // The owner, move and name-clash clauses come before the general
            // PermissionDeniedException clause, so each keeps its specific code if those
            // exceptions extend it.
            throw new ForbiddenRestException(
                    RestApiErrorResponseCode.UPDATE_DATASOURCE_OWNER_FORBIDDEN,
                    "errors.forbidden.detail.datasource.update_owner", e, authUser.getName(), datasourceLuid);
        }
        catch (MoveResourceNoProjectPermissionsException e)
        {
            throw new ForbiddenRestException(
                    RestApiErrorResponseCode.MOVE_DATASOURCE_PROJECT_PERMISSIONS_FORBIDDEN,
                    "errors.forbidden.detail.datasource.move_datasource_project_permissions", e, authUser.getName(), datasourcePayload.getProject().getId());
        }
        catch (MoveResourceNoResourcePermissionsException e)
        {
            throw new ForbiddenRestException(
                    RestApiErrorResponseCode.MOVE_DATASOURCE_DATASOURCE_PERMISSIONS_FORBIDDEN,
                    "errors.forbidden.detail.datasource.move_datasource_datasource_permissions", e, authUser.getName(), datasourceLuid);
        }
        catch (PermissionDeniedException | UserCannotSeeException e)
        {
            throw new ForbiddenRestException(
                    RestApiErrorResponseCode.UPDATE_DATASOURCE_FORBIDDEN,
                    "errors.forbidden.detail.datasource.update", e, authUser.getName(), datasourceLuid);
        }
        catch (InvalidParameterException e)
        {
            throw new BadRequestRestException(RestApiErrorResponseCode.INVALID_PARAMETER_VALUE,
                                              "errors.bad_request.detail.invalid_parameter_generic", e);
        }
        catch (RestException e)
        {
            // A RestException raised inside passes through before the generic clause can rewrap
            // it.
            throw e;
        }
        catch (Exception e)
        {
            // Any remaining failure becomes GENERIC_UPDATE_DATASOURCE_ERROR naming the LUID.
            throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_UPDATE_DATASOURCE_ERROR,
                                              "errors.bad_request.detail.generic_update_datasource_error", e, datasourceLuid);
        }
    }

    /**
     * Queues an immediate extract refresh for a datasource and returns the queued job.
     */
    @Override
    public TsResponse refreshDatasource(RestApiVersion apiVersion, IAuthenticatedUser authUser, String datasourceLuid)
    {
        // The run-now check runs before the datasource is loaded.
        m_restApiHelper.checkRunNowEnabled(authUser);
        try
        {
            IDatasource datasource = m_restApiHelper.getDatasource(authUser, datasourceLuid);
            // MANAGE_EXTRACT is required. Without it the caller gets REFRESH_DATASOURCE_FORBIDDEN
            // before any task type is worked out.
            if (!m_datasourceService.canPerformAction(authUser, Lists.newArrayList(ContentAction.MANAGE_EXTRACT), datasource.getId()))
            {
                throw new ForbiddenRestException("The user has no permission to refresh a datasource",
                                                 RestApiErrorResponseCode.REFRESH_DATASOURCE_FORBIDDEN,
                                                 "errors.forbidden.detail.datasource.refresh", authUser.getName(), datasourceLuid);
            }

            List<IDataConnection> connections = m_datasourceService.getDataConnectionsForDatasource(authUser, datasource.getId());
            // The task type is derived from the datasource and its connections, with the
            // incremental flag set to false.
            ITask.TaskType taskType = ClientAppUtils.getExtractTaskType(false, datasource, connections);
            if (!m_datasourceService.isExtractOperationAllowed(authUser, datasource.getId(), taskType))
            {
                throw new BadRequestRestException("Extract operation for the datasource is not allowed.",
                                                  RestApiErrorResponseCode.EXTRACT_OPERATION_NOT_ALLOWED,
                                                  "errors.bad_request.detail.invalid_datasource_refresh", datasourceLuid);
            }

            // Runs under the datasource's current name in the caller's site.
            IBackgroundJob job = m_schedulingService.runExtractTask(authUser, taskType, ITask.TargetType.Datasource, datasource.getId(), datasource.getName(), authUser.getSiteId());
            if (job == null)
            {
                throw new ResourceConflictRestException("Job already queued",
                                                        RestApiErrorResponseCode.EXTRACT_OPERATION_ALREADY_QUEUED,
                                                        "errors.forbidden.detail.jobs.duplicate", datasource.getName());
            }

            // Reloaded by id so the response shows the stored job.
            job = m_schedulingService.getBackgroundJobById(authUser, job.getId());
            return ViewModelObjectFactory.createRefreshExtractJobResponse(job, datasource);
        }
        catch (UserCannotSeeException ex)
        {
            // Only UserCannotSeeException is mapped. Other failures propagate as thrown.
            throw new ForbiddenRestException(RestApiErrorResponseCode.REFRESH_DATASOURCE_FORBIDDEN,
                                             "errors.forbidden.detail.datasource.refresh", ex, authUser.getName(), datasourceLuid);
        }
    }

    /**
     * Updates one connection of a datasource and returns its reloaded state.
     */
    @Override
    public TsResponse updateDatasourceConnection(RestApiVersion apiVersion, IAuthenticatedUser authUser,
                                                 String datasourceLuid, String connectionLuid, ConnectionType connectionPayload)
    {
        // A missing payload is a 400 before the datasource is loaded.
        if (connectionPayload == null)
        {
            throw new BadRequestRestException("Missing connection information in the request.");
        }

        IDatasource datasource;
        try
        {
            datasource = m_restApiHelper.getDatasource(authUser, datasourceLuid);
        }
        catch (UserCannotSeeException e)
        {
            throw new ForbiddenRestException(
                    RestApiErrorResponseCode.UPDATE_DATASOURCE_CONNECTIONS_FORBIDDEN,
                    "errors.forbidden.detail.datasource.update_connection_forbidden", e, authUser.getName(), datasourceLuid);
        }

        try
        {
            IDataConnection conn;
            // Without a connection LUID the datasource must have exactly one connection. More than
            // one throws UnsupportedOperationException, mapped below to
            // UPDATE_DATASOURCE_MULTIPLE_CONNECTIONS_FORBIDDEN. None makes get(0) throw
            // IndexOutOfBoundsException, which ends in the generic 400.
            if (connectionLuid == null)
            {
                List<IDataConnection> connections = m_datasourceService.getDataConnectionsForDatasource(authUser, datasource.getId());
                if (connections.size() > 1)
                {
                    throw new UnsupportedOperationException();
                }
                conn = connections.get(0);
                // Stored so the reload after the update, and the not-found message, use the
                // resolved LUID.
                connectionLuid = conn.getLuid();
            }
            else
            {
                conn = m_datasourceService.getDataConnectionForDatasource(authUser, datasource.getId(), connectionLuid);
            }

            // No progress is reported for this update, so the helper's null handler is passed.
            IJobProgressHandler nullJobProgressHandler = RestApiUtils.getNullJobHandler();

            // A missing embedPassword value defaults to true
            Boolean isEmbedded = BooleanUtils.toBooleanDefaultIfNull(connectionPayload.isEmbedPassword(), true);
            // A missing port is passed as null, and a numeric port is sent as its decimal text.
            String serverPort = connectionPayload.getServerPort() == null ? null : connectionPayload.getServerPort().toString();

            try
            {
                // Exactly one connection id is updated, with run-now false and the remote query
                // agent flag copied from the current connection.
                m_dataConnectionService.updateConnections(nullJobProgressHandler, authUser,
                        com.google.common.collect.Lists.newArrayList(conn.getId()),
                        connectionPayload.getServerAddress(), serverPort,
                        connectionPayload.getUserName(), isEmbedded, connectionPayload.getPassword(), false,
                        conn.isUsingRemoteQueryAgent(), connectionPayload.isQueryTaggingEnabled());
            }
            catch (InvalidParameterException e)
            {
                // An invalid parameter is passed on and reported as an update failure.
                throw e;
            }

            // Reload the connection so the response shows its updated state.
            conn = m_datasourceService.getDataConnectionForDatasource(authUser, datasource.getId(), connectionLuid);
            // The reloaded connection, not the payload, is what the response shows.
            return ViewModelObjectFactory.createConnectionResponse(apiVersion, conn);
        }
        catch (PermissionDeniedException | UserCannotSeeException e)
        {
            throw new ForbiddenRestException(
                    RestApiErrorResponseCode.UPDATE_DATASOURCE_CONNECTIONS_FORBIDDEN,
                    "errors.forbidden.detail.datasource.update_connection_forbidden", e, authUser.getName(), datasourceLuid);
        }
        catch (NotFoundException e)
        {
            // Names the requested or resolved connection LUID together with the datasource LUID.
            throw new ResourceNotFoundRestException(
                    RestApiErrorResponseCode.DATA_CONNECTION_NOT_FOUND,
                    "errors.resource_not_found.detail.datasource.dataconnection", e,
                    connectionLuid, datasourceLuid);
        }
        catch (UnsupportedOperationException e)
        {
            // The only UnsupportedOperationException expected here is the one thrown above for
            // several connections.
            throw new ForbiddenRestException(
                    RestApiErrorResponseCode.UPDATE_DATASOURCE_MULTIPLE_CONNECTIONS_FORBIDDEN,
                    "errors.forbidden.detail.unsupported_dataConnection_operation",
                    e, datasourceLuid);
        }
        catch (Exception e)
        {
            throw new BadRequestRestException(
                    RestApiErrorResponseCode.GENERIC_UPDATE_DATASOURCE_CONNECTIONS_ERROR,
                    "errors.bad_request.detail.generic_update_datasource_connections_error", e, datasourceLuid);
        }
    }

    /**
     * Starts creating an extract for a live published datasource and returns the creation job.
     */
    @Override
    public TsResponse createDatasourceExtract(RestApiVersion apiVersion, IAuthenticatedUser authUser, String datasourceLuid, Boolean encrypt)
    {
        try
        {
            IDatasource datasource = m_restApiHelper.getDatasource(authUser, datasourceLuid);
            ISite site = m_siteService.getSite(authUser, datasource.getSiteId());
            // Both the ExtractMoveToTheWeb flag and the site's web extraction setting must be on.
            // The exception thrown here is mapped below to EXTRACT_CREATION_FORBIDDEN.
            if (!FeatureFlags.isFeatureFlagSet(m_app, "ExtractMoveToTheWeb") || !site.isWebExtractionEnabled())
            {
                throw new FeatureNotEnabledException(CommonErrorCode.FEATURE_NOT_ENABLED, "createExtractForPublishedDatasource API is not enabled.");
            }
            // A datasource that already has a refreshable extract is rejected with 400. The
            // RestException clause below passes that error through unchanged.
            if (datasource.hasRefreshableExtract())
            {
                throw new BadRequestRestException("Cannot create extract on extracted datasource",
                                                  RestApiErrorResponseCode.CANNOT_CREATE_EXTRACT_ON_EXTRACT_DATASOURCE,
                                                  "errors.forbidden.detail.datasource.extract_creation_on_extract", datasourceLuid);
            }
            int datasourceId = datasource.getId();
            // encrypt may be null and is forwarded as it is. A null job is reported as a likely
            // duplicate.
            IBackgroundJob job = m_extractCreationService.createExtractsForDatasource(authUser, datasourceId, encrypt);
            if (job == null)
            {
                throw new BadRequestRestException("Cannot create extract for datasource, may be duplicate",
                                                  RestApiErrorResponseCode.CANNOT_CREATE_EXTRACT_DUPLICATE,
                                                  "errors.forbidden.detail.datasource.extract_creation_duplicate", datasourceLuid);
            }
            return ViewModelObjectFactory.createExtractCreationJobResponse(job, datasource);
        }
        catch (FeatureNotEnabledException | PermissionDeniedException | UserCannotSeeException e)
        {
            throw new ForbiddenRestException(
                    RestApiErrorResponseCode.EXTRACT_CREATION_FORBIDDEN,
                    "errors.forbidden.detail.datasource.extract_creation_forbidden", e, authUser.getName(), datasourceLuid);
        }
        catch (RestException e)
        {
            throw e;
        }
        catch (InvalidParameterException e)
        {
            IErrorCode ec = e.getErrorCode();
            // Four extract error codes have their own 400. Any other code, or an error code of
            // another type, falls through the switch, which has no default, to the generic
            // extract-creation error.
            if (ec instanceof ExtractApiErrorCode)
            {
                ExtractApiErrorCode errorCode = (ExtractApiErrorCode)ec;
                switch (errorCode)
                {
                    case EXTRACT_ENCRYPTION_IS_DISABLED_ON_SERVER:
                        throw new BadRequestRestException(RestApiErrorResponseCode.EXTRACT_ENCRYPTION_NOT_ENABLED_ON_SERVER,
                                                          "errors.bad_request.detail.extract_encryption_disabled", e);
                    case TRIED_TO_CREATE_ENCRYPTED_EXTRACT_ON_SITE_WITH_DISABLED_ENCRYPTION:
                        throw new BadRequestRestException(RestApiErrorResponseCode.CANNOT_CREATE_ENCRYPTED_EXTRACT_WHEN_EXTRACTION_SETTINGS_DISABLED,
                                                          "errors.bad_request.detail.extract_encryption_not_enabled", e);
                    case TRIED_TO_CREATE_UNENCRYPTED_EXTRACT_ON_SITE_WITH_ENFORED_ENCRYPTION:
                        throw new BadRequestRestException(RestApiErrorResponseCode.CANNOT_CREATE_UNENCRYPTED_EXTRACT_WHEN_EXTRACTION_SETTINGS_ENFORCED,
                                                          "errors.bad_request.detail.extract_encryption_enforced", e);
                    case MUST_SPECIFY_ENCRYPT_VALUE:
                        throw new BadRequestRestException(RestApiErrorResponseCode.ENCRYPT_PARAMETER_REQUIRED,
                                                          "errors.bad_request.detail.extract.encryption_parameter_required", e);
                }
            }
            // Reached for an InvalidParameterException with no specific mapping.
            throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_EXTRACT_CREATION_ERROR,
                                              "errors.bad_request.detail.generic_datasource_extract_creation_error", e, datasourceLuid);
        }
        catch (Exception e)
        {
            throw new BadRequestRestException(
                    RestApiErrorResponseCode.GENERIC_EXTRACT_CREATION_ERROR,
                    "errors.bad_request.detail.generic_datasource_extract_creation_error", e, datasourceLuid);
        }
    }

    /**
     * Validates and prepares the workbook update fields, then hands off to the private
     * updateWorkbook.
     */
    @Override
    public TsResponse updateWorkbook(RestApiVersion version, IAuthenticatedUser authUser, String workbookLuid,
            WorkbookType workbookPayload) {
        if (workbookPayload == null) {
            throw new BadRequestRestException("The workbook element is missing.");
        }
        IWorkbook workbook;
        IUser newOwner;
        try {
            // Failures of the lookup and of the owner resolution are all reported as
            // UPDATE_WORKBOOK_FORBIDDEN.
            workbook = m_restApiHelper.getWorkbook(authUser, workbookLuid);
            newOwner = getNewOwnerForContent(authUser, workbookPayload.getOwner(), workbook.getOwnerId());
        } catch (UserCannotSeeException | PermissionDeniedException e) {
            throw new ForbiddenRestException(
                    RestApiErrorResponseCode.UPDATE_WORKBOOK_FORBIDDEN, 
                    "errors.forbidden.detail.workbook.update", 
                    e, 
                    authUser.getName(), 
                    workbookLuid);
        }
        // Marking as recently viewed applies only from API 3.5, and only when the payload flag is
        // exactly TRUE.
        if (version.isEqualToOrAfter(RestApiVersion.V3_5)){
            //Mark the workbook as seen in recently viewed
            if (workbookPayload.isRecentlyViewed() == Boolean.TRUE){
                m_restApiContentService.markRecentlyViewed(authUser, workbookLuid, ContentType.WORKBOOK);
            }
        }

        // Starts from the current setting. A showTabs text for which the parser returns null keeps
        // the current value rather than failing.
        boolean displayTabs = workbook.getDisplayTabs();
        if (!StringUtils.isBlank(workbookPayload.getShowTabs())) {
            Boolean showTabs = RestApiUtils.parseBooleanParameter(workbookPayload.getShowTabs());
            displayTabs = BooleanUtils.toBooleanDefaultIfNull(showTabs, displayTabs);
        }
        Boolean encryptExtracts = null;

        // encryptExtracts stays null before API 3.3 or when the payload leaves it empty.
        if(version.isEqualToOrAfter(RestApiVersion.V3_3)) {
            if (!Strings.isNullOrEmpty(workbookPayload.getEncryptExtracts())) {
                encryptExtracts = RestApiUtils.parseBooleanParameter(workbookPayload.getEncryptExtracts());
            }
        }
        // The private overload below does the update and builds the response.
        return updateWorkbook(version, authUser, workbookPayload, workbook, newOwner, displayTabs, encryptExtracts);
    }

    /** The project a payload names, else (a rename names none) the item's own project. */
    private String destinationProjectLuid(IAuthenticatedUser authUser, ProjectType payloadProject, IContentItem item) {
        // The fallback project is resolved as the site's service process user rather than as the
        // caller.
        return payloadProject != null ? payloadProject.getId() : m_projectService.getParentProjectForContentItem(
                m_authorizationService.getAuthenticatedServiceProcessUser(authUser.getSiteId()), item).getLuid();
    }

    /**
     * Runs the update, then gathers what the workbook view needs, and maps failures of those steps
     * to REST errors.
     */
    private TsResponse updateWorkbook(
            RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            WorkbookType workbookPayload,
            IWorkbook originalWorkbook,
            IUser newOwner,
            boolean displayTabs,
            Boolean encryptExtracts) {
        // The effective name used in the conflict and invalid-name messages.
        // updateWorkbookTransactional works it out again in the same way.
        String newName = workbookPayload.getName() == null ? originalWorkbook.getName() : workbookPayload.getName();
        // Resolved outside the try, so its failures are not converted by the clauses below.
        IUser thumbnailsUser = getThumbnailsUserFromRequest(authUser, authUser.getSiteId(), workbookPayload, apiVersion);
        // A null user gives a null id, which updateWorkbookTransactional forwards.
        Integer thumbnailsUserId = thumbnailsUser != null ? Integer.valueOf(thumbnailsUser.getId()) : null;
        try {
            // All field changes go through one call. The data gathered afterwards is read from the
            // updated workbook.
            IWorkbook updatedWorkbook = updateWorkbookTransactional(apiVersion, authUser, workbookPayload, originalWorkbook, newOwner.getId(), displayTabs,
                    thumbnailsUserId, encryptExtracts);
            ISite site = m_siteService.getSite(authUser);
            String webpageUrl = m_urlBuilder.createAbsoluteWorkbookUrl(site, updatedWorkbook);
            ImmutablePair accelerationStatus = m_restApiDataAccelerationAppService.getDataAccelerationStatus(authUser, updatedWorkbook.getId());
            // Location, default view and acceleration status are read for the workbook's internal
            // id.
            IContainer location = m_locationService.getContainerForContent(authUser, new ContentParams(originalWorkbook.getId(), ContentType.WORKBOOK));

            // Default view and Personal Space state are read only to fill the response.
            String defaultViewLUID = UtilMethods.getLuidForDefaultView(m_workbookService, authUser, originalWorkbook.getId());
            boolean isPersonalSpaceFFEnabled = m_featureActivationService.isFeatureActive("PersonalSpace", authUser.getSiteId());
            return CoreContentTypes.createWorkbookResponse(apiVersion, newOwner, updatedWorkbook, location, null, null, webpageUrl, thumbnailsUser,
                                                           m_app, accelerationStatus, defaultViewLUID, isPersonalSpaceFFEnabled);
        } catch (ExtractEncryptionApiException e) {
            throw RestApiUtils.convertExtractEncryptionRequestException(e, authUser.getName(), originalWorkbook.getLuid(),true);
        } catch (FeatureNotEnabledException | ChangeOwnerPermissionDeniedException | GuestCannotBeOwnerException e) {
            // The owner-related failures, including a guest named as owner, share
            // UPDATE_WORKBOOK_OWNER_FORBIDDEN.
            throw new ForbiddenRestException(
                    RestApiErrorResponseCode.UPDATE_WORKBOOK_OWNER_FORBIDDEN, 
                    "errors.forbidden.detail.workbook.update_owner", 
                    e, 
                    authUser.getName(), 
                    originalWorkbook.getLuid());
        } catch (MoveResourceNoProjectPermissionsException e) {
            throw new ForbiddenRestException(
                    RestApiErrorResponseCode.MOVE_WORKBOOK_PROJECT_PERMISSIONS_FORBIDDEN, 
                    "errors.forbidden.detail.workbook.move_workbook_project_permissions", 
                    e, 
                    authUser.getName(), 
                    destinationProjectLuid(authUser, workbookPayload.getProject(), originalWorkbook));
        } catch (MoveResourceNoResourcePermissionsException e) {
            throw new ForbiddenRestException(
                    RestApiErrorResponseCode.MOVE_WORKBOOK_WORKBOOK_PERMISSIONS_FORBIDDEN, 
                    "errors.forbidden.detail.workbook.move_workbook_workbook_permissions", 
                    e, 
                    authUser.getName(), 
                    originalWorkbook.getLuid());
        } catch (ResourceWithNameExistsException | AlreadyExistsException e) {
            throw new ResourceConflictRestException(
                    RestApiErrorResponseCode.WORKBOOK_ALREADY_EXISTS_IN_DESTINATION, 
                    "errors.resource_conflict.detail.workbook_already_exists_in_destination", 
                    e, 
                    originalWorkbook.getLuid(), 
                    destinationProjectLuid(authUser, workbookPayload.getProject(), originalWorkbook), 
                    newName);
        } catch (ToggleDisplayTabsForbiddenException e) {
            throw new ForbiddenRestException(
                    RestApiErrorResponseCode.UPDATE_WORKBOOK_SHOW_TABS_FORBIDDEN, 
                    "errors.forbidden.detail.workbook.update_show_tabs", 
                    e, 
                    authUser.getName(), 
                    originalWorkbook.getLuid());
        } catch (PermissionDeniedException e) {
            // Placed after the more specific permission exceptions, so a plain
            // PermissionDeniedException is reported as a name-update 403.
            throw new ForbiddenRestException(
                    RestApiErrorResponseCode.UPDATE_WORKBOOK_NAME_FORBIDDEN,
                    "errors.forbidden.detail.workbook.update_name", 
                    e, 
                    authUser.getName(), 
                    originalWorkbook.getLuid());
        } catch (InvalidParameterException e) {
            // Any InvalidParameterException from the update is reported as an invalid name, citing
            // the effective name.
            throw new BadRequestRestException(
                    RestApiErrorResponseCode.INVALID_WORKBOOK_NAME, 
                    "errors.bad_request.detail.invalid_workbook_name", 
                    e, 
                    newName);
        } catch (MaterializedViewException e) {
            // Data acceleration failures are converted by a shared helper, which receives the
            // name, the LUID and the configuration.
            throw RestApiUtils.convertMaterializedViewException(e, newName, originalWorkbook.getLuid(), m_app);
        } catch (RestException e) {
            throw e;
        } catch (Exception e) {
            throw new BadRequestRestException(
                    RestApiErrorResponseCode.GENERIC_UPDATE_WORKBOOK_ERROR, 
                    "errors.bad_request.detail.generic_update_workbook_error", 
                    e, 
                    originalWorkbook.getLuid());
        }
    }

    /**
     * Applies name, owner, project and tabs in one service call, then encryption, thumbnails user
     * and data acceleration settings in turn.
     */
    @Transactional
    private IWorkbook updateWorkbookTransactional(
            RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            WorkbookType workbookPayload,
            IWorkbook originalWorkbook,
            int newOwnerId,
            boolean displayTabs,
            Integer thumbnailsUserId,
            Boolean encryptExtracts) {
        // A payload without a project keeps the current project id. Otherwise the helper resolves
        // the payload's project.
        int targetProject = workbookPayload.getProject() == null ? originalWorkbook.getProjectId() : m_restApiHelper.getProjectId(authUser, workbookPayload.getProject());
        String newName = workbookPayload.getName() == null ? originalWorkbook.getName() : workbookPayload.getName();
        // The returned workbook is what later steps save and what the method returns.
        IWorkbook wb = m_workbookService.updateWorkbookNameAndOwnerAndProject(authUser, originalWorkbook.getId(), targetProject, newName, newOwnerId, displayTabs);

        // The encryption step runs only when the workbook has a current flag and isValueChanged
        // reports a difference from the requested value.
        if (originalWorkbook.isEncryptExtracts() != null) {

            // A null requested value falls back to the current flag.
            Boolean encryptExtractsFinal = encryptExtracts != null ? encryptExtracts : originalWorkbook.isEncryptExtracts();

            if (RestApiUtils.isValueChanged(originalWorkbook.isEncryptExtracts(), encryptExtracts)) {
                // The EnterpriseSecurity feature state is passed on as the FIPS switch for the
                // re-save.
                final boolean enableFips = m_featureActivationService.isFeatureActive("EnterpriseSecurity");
                final boolean ignoreIfNoUpdate = true;
                m_workbookService.saveWorkbookWithUpdateExtractEncrypt(authUser, wb, null, false, null, null,
                        null, true, encryptExtractsFinal, enableFips, ignoreIfNoUpdate);
            }
        }

        // From API 2.7 the thumbnails user id is always written, including null when the request
        // named no user.
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V2_7)) {
            m_workbookService.setThumbnailsUserId(authUser, originalWorkbook.getId(), thumbnailsUserId);
        }
        // Data acceleration settings are taken from the same payload after the other changes.
        m_restApiDataAccelerationAppService.updateMaterializedViewsEnablementConfig(authUser, originalWorkbook.getId(), workbookPayload);
        return wb;
    }

    /**
     * Queues an immediate refresh of a workbook's extracts. Unlike refreshDatasource, the task
     * type is fixed to RefreshExtractTask and not derived from connections.
     */
    @Override
    public TsResponse refreshWorkbook(RestApiVersion apiVersion, IAuthenticatedUser authUser, String workbookLuid) {
        
        // The run-now check runs before the workbook lookup.
        m_restApiHelper.checkRunNowEnabled(authUser);

        try {
            IWorkbook workbook = m_restApiHelper.getWorkbook(authUser, workbookLuid);

            // MANAGE_EXTRACT on the workbook is required before the operation check.
            if (!m_workbookService.canPerformAction(authUser, Lists.newArrayList(ContentAction.MANAGE_EXTRACT), workbook.getId())) {
                throw new ForbiddenRestException(
                        "The user does not have a permission to manage extracts",
                        RestApiErrorResponseCode.REFRESH_WORKBOOK_FORBIDDEN, 
                        "errors.forbidden.detail.workbook.refresh", 
                        authUser.getName(), 
                        workbookLuid);
            }
            // A full refresh, never incremental, for this endpoint.
            final ITask.TaskType taskType = ITask.TaskType.RefreshExtractTask;
            if (!m_workbookService.isExtractOperationAllowed(authUser, workbook.getId(), taskType)) {
                throw new BadRequestRestException(
                        "Extract operation for the workbook is not allowed.",
                        RestApiErrorResponseCode.EXTRACT_OPERATION_NOT_ALLOWED,
                        "errors.bad_request.detail.invalid_workbook_refresh",
                        workbookLuid);
            }

            // A null result below means no new job was queued, reported as a 409.
            IBackgroundJob job = m_schedulingService.runExtractTask(authUser, taskType, ITask.TargetType.Workbook, workbook.getId(), workbook.getName(), authUser.getSiteId());
            if (job == null) {
                throw new ResourceConflictRestException(
                        "Job already queued",
                        RestApiErrorResponseCode.EXTRACT_OPERATION_ALREADY_QUEUED,
                        "errors.forbidden.detail.jobs.duplicate",
                        workbook.getName());
            }
            job = m_schedulingService.getBackgroundJobById(authUser, job.getId());
            return ViewModelObjectFactory.createRefreshExtractJobResponse(job, workbook);
        } catch (UserCannotSeeException ex) {
            throw new ForbiddenRestException(RestApiErrorResponseCode.REFRESH_WORKBOOK_FORBIDDEN, "errors.forbidden.detail.workbook.refresh",
                ex, authUser.getName(), workbookLuid);
        }

    }

    /**
     * Updates one workbook connection chosen by LUID, then reloads it for the response.
     */
    @Override
    public TsResponse updateWorkbookConnection(
            RestApiVersion apiVersion, 
            IAuthenticatedUser authUser,
            String workbookLuid,
            String connectionLuid, 
            ConnectionType connectionPayload) {
        if (connectionPayload == null) {
            throw new BadRequestRestException("Missing connection information in the request.");
        }

        IWorkbook workbook;
        try {
            // Only a visibility failure of the lookup is mapped here. Other lookup failures
            // propagate as thrown.
            workbook = m_restApiHelper.getWorkbook(authUser, workbookLuid);
        } catch (UserCannotSeeException e) {
            throw new ForbiddenRestException(RestApiErrorResponseCode.UPDATE_WORKBOOK_CONNECTION_FORBIDDEN, "errors.forbidden.detail.workbook.update_connection_forbidden",
                e, authUser.getName(), workbookLuid, connectionLuid);
        }
        try {
            // An unknown connection LUID ends in DATA_CONNECTION_NOT_FOUND.
            IDataConnection conn = m_workbookService.getDataConnectionForWorkbookByConnectionLuid(authUser, workbook.getId(), connectionLuid);
            IJobProgressHandler handler = RestApiUtils.getNullJobHandler();
            // A missing embedPassword defaults to true, as for datasource connections.
            Boolean embedPassword = BooleanUtils.toBooleanDefaultIfNull(connectionPayload.isEmbedPassword(), Boolean.TRUE);
            String dbServerPort = connectionPayload.getServerPort() == null ? null : connectionPayload.getServerPort().toString();
            boolean runNow = false;

            // Exactly one connection id is updated, with the remote query agent flag copied from
            // the current connection.
            m_dataConnectionService.updateConnections(handler, authUser, Lists.newArrayList(conn.getId()), connectionPayload.getServerAddress(), 
                    dbServerPort, connectionPayload.getUserName(), embedPassword, connectionPayload.getPassword(), runNow, conn.isUsingRemoteQueryAgent(), connectionPayload.isQueryTaggingEnabled());

            // Reloaded so the response shows the stored state after the update.
            conn = m_workbookService.getDataConnectionForWorkbookByConnectionLuid(authUser, workbook.getId(), connectionLuid);
            return ViewModelObjectFactory.createConnectionResponse(apiVersion, conn);
        } catch (NotFoundException e) {
            throw new ResourceNotFoundRestException(
                RestApiErrorResponseCode.DATA_CONNECTION_NOT_FOUND,
                "errors.resource_not_found.detail.dataconnection", 
                e, 
                connectionLuid,
                workbookLuid);
        } catch (PermissionDeniedException e) {
            throw new ForbiddenRestException(RestApiErrorResponseCode.UPDATE_WORKBOOK_CONNECTION_FORBIDDEN, "errors.forbidden.detail.workbook.update_connection_forbidden",
                e, authUser.getName(), connectionLuid, workbookLuid);
        } catch (Exception e) {
            throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_UPDATE_WORKBOOK_CONNECTION_ERROR,
                "errors.bad_request.detail.generic_update_workbook_connection_error", e,
                connectionLuid, workbookLuid);
        }
    }

    /**
     * Starts creating extracts for some or all datasources of a workbook and returns the creation
     * job.
     */
    @Override
    public TsResponse createWorkbookExtract(RestApiVersion apiVersion, IAuthenticatedUser authUser,
                                            String workbookLuid, List<String> datasourceLuids,
                                            boolean includeAll, Boolean encrypt)
    {
        try
        {
            // The feature flag is checked before the workbook is loaded, so with the flag off even
            // an unknown workbook gets EXTRACT_CREATION_FORBIDDEN.
            if (!FeatureFlags.isFeatureFlagSet(m_app, "ExtractMoveToTheWeb"))
            {
                throw new FeatureNotEnabledException(CommonErrorCode.FEATURE_NOT_ENABLED,
                        "createExtractForWorkbook API is not enabled.");
            }
            IWorkbook workbook = m_restApiHelper.getWorkbook(authUser, workbookLuid);
            // A workbook with refreshable extracts is rejected with 400. The workbook object
            // itself is the message argument here.
            if (workbook.hasRefreshableExtracts())
            {
                throw new BadRequestRestException(
                    "Cannot create extract on extracted workbook",
                    RestApiErrorResponseCode.CANNOT_CREATE_EXTRACT_ON_EXTRACT_DATASOURCE,
                    "errors.forbidden.detail.workbook.extract_creation_on_extract", workbook
                );
            }
            else
            {
                int workbookId = workbook.getId();
                // datasourceLuids and includeAll are passed to the service unchanged to choose the
                // datasources to extract.
                IBackgroundJob job = m_extractCreationService
                        .createExtractsForWorkbookForRestAPI(
                                authUser, workbookId, datasourceLuids, includeAll,
                                encrypt);

                // A null job is reported as a likely duplicate.
                if (job == null)
                {
                    throw new BadRequestRestException(
                        "Cannot create extract for workbook, may be duplicate",
                        RestApiErrorResponseCode.CANNOT_CREATE_EXTRACT_DUPLICATE,
                        "errors.forbidden.detail.workbook.extract_creation_duplicate", workbookLuid
                    );
                }
                return ViewModelObjectFactory.createExtractCreationJobResponse(job, workbook);
            }
        }
        catch (FeatureNotEnabledException | PermissionDeniedException | UserCannotSeeException exc)
        {
            throw new ForbiddenRestException(
                    RestApiErrorResponseCode.EXTRACT_CREATION_FORBIDDEN,
                    "errors.forbidden.detail.workbook.extract_creation_forbidden",
                    exc, authUser.getName(), workbookLuid);
        }
        catch (RestException exc)
        {
            throw exc;
        }
        catch (InvalidParameterException exc)
        {
            IErrorCode ec = exc.getErrorCode();
            // Six extract error codes map to specific 400s. Any other code goes through the
            // default branch to the generic error below.
            if (ec instanceof ExtractApiErrorCode) {
                ExtractApiErrorCode errorCode = (ExtractApiErrorCode) ec;
                switch (errorCode) {
                    case EXTRACT_ENCRYPTION_IS_DISABLED_ON_SERVER:
                        throw new BadRequestRestException(
                                RestApiErrorResponseCode.EXTRACT_ENCRYPTION_NOT_ENABLED_ON_SERVER,
                                "errors.bad_request.detail.extract_encryption_disabled", exc);
                    case TRIED_TO_CREATE_ENCRYPTED_EXTRACT_ON_SITE_WITH_DISABLED_ENCRYPTION:
                        throw new BadRequestRestException(
                                RestApiErrorResponseCode.
                                        CANNOT_CREATE_ENCRYPTED_EXTRACT_WHEN_EXTRACTION_SETTINGS_DISABLED,
                                "errors.bad_request.detail.extract_encryption_not_enabled", exc);
                    case TRIED_TO_CREATE_UNENCRYPTED_EXTRACT_ON_SITE_WITH_ENFORED_ENCRYPTION:
                        throw new BadRequestRestException(
                                RestApiErrorResponseCode.
                                        CANNOT_CREATE_UNENCRYPTED_EXTRACT_WHEN_EXTRACTION_SETTINGS_ENFORCED,
                                "errors.bad_request.detail.extract_encryption_enforced", exc);
                    case MUST_SPECIFY_ENCRYPT_VALUE:
                        throw new BadRequestRestException(
                                RestApiErrorResponseCode.ENCRYPT_PARAMETER_REQUIRED,
                                "errors.bad_request.detail.extract.encryption_parameter_required", exc);
                    case TRIED_TO_CREATE_UNENCRYPTED_EXTRACT_WITH_OTHER_ENCRYPTED_EXTRACTS:
                        throw new BadRequestRestException(
                                RestApiErrorResponseCode.
                                        CANNOT_CREATE_UNENCRYPTED_EXTRACT_MIXED_WITH_ENCRYPTED_DATASOURCE,
                                "errors.bad_request.detail.extract.unencrypted_extract_exists", exc, workbookLuid);
                    case TRIED_TO_CREATE_ENCRYPTED_EXTRACT_WITH_OTHER_UNENCRYPTED_EXTRACTS:
                        throw new BadRequestRestException(
                                RestApiErrorResponseCode.
                                        CANNOT_CREATE_ENCRYPTED_EXTRACT_MIXED_WITH_UNENCRYPTED_DATASOURCE,
                                "errors.bad_request.detail.extract.encrypted_extract_exists", exc, workbookLuid);
                    case NO_VALID_DATASOURCE_TO_EXTRACT:
                        throw new BadRequestRestException(
                                RestApiErrorResponseCode.NO_VALID_DATASOURCE_TO_CREATE_EXTRACT,
                                "errors.bad_request.detail.extract.no_valid_datasource_to_create_extract", exc, workbookLuid);
                    default:
                        break;
                }
            }
            throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_EXTRACT_CREATION_ERROR,
                    "errors.bad_request.detail.generic_workbook_extract_creation_error", exc, workbookLuid);
        }
        catch (PendingExtractExistsException exc)
        {
            // A pending extract on the workbook gets its own 400 code.
            throw new BadRequestRestException(
                    RestApiErrorResponseCode.CANNOT_CREATE_EXTRACT_WHEN_PENDING_EXTRACT_EXISTS,
                    "errors.bad_request.detail.workbook.pending_extract_exists",
                    exc, workbookLuid
            );
        }
        catch (Exception exc)
        {
            throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_EXTRACT_CREATION_ERROR,
                    "errors.bad_request.detail.generic_workbook_extract_creation_error", exc, workbookLuid);
        }
    }

    /**
     * Lists the views of one workbook, with hit counts when asked.
     */
    @Override
    public TsResponse getWorkbookViews(RestApiVersion apiVersion, IAuthenticatedUser authUser, String workbookLuid,
                                       String includeUsageStatistics)
    {
        try
        {
            IWorkbook workbook = m_workbookService.getWorkbookByLuid(authUser, workbookLuid);

            // Site and system admins skip the read check. Other callers need Cap.read on the
            // workbook id.
            if (!authUser.isSiteAdmin() &&
                !authUser.isSystemAdmin() &&
                !m_authorizationService.userHasCapabilityForContents(authUser.getUserId(), AuthorizableType.WORKBOOK,
                                                                     Lists.newArrayList(workbook.getId()),
                                                                     Cap.read))
            {
                String userName = authUser.getName();
                throw new ForbiddenRestException(
                        String.format("User '%s' is unauthorized to query views for workbook '%s'.", userName, workbookLuid),
                        RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED, "errors.forbidden.detail.workbook.query_views",
                        userName, workbookLuid);
            }

            // The parameter must parse as a boolean. A null from the parser is a 400 naming the
            // value.
            Boolean includeTotalHitsCount = RestApiUtils.parseBooleanParameter(includeUsageStatistics);
            if (includeTotalHitsCount == null)
            {
                throw new BadRequestRestException(
                        String.format("Invalid value %s for boolean type request parameter 'includeUsageStatistics'.", includeUsageStatistics),
                        RestApiErrorResponseCode.INVALID_PARAMETER_VALUE, "errors.bad_request.detail.invalid_boolean_parameter",
                        includeUsageStatistics, "includeUsageStatistics");
            }

            SortedSet<IView> views = m_workbookService.getViewsForWorkbook(authUser, workbook.getId());
            List<Integer> viewIds = views.stream().map(IView::getId).collect(Collectors.toList());
            // Hit counts are fetched only when requested. Otherwise null is passed to the factory.
            Map<Integer, Long> totalHitsCountsMap =
                    includeTotalHitsCount ? m_usageStatsService.getTotalHitsMap(authUser, ContentType.VIEW, viewIds) : null;

            return ViewModelObjectFactory.createWorkbookViewsResponse(apiVersion, views, totalHitsCountsMap);
        }
        catch (UserCannotSeeException exc)
        {
            throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                    "errors.forbidden.detail.workbook.query_views", exc, authUser.getName(), workbookLuid);
        }
        catch (NotFoundException exc)
        {
            throw new ResourceNotFoundRestException(RestApiErrorResponseCode.WORKBOOK_NOT_FOUND,
                    "errors.resource_not_found.detail.workbook", exc, workbookLuid);
        }
    }

    /**
     * Returns the thumbnail of one view, which must belong to the named workbook.
     */
    @Override
    public ImageData getViewPreviewImage(IAuthenticatedUser authUser, String workbookLuid, String viewLuid)
    {
        try
        {
            // The workbook is looked up as the site's service user; access is checked on the view for the caller.
            int siteId = authUser.getSiteId();
            // Service process user for the site, used only for the workbook lookup.
            IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
            IWorkbook workbook = m_workbookService.getWorkbookByLuid(serviceUser, workbookLuid);
            IView view = m_restApiHelper.getView(authUser, viewLuid);

            // The view is loaded as the caller. A view from another workbook is reported as
            // VIEW_NOT_FOUND, as if it did not exist.
            if (view.getWorkbookId() != workbook.getId()) {
                throw new ResourceNotFoundRestException("View ''{0}'' does not belong to workbook ''{1}''",
                        RestApiErrorResponseCode.VIEW_NOT_FOUND,
                        "errors.resource_not_found.detail.view", viewLuid);
            }

            // The image is fetched by the workbook's repository URL and the view's sheet id.
            return m_workbookService.getViewThumbnail(
                    authUser, workbook.getRepositoryUrl(), view.getSheetId()
            );
        }
        catch (RestException exc)
        {
            // Needed so the VIEW_NOT_FOUND above is not turned into the generic 400 by the last
            // clause.
            throw exc;
        }
        catch (UserCannotSeeException exc)
        {
            throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                    "errors.forbidden.detail.view.preview_image", exc, authUser.getName(), viewLuid);
        }
        catch (NotFoundException exc)
        {
            throw new ResourceNotFoundRestException(RestApiErrorResponseCode.WORKBOOK_NOT_FOUND,
                    "errors.resource_not_found.detail.workbook", exc, workbookLuid);
        }
        catch (Exception exc)
        {
            throw new BadRequestRestException(TableauStatusCode.UNKNOWN, TableauErrorSource.System,
                    RestApiErrorResponseCode.GENERIC_QUERY_VIEW_IMAGE_PREVIEW_ERROR,
                    "errors.bad_request.detail.generic_query_view_preview_image_error", exc, viewLuid);
        }
    }

    /**
     * Returns the underlying data of a view as a file, when the sheet data feature is on.
     */
    @Override
    public File getViewData(IAuthenticatedUser authUser, String viewLuid, LanguageCode languageCode,
                            RestApiDataExportProperties exportProperties)
    {
        // With the switch off, the call is refused before any lookup.
        if(!m_app.getBool("sheet_data.enabled")) {
            throw new ForbiddenRestException("Feature is disabled",
                    RestApiErrorResponseCode.QUERY_VIEW_DATA_DISABLED,
                    "errors.forbidden.detail.view.data");
        }

        // The oldest acceptable generation time is derived from configuration and the requested
        // max age, before the view is loaded.
        Date minGenerationTime = ExportUtils.getExportMinGenerationTime(m_app, exportProperties.getMaxAge());
        try
        {
            IView view = m_workbookService.getViewByLuid(authUser, viewLuid);
            return m_viewDataService.getViewData(authUser, view.getId(), exportProperties.getShowCommandString(),
                    languageCode.getLocale(), languageCode.getLanguage(), null,
                    minGenerationTime, true);
        }
        catch (UserCannotSeeException exc)
        {
            throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                    "errors.forbidden.detail.view.data",
                    exc, authUser.getName(), viewLuid);
        }
        catch (IndexOutOfBoundsException exc)
        {
            // An IndexOutOfBoundsException from the data step is reported as the view having no
            // data, a client error.
            throw new BadRequestRestException(TableauStatusCode.OUT_OF_RANGE, TableauErrorSource.Client,
                    RestApiErrorResponseCode.QUERY_VIEW_DATA_NODATA_ERROR,
                    "errors.bad_request.detail.nodata_query_view_data_error", exc, viewLuid);
        }
        catch (Exception exc)
        {
            throw new BadRequestRestException(TableauStatusCode.UNKNOWN, TableauErrorSource.System,
                    RestApiErrorResponseCode.GENERIC_QUERY_VIEW_DATA_ERROR,
                    "errors.bad_request.detail.generic_query_view_data_error", exc, viewLuid);
        }
    }

    /**
     * Returns a page of views visible to the caller, with parent workbooks, owners and either
     * projects or containers.
     */
    @Override
    public TsResponse getViews(RestApiVersion apiVersion, IAuthenticatedUser authUser,
                               String includeUsageStatistics, RestApiFilterQuery filterQuery,
                               List<SortOrderClause> sortClauses, PagingParams pagingParams,
                               RestApiFieldsList fieldsList)
    {
        // Validated before any query. A value that does not parse is a 400.
        Boolean includeTotalHitsCount = RestApiUtils.parseBooleanParameter(includeUsageStatistics);
        if (includeTotalHitsCount == null)
        {
            throw new BadRequestRestException(
                    String.format("Invalid value %s for boolean type request parameter 'includeUsageStatistics'.", includeUsageStatistics),
                    RestApiErrorResponseCode.INVALID_PARAMETER_VALUE, "errors.bad_request.detail.invalid_boolean_parameter",
                    includeUsageStatistics, "includeUsageStatistics");
        }

        // A missing filter query becomes an empty filter.
        FilterParams solrFilterParams = filterQuery == null
                ? new FilterParams(Collections.emptyList())
                : filterQuery.getFilterParams();

        try
        {
            PageOfItems<IView> views = m_workbookService.getViewsForUser(
                    authUser, solrFilterParams, sortClauses, pagingParams
            );
            RestApiUtils.verifyPagingParamsIsInBound(pagingParams, views.totalCount);
            int siteId = authUser.getSiteId();
            // Parent workbooks are loaded by site id for the views on this page, then reused for
            // the project or container lookup.
            Map<Integer, IWorkbook> workbookIdToWorkbook = m_restApiHelper
                    .getParentWorkbookIdToWorkbookForContent(siteId, views.itemsInPage);
            Map ownerIdToOwner = m_restApiHelper.getOwnerIdToOwnerForContent(authUser, views.itemsInPage);
            List<Integer> viewIds = views.itemsInPage.stream().map(ISearchServiceItem::getId).collect(Collectors.toList());
            // Hit counts are fetched only for the view ids on this page, and only when requested.
            Map<Integer, Long> totalHitCountsMap =
                    includeTotalHitsCount ? m_usageStatsService.getTotalHitsMap(authUser, ContentType.VIEW, viewIds) : null;
            Map workbookIdToProject = null;
            Map workbookIdToContainer = null;

            // With Personal Space on from API 3.13, workbook containers are looked up. Otherwise
            // projects are looked up only from API 2.5, which leaves both maps null before that.
            if (isPersonalSpaceEnabledWithRestApiVersion(authUser, apiVersion))
            {
                workbookIdToContainer = m_locationService.getContentIdToContainerMap(authUser,
                        ContentType.WORKBOOK, workbookIdToWorkbook.values());
            }
            else
            {
                if (apiVersion.isEqualToOrAfter(RestApiVersion.V2_5))
                {
                    workbookIdToProject = m_restApiHelper
                            .getContentIdToProjectMap(authUser, workbookIdToWorkbook.values(), ContentType.WORKBOOK);
                }
            }
            return CoreContentTypes.createViewsResponse(apiVersion, views, workbookIdToWorkbook, ownerIdToOwner,
                    workbookIdToProject, workbookIdToContainer, pagingParams, totalHitCountsMap, fieldsList);
        }
        catch (RestException rEx)
        {
            throw rEx;
        }
        catch (SearchServiceClientException exc)
        {
            String siteLuid = m_siteService.getSiteLuidOrEmptyStringForUser(authUser);
            throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_SEARCH_ERROR,
                    "errors.bad_request.detail.generic_query_views_error", exc, siteLuid);
        }
        catch (Exception exc)
        {
            String siteLuid = m_siteService.getSiteLuidOrEmptyStringForUser(authUser);
            throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_QUERY_VIEWS_ERROR,
                    "errors.bad_request.detail.generic_query_views_error", exc, siteLuid);
        }
    }

    /**
     * Returns one view with its parent workbook, owner and project or container, plus hit counts
     * when requested.
     */
    @Override
    public TsResponse getView(RestApiVersion apiVersion, IAuthenticatedUser authUser,
                              Boolean includeUsageStatistics, String viewLuid,
                              RestApiFieldsList fieldsList)
    {
        // Declared outside the try so the generic error can name the view when it was found, and
        // the LUID otherwise.
        IView view = null;
        int siteId = authUser.getSiteId();
        try
        {
            view = m_workbookService.getViewByLuid(authUser, viewLuid);
            // Hit counts cover only this view.
            Map<Integer, Long> totalHitCountsMap = includeUsageStatistics
                    ? m_usageStatsService.getTotalHitsMap(authUser, ContentType.VIEW, Collections.singleton(view.getId()))
                    : null;
            List<IView> views = Lists.newArrayList(view);

            Map<Integer, IWorkbook> workbookIdToWorkbook = m_restApiHelper
                    .getParentWorkbookIdToWorkbookForContent(siteId, views);
            Map ownerIdToOwner = m_restApiHelper.getOwnerIdToOwnerForContent(authUser, views);
            Map workbookIdToContainerMap = null;
            Map workbookIdToProjectMap = null;

            // Unlike getViews, the project map is built for every version when Personal Space is
            // off.
            if (isPersonalSpaceEnabledWithRestApiVersion(authUser, apiVersion))
            {
                workbookIdToContainerMap = m_locationService.getContentIdToContainerMap(authUser,
                        ContentType.WORKBOOK, workbookIdToWorkbook.values());
            }
            else
            {
                workbookIdToProjectMap = m_restApiHelper
                        .getContentIdToProjectMap(authUser, workbookIdToWorkbook.values(), ContentType.WORKBOOK);
            }

            return CoreContentTypes.createViewResponse(apiVersion, view, fieldsList, totalHitCountsMap,
                    workbookIdToWorkbook, ownerIdToOwner, workbookIdToProjectMap, workbookIdToContainerMap);
        }
        catch (UserCannotSeeException exc)
        {
            throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                    "errors.forbidden.detail.view.query",
                    exc, authUser.getName(), viewLuid);
        }
        catch (NotFoundException exc)
        {
            throw new ResourceNotFoundRestException(RestApiErrorResponseCode.VIEW_NOT_FOUND,
                    "errors.resource_not_found.detail.view",
                    exc,
                    viewLuid);
        }
        catch (Exception exc)
        {
            // Names the view if it loaded, else the requested LUID.
            throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_QUERY_VIEW_ERROR,
                    "errors.bad_request.detail.generic_query_view_error",
                    exc,
                    view != null ? view.getName() : viewLuid);
        }
    }


    /**
     * Returns one workbook with its container or project, owner, views, URL, acceleration status
     * and default view.
     */
    @Override
    public TsResponse getWorkbook(RestApiVersion apiVersion, IAuthenticatedUser authUser, String workbookLuid) {
        int siteId = authUser.getSiteId();
        try {
            ISite site = m_siteService.getSite(authUser);
            IWorkbook workbook = m_workbookService.getWorkbookByLuid(authUser, workbookLuid);
            // The container or parent project is read as this service user rather than as the
            // caller.
            IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);

            IContainer container;
            // Personal Space on from API 3.13 gives a location container. Otherwise the parent
            // project's container object is used.
            if (isPersonalSpaceEnabledWithRestApiVersion(authUser, apiVersion)) {
                container = m_locationService.getContainerForContent(serviceUser, new ContentParams(workbook.getId(), ContentType.WORKBOOK));
            } else {
                container = m_projectService.getParentProjectForContentItem(serviceUser, workbook).getProjectContainerObject();
            }
            IUser owner = m_restApiHelper.getUserOrNullForUserId(authUser, workbook.getOwnerId());
            // Views are read as the caller.
            Set views = m_workbookService.getViewsForWorkbook(authUser, workbook.getId());
            String webpageUrl = m_urlBuilder.createAbsoluteWorkbookUrl(site, workbook);
            // Pairs the acceleration state with a date for the response.
            ImmutablePair<IMaterializedViewService.MaterializedViewStateForResource, Date>  dataAccelerationStatus = m_restApiDataAccelerationAppService.getDataAccelerationStatus(authUser, workbook.getId());
            String defaultViewLuid = UtilMethods.getLuidForDefaultView(m_workbookService, authUser, workbook.getId());
            boolean isPersonalSpaceFFEnabled = m_featureActivationService.isFeatureActive("PersonalSpace", siteId);
            return CoreContentTypes.createWorkbookResponse(apiVersion, owner, workbook, container, views, null, webpageUrl, null, m_app,
                                                            dataAccelerationStatus, defaultViewLuid, isPersonalSpaceFFEnabled);
        }
        catch (UserCannotSeeException | PermissionDeniedException e) {
            throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                                         "errors.forbidden.detail.workbook.query", e, authUser.getName(), workbookLuid);
        }
        catch (NotFoundException e) {
            throw new ResourceNotFoundRestException(RestApiErrorResponseCode.WORKBOOK_NOT_FOUND,
                                         "errors.resource_not_found.detail.workbook", e, workbookLuid);
        }
        catch(SearchServiceClientException e) {
            String siteLuid = m_siteService.getSiteLuidOrEmptyStringForUser(authUser);
            throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_SEARCH_ERROR,
                                         "errors.bad_request.detail.generic_query_workbook_error", e, siteLuid);
        }
        catch (Exception e) {
            throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_QUERY_WORKBOOK_ERROR,
                                         "errors.bad_request.detail.generic_query_workbook_error", e, workbookLuid);
        }
    }

    /**
     * Returns the preview image of a workbook. A ViewNotFoundException is reported as a 403
     * together with the visibility and permission failures.
     */
    @Override
    public ImageData getWorkbookPreviewImage(IAuthenticatedUser authUser, final String workbookLuid) {
        try
        {
            IWorkbook workbook = m_workbookService.getWorkbookByLuid(authUser, workbookLuid);
            return m_workbookService.getWorkbookPreviewImage(authUser, workbook.getRepositoryUrl(), null);
        }
        catch (UserCannotSeeException | ViewNotFoundException | PermissionDeniedException e) {
            // Covers visibility, missing view and permission failures with one code and message.
            throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                                         "errors.forbidden.detail.workbook.preview_image", e, authUser.getName(), workbookLuid);
        }
        catch (NotFoundException e) {
            throw new ResourceNotFoundRestException(RestApiErrorResponseCode.WORKBOOK_NOT_FOUND,
                                         "errors.resource_not_found.detail.workbook", e, workbookLuid);
        }
        catch (Exception e) {
            throw new BadRequestRestException(TableauStatusCode.UNKNOWN, TableauErrorSource.System,
                                         RestApiErrorResponseCode.GENERIC_QUERY_WORKBOOK_IMAGE_PREVIEW_ERROR,
                                         "errors.bad_request.detail.generic_query_workbook_preview_image_error", e, workbookLuid);
        }
    }

    /**
     * Lists a workbook's data connections and, from API 2.3, the datasources they point to.
     */
    @Override
    public TsResponse getWorkbookConnections(RestApiVersion apiVersion,
                                             IAuthenticatedUser authUser,
                                             String workbookLuid)
    {
        try {
            IWorkbook workbook = m_workbookService.getWorkbookByLuid(authUser, workbookLuid);

            List<IDataConnection> dataConnections =
                m_workbookService.getDataConnectionsForWorkbook(authUser, workbook.getId());

            // Holds datasources keyed by datasource id. It stays empty before API 2.3.
            Map<Integer, IDatasource> datasourceIdToLuidMap = new HashMap<>();

            // Before API 2.3 no datasource lookup is made.
            if (apiVersion.isEqualToOrAfter(RestApiVersion.V2_3)) {
                // Datasources are fetched in one batch as the service process user, for the ids
                // the connections refer to.
                IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(authUser.getSiteId());
                Collection<IDatasource> datasources = m_datasourceService.getDatasourcesForIds(
                    serviceUser,
                    dataConnections.stream()
                        .map(IDataConnection::getDatasourceId)
                        .collect(Collectors.toList()));
                datasources.forEach(i -> datasourceIdToLuidMap.put(i.getId(), i));
            }

            return ViewModelObjectFactory.createWorkbookConnectionsResponse(apiVersion, dataConnections, datasourceIdToLuidMap);
        }
        catch (UserCannotSeeException e) {
            throw new ForbiddenRestException(RestApiErrorResponseCode.QUERY_WORKBOOK_DATA_CONNECTIONS_FORBIDDEN,
                                         "errors.forbidden.detail.workbook.query_data_connections",
                                         e, authUser.getName(), workbookLuid);
        }
        catch (NotFoundException e) {
            throw new ResourceNotFoundRestException(RestApiErrorResponseCode.WORKBOOK_NOT_FOUND,
                                         "errors.resource_not_found.detail.workbook", e, workbookLuid);
        }
    }

    /**
     * Returns a page of workbooks visible to the caller, with the maps the workbook list view
     * needs.
     */
    @Override
    public TsResponse getWorkbooks(RestApiVersion apiVersion,
                                   IAuthenticatedUser authUser,
                                   RestApiFilterQuery filterQuery,
                                   List<SortOrderClause> sortClauses,
                                   PagingParams pagingParams,
                                   RestApiFieldsList fieldsList,
                                   String serverUrl) {

        // A missing filter query becomes an empty filter.
        FilterParams solrFilterParams =
            filterQuery == null
                ? new FilterParams(Collections.emptyList())
                : filterQuery.getFilterParams();

        try {
            PageOfItems<IWorkbook> workbooks =
                m_workbookService.getWorkbooksForUser(authUser, solrFilterParams, sortClauses, pagingParams);

            // This will throw an exception if the pagination parameters are out of bounds.
            RestApiUtils.verifyPagingParamsIsInBound(pagingParams, workbooks.totalCount);

            int siteId = authUser.getSiteId();

            Map workbookIdToProject = null;
            Map<Integer, IContainer> workbookIdToContainer = null;
            // Personal Space on from API 3.13 gives containers. Otherwise projects are given, and
            // the other map stays null.
            if (isPersonalSpaceEnabledWithRestApiVersion(authUser, apiVersion)) {
                workbookIdToContainer = m_locationService.getContentIdToContainerMap(authUser, ContentType.WORKBOOK, workbooks.itemsInPage);
            } else {
                workbookIdToProject = m_restApiHelper.getContentIdToProjectMap(authUser, workbooks.itemsInPage, ContentType.WORKBOOK);
            }
            Map<Integer, IUser> ownerIdToOwner = m_restApiHelper.getOwnerIdToOwnerForContent(authUser, workbooks.itemsInPage);
            // Acceleration status is read only for the workbooks on this page.
            Map<Integer, ImmutablePair<IMaterializedViewService.MaterializedViewStateForResource, Date>> dataAccelerationStatuses =
                m_restApiDataAccelerationAppService.getStatusForObjectsEnabledForDataAcceleration(workbooks.itemsInPage, authUser);
            IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
            // Default views are looked up as the service process user.
            Map<Integer, IView> wbIdToDefaultView =  m_restApiHelper.getWorkbookIdToDefaultView(serviceUser, workbooks);
            ISite site = m_siteService.getSite(authUser);
            boolean isPersonalSpaceFFEnabled = m_featureActivationService.isFeatureActive("PersonalSpace",
                                                                        authUser.getSiteId());
            return CoreContentTypes.createWorkbooksResponse(apiVersion, site, workbooks, pagingParams, workbookIdToProject, ownerIdToOwner, wbIdToDefaultView,
                                           fieldsList, m_urlBuilder, m_app, dataAccelerationStatuses, workbookIdToContainer,
                                           isPersonalSpaceFFEnabled);
        }
        catch (InvalidParameterException e) {
            int pageNumber = RestApiUtils.getPageNumber(pagingParams.maxItems, pagingParams.startIndex);
            throw new BadRequestRestException(RestApiErrorResponseCode.INVALID_PAGE_NUMBER,
                                         "errors.bad_request.detail.pagination.bad_page_number", e, String.valueOf(pageNumber));
        }
        catch (PermissionDeniedException e) {
            throw new ForbiddenRestException(RestApiErrorResponseCode.QUERY_WORKBOOKS_FORBIDDEN,
                                         "errors.forbidden.detail.workbook.query_user_workbooks", e, authUser.getName(), authUser.getUser().getLuid());
        }
        catch (SearchServiceClientException e) {
            String siteLuid = m_siteService.getSiteLuidOrEmptyStringForUser(authUser);
            throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_SEARCH_ERROR,
                                         "errors.bad_request.detail.generic_query_views_error", e, siteLuid);
        }
        catch (RestException e) {
            throw e;
        }
        catch (Exception e) {
            throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_QUERY_WORKBOOKS_ERROR,
                                         "errors.bad_request.detail.generic_query_workbooks_error", e, authUser.getUser().getLuid());
        }
    }

    /**
     * Parses the ownedBy request text as a boolean.
     */
    private boolean parseOwnedByArg(final String ownedByArg)
    {
        final Boolean ownedBy = RestApiUtils.parseBooleanParameter(ownedByArg);

        // A non-null value the parser cannot read is a 400 naming the value.
        if (ownedByArg != null && ownedBy == null) {
            throw new BadRequestRestException(
                                         String.format("Invalid value '%s' for boolean type request parameter 'ownedBy'.", ownedByArg),
                                         RestApiErrorResponseCode.INVALID_PARAMETER_VALUE,
                                         "errors.bad_request.detail.invalid_boolean_parameter",
                                         ownedByArg);
        }

        return ownedBy;
    }

    /**
     * Lists flows related to a user, either those owned or those the user can read.
     */
    @Override
    public TsResponse getFlowsForUser(RestApiVersion apiVersion,
                                      IAuthenticatedUser authUser,
                                      String userLuid,
                                      PagingParams pagingParams,
                                      String ownedBy,
                                      String serverUrl)
    {

        // The ownedBy text is validated before the target user is loaded.
        boolean ownedByUser = parseOwnedByArg(ownedBy);

        // An unknown user LUID is handled inside the user helper, before the try.
        IUser user = m_restApiUserHelpers.getUser(authUser, userLuid);

        try {
            PageOfItems flows;
            // The owned branch queries with the caller's identity. The other branch lists flows
            // the target user can read.
            if (ownedByUser) {
                flows = m_flowService.getFlowsOwnedByUser(authUser, pagingParams);
            } else {
                flows = m_flowService.getFlowsForUserWithCapability(authUser, user, RestApiCapability.READ.getCapability(), pagingParams);
            }

            // This will throw an exception if the pagination parameters are out of bounds.
            RestApiUtils.verifyPagingParamsIsInBound(pagingParams, flows.totalCount);

            Map projectIdToProject = null;
            Map flowIdToFlowParameters = null;
            Map flowIdToProject = null;
            // Parameters and projects are loaded for the flows on this page only.
            flowIdToFlowParameters = m_restApiHelper.getFlowIdToFlowParametersMap(authUser, flows.itemsInPage);
            flowIdToProject = m_restApiHelper.getContentIdToProjectMap(authUser, flows.itemsInPage, ContentType.FLOW);
            Map<Integer, IUser> ownerIdToOwner = m_restApiHelper.getOwnerIdToOwnerForContent(authUser, flows.itemsInPage);
            ISite site = m_siteService.getSite(authUser);
            return CoreContentTypes.createFlowListResponse(apiVersion, site, flows, flowIdToFlowParameters, flowIdToProject,
                                            ownerIdToOwner, pagingParams, null, m_urlBuilder);
        }
        catch (InvalidParameterException e) {
            int pageNumber = RestApiUtils.getPageNumber(pagingParams.maxItems, pagingParams.startIndex);
            throw new BadRequestRestException(RestApiErrorResponseCode.INVALID_PAGE_NUMBER,
                                         "errors.bad_request.detail.pagination.bad_page_number", e, String.valueOf(pageNumber));
        }
        catch (PermissionDeniedException e) {
            throw new ForbiddenRestException(RestApiErrorResponseCode.QUERY_FLOWS_FORBIDDEN,
                                         "errors.forbidden.detail.flow.query_user_flows", e, authUser.getName(), userLuid);
        }
        catch (RestException e) {
            throw e;
        }
        catch (Exception e) {
            throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_QUERY_FLOWS_ERROR,
                                         "errors.bad_request.detail.generic_query_flows_error", e, userLuid);
        }
    }

    /**
     * Lists workbooks related to a user, either those owned or those readable, impersonating that
     * user when the caller is an admin.
     */
    @Override
    public TsResponse getWorkbooksForUser(RestApiVersion apiVersion, IAuthenticatedUser authUser, String userLuid,
                                          PagingParams pagingParams, String ownedBy)
    {
        // The ownedBy text is validated before any user lookup.
        boolean ownedByUser = parseOwnedByArg(ownedBy);

        IUser user = m_restApiUserHelpers.getUser(authUser, userLuid);

        IAuthenticatedUser implicitAuthUser = authUser;
        // When the target is someone else, the query runs as that user through impersonation.
        // System admins and site admins use separate impersonation calls, and anyone else gets
        // QUERY_WORKBOOKS_FORBIDDEN before any query.
        if (authUser.getUserId() != user.getId()) {
            if (authUser.isSystemAdmin()) {
                implicitAuthUser = m_authorizationService.impersonateUserAsSystemAdmin(
                    authUser, user.getId(),
                    "Impersonating user as System Admin for REST API query workbooks call.");
            } else if (authUser.isSiteAdmin()) {
                implicitAuthUser = m_authorizationService.impersonateUserAsSiteAdmin(authUser, user.getId(), "Impersonating user as Site Admin for REST API query workbooks call.");
            } else {
                throw new ForbiddenRestException(
                    "Only system admin or site admin may query for workbooks for another user.",
                    RestApiErrorResponseCode.QUERY_WORKBOOKS_FORBIDDEN,
                    "errors.forbidden.detail.workbook.query_user_workbooks",
                    authUser.getName(), userLuid);
            }
        }

        try {
            PageOfItems<IWorkbook> workbooks;
            if (ownedByUser) {
                workbooks =
                    m_workbookService.getWorkbooksOwnedByUser(implicitAuthUser, pagingParams);
            } else {
                workbooks =
                    m_workbookService.getWorkbooksForUserWithCapability(implicitAuthUser, user,
                                 RestApiCapability.READ.getCapability(), pagingParams);
            }

            // This will throw an exception if the pagination parameters are out of bounds.
            RestApiUtils.verifyPagingParamsIsInBound(pagingParams, workbooks.totalCount);

            int siteId = authUser.getSiteId();

            Map workbookIdToProject = null;
            Map<Integer, IContainer> workbookIdToContainer = null;
            if (isPersonalSpaceEnabledWithRestApiVersion(authUser, apiVersion)) {
                workbookIdToContainer = m_locationService.getContentIdToContainerMap(authUser, ContentType.WORKBOOK, workbooks.itemsInPage);
            } else {
                workbookIdToProject = m_restApiHelper.getContentIdToProjectMap(authUser, workbooks.itemsInPage, ContentType.WORKBOOK);
            }
            Map<Integer, IUser> ownerIdToOwner = m_restApiHelper.getOwnerIdToOwnerForContent(authUser, workbooks.itemsInPage);
            Map<Integer, ImmutablePair<IMaterializedViewService.MaterializedViewStateForResource, Date>> dataAccelerationStatuses =
                m_restApiDataAccelerationAppService.getStatusForObjectsEnabledForDataAcceleration(workbooks.itemsInPage, authUser);

            IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
            // Lists.transform gives a lazy view over the page, so getId runs as the list is read.
            List<Integer> wbIds = Lists.transform(workbooks.itemsInPage, IWorkbook::getId);
            // Default views are read as the service process user.
            Map<Integer, IView> wbIdToDefaultView =  m_workbookService.getDefaultViewsForWorkbooks(serviceUser, wbIds, false);
            ISite site = m_siteService.getSite(authUser);
            boolean isPersonalSpaceFFEnabled = m_featureActivationService.isFeatureActive("PersonalSpace",
                                                                                          authUser.getSiteId());
            return CoreContentTypes.createWorkbooksResponse(apiVersion, site, workbooks, pagingParams, workbookIdToProject, ownerIdToOwner,
                                           wbIdToDefaultView, null, m_urlBuilder, m_app, dataAccelerationStatuses,
                                           workbookIdToContainer, isPersonalSpaceFFEnabled);
        }
        catch (NotFoundException e) {
            // A NotFoundException in this block is reported as the user not being found.
            throw new ResourceNotFoundRestException("User not found", RestApiErrorResponseCode.USER_NOT_FOUND,
                                         "errors.resource_not_found.detail.user", userLuid);
        }
        catch (InvalidParameterException e) {
            int pageNumber = RestApiUtils.getPageNumber(pagingParams.maxItems, pagingParams.startIndex);

            throw new BadRequestRestException(RestApiErrorResponseCode.INVALID_PAGE_NUMBER,
                                         "errors.bad_request.detail.pagination.bad_page_number", e, String.valueOf(pageNumber));
        }
        catch (PermissionDeniedException e) {
            throw new ForbiddenRestException(RestApiErrorResponseCode.QUERY_WORKBOOKS_FORBIDDEN,
                                         "errors.forbidden.detail.workbook.query_user_workbooks", e, authUser.getName(), userLuid);
        }
        catch (RestException e) {
            throw e;
        }
        catch (Exception e) {
            throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_QUERY_WORKBOOKS_ERROR,
                                         "errors.bad_request.detail.generic_query_workbooks_error", e, userLuid);
        }
    }

    /**
     * Uses the JVM's os.name property as the platform name.
     */
    @Override
    public TsResponse getServerInfo(RestApiVersion apiVersion, IAuthenticatedUser authUser) {
        return getServerInfo(apiVersion, authUser, System.getProperty("os.name"));
    }

	/**
	 * authUser may be null for an anonymous caller, in which case the response is marked as not
	 * authenticated.
	 */
	public TsResponse getServerInfo( RestApiVersion apiVersion, IAuthenticatedUser authUser, String platformName )
	{
		// Whether a caller exists is passed to the factory next to the setting that allows the
		// platform name without login.
		final boolean isAuthenticated = authUser != null;

		// The sheet image max-age floor and ceiling are read from two separate settings.
		final int sheetImageMaxAgeFloor = m_app.getInt( "vizqlserver.sheet_image_api.max_age_floor" );
		final int sheetImageMaxAgeCeiling = m_app.getInt( "backgrounder.sheet_image_api.max_age" );

		// OAuth is reported only when both the access token setting and the refresh-token global
		// setting are on.
		final boolean oAuthEnabled = m_app.getBool( "access_token.enable" ) && m_globalSettingService.getBoolean( GlobalSetting.Setting.ENABLE_REFRESH_TOKENS );
		final int offlineInteractionSupportedPhase = 2;

		// Login is required for extended server info unless the setting is explicitly false.
		final boolean allowUnauthenticatedOs = !m_app.getProperty( "vizportal.api.requireLoginForExtendedServerInfo", Boolean.class ).orElse( Boolean.TRUE );

		// The flow document version is requested with authUser, which may be null.
		final TsResponse response = ViewModelObjectFactory.createGetServerInfoResponse( apiVersion,
			RestApiVersion.getDefault(),
			m_nativeApiManager.getNativeApiVersion(),
			m_flowService.getSupportedFlowDocumentVersion( authUser ),
			isAuthenticated,
			allowUnauthenticatedOs,
			platformName,
			sheetImageMaxAgeFloor,
			sheetImageMaxAgeCeiling,
			oAuthEnabled,
			offlineInteractionSupportedPhase );

		return response;
	}

	/**
	 * Attaches a workbook, or a data acceleration task, to a schedule found by LUID.
	 */
	@Override
	public TsResponse addWorkbookToSchedule( final RestApiVersion apiVersion,
		final IAuthenticatedUser authUser,
		final String scheduleLuid,
		final TaskType requestPayload,
		final LanguageCode locale )
	{
		// A LUID with no schedule yields null here and becomes SCHEDULE_NOT_FOUND.
		final ISchedule schedule = m_schedulingService.findScheduleByLuid( scheduleLuid );
		if ( schedule == null )
		{
			throw new ResourceNotFoundRestException( "Unable to find schedule",
				RestApiErrorResponseCode.SCHEDULE_NOT_FOUND,
				"errors.resource_not_found.detail.schedule",
				scheduleLuid );

		}

		// A data acceleration request is handled first and returns before validateScheduleType, so
		// the self-service schedule rule applies only to extract refresh requests.
		final TaskDataAccelerationType materializeViewRequest = requestPayload.getDataAcceleration();
		if ( materializeViewRequest != null )
		{
			return m_restApiDataAccelerationAppService.attachDataAccelerationSchedule( authUser, materializeViewRequest, schedule, locale );
		}

		// Refuses system-admin schedules when self-service refresh schedules are active on the
		// caller's site.
		validateScheduleType( authUser, schedule );

		final TaskExtractRefreshType refreshRequest = requestPayload.getExtractRefresh();
		if ( refreshRequest != null )
		{
			return attachExtractRefreshSchedule( authUser, schedule, refreshRequest );
		}

		// A payload with neither element is a 400.
		throw new BadRequestRestException( "Unable to find a valid scheduled task type in request" );
	}

	/**
	 * Adds a workbook extract refresh task to the schedule, as a full or incremental refresh.
	 */
	private TsResponse attachExtractRefreshSchedule( final IAuthenticatedUser authUser, final ISchedule schedule, final TaskExtractRefreshType refreshRequest )
	{
		final WorkbookType workbookRequest = refreshRequest.getWorkbook();
		if ( workbookRequest == null )
		{
			throw new BadRequestRestException( "No workbook Specified",
				RestApiErrorResponseCode.WORKBOOK_NOT_FOUND,
				"errors.resource_not_found.detail.workbook",
				"" );
		}
		try
		{
			final IWorkbook workbook = m_workbookService.getWorkbookByLuid( authUser, workbookRequest.getId() );
			// Only an effective owner of the workbook may attach it.
			if ( ! m_authorizationService.isEffectiveOwner( authUser, AuthorizableType.WORKBOOK, workbook.getId() ) )
			{
				throw new ForbiddenRestException( "The user must be system or site admin, or must own workbook to be able to add the workbook refresh to schedule",
					RestApiErrorResponseCode.CREATE_TASK_FORBIDDEN,
					"errors.forbidden.detail.task.create_task",
					authUser.getName() );
			}

			ITask.TaskType taskType = ITask.TaskType.RefreshExtractTask;
			// isIncremental true selects IncrementExtractTask. False or null keeps
			// RefreshExtractTask.
			if ( BooleanUtils.isTrue( refreshRequest.isIncremental() ) )
			{
				taskType = ITask.TaskType.IncrementExtractTask;
			}

			// The helper creates the task. The response reports the task with the workbook and no
			// datasource.
			final ITask task = m_restApiHelper.addWorkbookToSchedule( authUser, schedule, taskType, workbook );
			return ViewModelObjectFactory.createRefreshExtractTaskResponse( task, schedule, null, workbook );
		}
		catch ( final NotFoundException e )
		{
			throw new ResourceNotFoundRestException( "Unable to find workbook",
				RestApiErrorResponseCode.WORKBOOK_NOT_FOUND,
				"errors.resource_not_found.detail.workbook",
				workbookRequest.getId() );
		}
		catch ( final InvalidParameterException e )
		{
			// Any InvalidParameterException from adding the task is reported as the workbook
			// already being on this schedule.
			throw new ForbiddenRestException( "This workbook already has a refresh scheduled on this schedule",
				RestApiErrorResponseCode.CREATE_TASK_FORBIDDEN,
				"errors.forbidden.detail.task.create_task.already_scheduled",
				workbookRequest.getId(),
				schedule.getLuid() );
		}
		catch ( final ForbiddenOperationException e )
		{
			// Personal Space content gets its own detail key. Other ForbiddenOperationException
			// codes share the generic one.
			final String detailKey = ( e.getErrorCode() == SchedulingErrorCode.SCHEDULING_FORBIDDEN_FOR_PERSONAL_SPACE_CONTENT )
				? "errors.forbidden.detail.task.create_task.content_in_personal_space"
				: "errors.forbidden.detail.task.create_task.generic_error";
			throw new ForbiddenRestException( RestApiErrorResponseCode.CREATE_TASK_FORBIDDEN,
				detailKey,
				e,
				workbookRequest.getId() );
		}
	}

	/**
	 * Adds a datasource extract refresh task to a schedule found by LUID.
	 */
	@Override
	public TsResponse addDatasourceToSchedule( final RestApiVersion apiVersion,
		final IAuthenticatedUser authUser,
		final String scheduleLuid,
		final TaskType requestPayload )
	{
		final ISchedule schedule = m_schedulingService.findScheduleByLuid( scheduleLuid );
		if ( schedule == null )
		{
			throw new ResourceNotFoundRestException( "Unable to find schedule",
				RestApiErrorResponseCode.SCHEDULE_NOT_FOUND,
				"errors.resource_not_found.detail.schedule",
				scheduleLuid );

		}

		// validateScheduleType runs for every datasource request, before the payload is read.
		validateScheduleType( authUser, schedule );

		// The extract refresh element is read without a null check.
		final TaskExtractRefreshType taskExtractRefreshType = requestPayload.getExtractRefresh();

		final DataSourceType datasourceRequest = taskExtractRefreshType.getDatasource();
		if ( datasourceRequest == null )
		{
			throw new BadRequestRestException( "No datasource Specified",
				RestApiErrorResponseCode.DATASOURCE_NOT_FOUND,
				"errors.resource_not_found.detail.datasource",
				"" );
		}
		try
		{
			final IDatasource datasource = m_datasourceService.getDatasourceByLuid( authUser, datasourceRequest.getId() );
			if ( ! m_authorizationService.isEffectiveOwner( authUser, AuthorizableType.DATASOURCE, datasource.getId() ) )
			{
				throw new ForbiddenRestException( "The user must be system or site admin, or must own datasource to be able to add the datasource refresh to schedule",
					RestApiErrorResponseCode.CREATE_TASK_FORBIDDEN,
					"errors.forbidden.detail.task.create_task",
					authUser.getName() );
			}

			// Connections help decide the task type, as in refreshDatasource.
			final List dataConnections = m_datasourceService.getDataConnectionsForDatasource( authUser, datasource.getId() );
			// The request's incremental flag is passed to the helper together with the datasource
			// and its connections, and the helper picks the task type.
			final ITask.TaskType taskType = ClientAppUtils.getExtractTaskType( taskExtractRefreshType.isIncremental(), datasource, dataConnections );

			final ITask task = m_restApiHelper.addDatasourceToSchedule( authUser, schedule, taskType, datasource );
			return ViewModelObjectFactory.createRefreshExtractTaskResponse( task, schedule, datasource, null );
		}
		catch ( final NotFoundException e )
		{
			// The message here carries no datasource LUID argument, unlike the workbook variant.
			throw new ResourceNotFoundRestException( "Unable to find datasource",
				RestApiErrorResponseCode.DATASOURCE_NOT_FOUND,
				"errors.resource_not_found.detail.datasource" );
		}
		catch ( final InvalidParameterException e )
		{
			throw new ForbiddenRestException( "This datasource already has a refresh scheduled on this schedule",
				RestApiErrorResponseCode.CREATE_TASK_FORBIDDEN,
				"errors.forbidden.detail.task.create_task.already_scheduled",
				datasourceRequest.getId(),
				schedule.getLuid() );
		}
		catch ( final ForbiddenOperationException e )
		{
			final String detailKey = ( e.getErrorCode() == SchedulingErrorCode.SCHEDULING_FORBIDDEN_FOR_PERSONAL_SPACE_CONTENT )
				? "errors.forbidden.detail.task.create_task.content_in_personal_space"
				: "errors.forbidden.detail.task.create_task.generic_error";
			throw new ForbiddenRestException( RestApiErrorResponseCode.CREATE_TASK_FORBIDDEN,
				detailKey,
				e,
				datasourceRequest.getId() );
		}
	}

	/**
	 * Adds a run-flow task to a schedule, with parameter overrides from API 3.15.
	 */
	@Override
	public TsResponse addFlowToSchedule( final RestApiVersion apiVersion,
		final IAuthenticatedUser authUser,
		final String scheduleLuid,
		final TaskType requestPayload )
	{
		final ISchedule schedule = m_schedulingService.findScheduleByLuid( scheduleLuid );
		if ( schedule == null )
		{
			throw new ResourceNotFoundRestException( "Unable to find schedule",
				RestApiErrorResponseCode.SCHEDULE_NOT_FOUND,
				"errors.resource_not_found.detail.schedule",
				scheduleLuid );
		}

		final TaskRunFlowType runRequest = requestPayload.getFlowRun();
		// Every task created here is a RunFlowTask.
		final ITask.TaskType taskType = ITask.TaskType.RunFlowTask;

		final FlowType flowRequest = runRequest.getFlow();
		if ( flowRequest == null )
		{
			throw new BadRequestRestException( "No flow specified",
				RestApiErrorResponseCode.FLOW_NOT_FOUND,
				"errors.resource_not_found.detail.flow",
				"" );
		}
		try
		{
			// The flow is loaded as the caller, so visibility rules apply to it.
			final IFlow flow = m_flowService.getFlowByLuid( authUser, flowRequest.getId() );
			// Parameter checks, parameter resolution and the output-step lookup use this service
			// user.
			final IAuthenticatedUser svcUser = m_authorizationService.getAuthenticatedServiceProcessUser( authUser );

			// Return forbidden if the version is earlier for a flow with parameters (only supported in v3.15+)
			if ( m_flowParameterService.flowContainsParameters( svcUser, flow.getId() ) && ! apiVersion.isEqualToOrAfter( RestApiVersion.V3_15 ) )
			{
				throw new ForbiddenRestException( "Invalid REST API version called for addFlowToSchedule: " + apiVersion + " since flow contains parameters. Use >= v3.15 instead.",
					RestApiErrorResponseCode.OPERATION_NOT_SUPPORTED,
					"errors.resource_not_found.detail.unsupported_operation",
					apiVersion );
			}

			// Resolve the requested parameter overrides only for v3.15+ with flow parameters enabled
			Set flowParameterParams = null;
			// All four conditions must hold. Otherwise flowParameterParams stays null and the task
			// is created without overrides.
			if ( apiVersion.isEqualToOrAfter( RestApiVersion.V3_15 ) &&
				m_flowParameterService.isFlowParametersSP2FeatureFlagEnabled( authUser ) &&
				m_flowParameterService.isFlowParametersEnabledForUser( authUser ) &&
				runRequest.getFlowRunSpec() != null )
			{
				flowParameterParams = m_restApiHelper.getParameterParams( svcUser, runRequest.getFlowRunSpec().getFlowParameterSpecs() );
			}

			// Override errors surface here as the flow parameter exceptions handled below.
			final ITask task = m_restApiHelper.addFlowToSchedule( authUser, schedule, taskType, flow, flowParameterParams );

			// For a run-flow task, the target id is the flow run spec id.
			final int flowRunSpecId = task.getTargetId();
			// The run spec is read back as the caller to build the response.
			final IFlowRunSpec flowRunSpec = m_flowService.getFlowRunSpec( authUser, flowRunSpecId );

			// Only v3.15 and later include output steps and parameter info in the response
			if ( apiVersion.isEqualToOrAfter( RestApiVersion.V3_15 ) )
			{
				// returns a viewmodel with parameter info
				flowRunSpec.getFlow().getId();
				// Output steps and parameter info are read back from the stored run spec.
				final List outputSteps = m_flowService.findFlowOutputStepsByRunSpecId( svcUser, flowRunSpecId );
				// The pair's first item is the override values keyed by parameter LUID, and its
				// second item is the parameter list.
				final Pair paramInfo = m_restApiHelper.getParameterInfo( authUser, flowRunSpec );
				@SuppressWarnings( { "rawtypes", "unchecked" } )
				Map paramOverrideValuesByParameterLuid = (Map) paramInfo.first;
				@SuppressWarnings( { "rawtypes", "unchecked" } )
				List flowParameters = (List) paramInfo.second;
				return ViewModelObjectFactory.createRunFlowTaskResponse( task, schedule, flowRunSpec, outputSteps, paramOverrideValuesByParameterLuid, flowParameters );
			}
			else
			{
				return ViewModelObjectFactory.createRunFlowTaskResponse( task, schedule, flowRunSpec, null, null, null );
			}
		}
		catch ( final FlowParametersNotFoundException e )
		{
			// Lists the parameter LUIDs that were not found.
			final Collection< String > parameterLuids = e.getNotFoundParameterLuids();
			throw new ResourceNotFoundRestException( RestApiErrorResponseCode.FLOW_PARAMETER_NOT_FOUND,
				"errors.resource_not_found.detail.flow_parameters",
				e,
				parameterLuids.toString() );
		}
		catch ( final NotFoundException e )
		{
			throw new ResourceNotFoundRestException( "Unable to find flow",
				RestApiErrorResponseCode.FLOW_NOT_FOUND,
				"errors.resource_not_found.detail.flow",
				flowRequest.getId() );
		}
		catch ( final FlowParameterInvalidOverrideException e )
		{
			// Names the parameters whose override values were rejected.
			final String invalidParameterNames = e.getInvalidParameterNames().toString();
			throw new BadRequestRestException( "Invalid override values for flow parameters named: " + invalidParameterNames,
				RestApiErrorResponseCode.FLOW_PARAMETER_OVERRIDE_INVALID,
				"errors.bad_request.detail.flow_parameters_override_invalid",
				invalidParameterNames.toString() );
		}
		catch ( final MissingRequiredFlowParameterException e )
		{
			// Lists the LUIDs of required parameters that had no override.
			final List< String > missingParameterLuids = e.getMissingRequiredParameters().stream().map( IFlowParameter::getLuid ).collect( Collectors.toList() );
			throw new BadRequestRestException( "Missing override values for flow parameter luids: " + missingParameterLuids,
				RestApiErrorResponseCode.FLOW_PARAMETER_OVERRIDE_MISSING,
				"errors.bad_request.detail.flow_parameters_override_missing",
				missingParameterLuids.toString() );
		}
		catch ( final InvalidParameterException e )
		{
			// Any other InvalidParameterException is reported as the flow already being scheduled.
			// The parameter exceptions are caught earlier, so they keep their own codes if they
			// extend it.
			throw new ForbiddenRestException( "This flow already has a run scheduled on this schedule",
				RestApiErrorResponseCode.CREATE_TASK_FORBIDDEN,
				"errors.forbidden.detail.task.create_task.already_scheduled",
				flowRequest.getId(),
				schedule.getLuid() );
		}
		catch ( final FeatureNotEnabledException e )
		{
			// A FeatureNotEnabledException is reported as the site not being allowed to run flows.
			throw new ForbiddenRestException( "Your site is not authorized to run flows.",
				RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
				"errors.forbidden.detail.flow.scheduling_forbidden" );
		}
	}

	/**
	 * Updates a project's name, description, parent and lock mode, and optionally publishes
	 * samples into it.
	 */
	@Override
	public TsResponse updateProject( final RestApiVersion apiVersion,
		final IAuthenticatedUser authUser,
		final String projectLuid,
		final String publishSamples,
		final ProjectType projectPayload )
	{
		// Only system and site admins pass. The check runs before the payload is examined, so a
		// non-admin gets a 403 even for an empty request.
		if ( ! authUser.isSystemAdmin() && ! authUser.isSiteAdmin() )
		{
			m_logger.debug( "The user must be a system or site admin to update projects" );
			throw new ForbiddenRestException( "The user must be a system or site admin to update projects",
				RestApiErrorResponseCode.UPDATE_PROJECT_FORBIDDEN,
				"errors.forbidden.detail.project.update",
				authUser.getName(),
				projectLuid );
		}
		// A missing payload is a 400.
		if ( projectPayload == null )
		{
			throw new BadRequestRestException( "The request did not include a valid project request payload" );
		}
		// An id in the payload must equal the LUID in the path, and a mismatch is a 404
		// MISMATCHED_LUID. A payload without an id is accepted.
		if ( projectPayload.getId() != null && ! projectLuid.equals( projectPayload.getId() ) )
		{
			m_logger.debug( "The project LUID specified in the URI does not match that in the request payload" );
			throw new ResourceNotFoundRestException( "The project LUID specified in the URI does not match that in the request payload",
				RestApiErrorResponseCode.MISMATCHED_LUID,
				"errors.resource_not_found.detail.mismatched_id",
				projectLuid,
				projectPayload.getId() );
		}

		// With a default of null, an absent contentPermissions value makes both lock flags below
		// null.
		final RestApiContentPermissionMode lockPermissionMode = getLocksPermissions( apiVersion, projectPayload, null );
		final Boolean isPermissionsLocked = ( lockPermissionMode == null ) ? null : lockPermissionMode.isPermissionsLocked();
		final Boolean isNestedProjectsPermissionsLocked = ( lockPermissionMode == null ) ? null : lockPermissionMode.isNestedProjectsPermissionsLocked();

		// The private overload maps domain failures itself and returns the updated project.
		final IProject project = updateProject( apiVersion, authUser, projectLuid, publishSamples, projectPayload, isPermissionsLocked, isNestedProjectsPermissionsLocked );
		return ViewModelObjectFactory.createProjectResponse( apiVersion, project, null, null );
	}

    /**
     * Moves the project if asked, then applies name, description and lock flags, then publishes
     * samples if asked.
     */
    private IProject updateProject(RestApiVersion apiVersion, IAuthenticatedUser authUser, String projectLuid, String publishSamples, 
            ProjectType projectPayload, Boolean isPermissionsLocked, Boolean isNestedProjectsPermissionsLocked) {
        String newName = projectPayload.getName();
        String newDescription = projectPayload.getDescription();

        try {
            // Loaded as the caller through the helper.
            IProject project = m_restApiHelper.getProject(authUser, projectLuid);

            // A null parentProjectId means no move. An empty or other LUID goes through
            // shouldMoveProject.
            if (projectPayload.getParentProjectId() != null) {
                boolean shouldMove = shouldMoveProject(authUser, projectPayload, project);

                if (shouldMove) {
                    // null parent id moves the project to the top level
                    Integer parentId = null;

                    // A blank parent id leaves parentId null, which is the top-level case.
                    if (StringUtils.isNotBlank(projectPayload.getParentProjectId())) {
                        IProject newParent = m_restApiHelper.getProject(authUser, projectPayload.getParentProjectId());
                        parentId = newParent.getId();
                    }

                    // The move uses internal ids. The new parent is loaded as the caller, so an
                    // unknown parent fails before the move.
                    m_projectService.moveProject(authUser, project.getId(), parentId);
                }
            }

            // Update project regardless of whether or not we need to move it.  This is because
            // if the request sets the parent project ID to the same value as the source project,
            // we don't want to move it, but we do want to update the name/desc/perms/etc.
            //
            project = m_projectService.updateProject(authUser, project.getId(), newName, newDescription, isPermissionsLocked, isNestedProjectsPermissionsLocked);
            // Sample publishing runs after the move and update in this sequence.
            publishSamplesIfNeeded(authUser, apiVersion, project.getId(), publishSamples);

            return project;
        } catch (PermissionDeniedException e) {
            throw new ForbiddenRestException(RestApiErrorResponseCode.UPDATE_PROJECT_FORBIDDEN, "errors.forbidden.detail.project.update",
                    e, authUser.getName(), projectLuid);
        } catch (ProjectNameLengthExceededException e) {
            throw new BadRequestRestException(RestApiErrorResponseCode.ATTRIBUTE_VALUE_EXCEEDS_LIMIT, "errors.bad_request.detail.attribute_value_exceeds_limit",
                    e, "name", e.getServerLimit());
        } catch (ProjectNameExistsException e) {
            throw new ResourceConflictRestException(RestApiErrorResponseCode.PROJECT_NAME_EXISTS, "errors.resource_conflict.detail.project_name_exists",
                    e, newName);
        } catch (ProjectDescriptionLengthExceededException e) {
            throw new BadRequestRestException(RestApiErrorResponseCode.ATTRIBUTE_VALUE_EXCEEDS_LIMIT, "errors.bad_request.detail.attribute_value_exceeds_limit",
                    e, "description", e.getServerLimit());
        } catch (ForbiddenOperationException e) {
            // Three error codes have specific 403 responses.
            if (e.getErrorCode() == ProjectErrorCode.DEFAULT_PROJECT_CANNOT_BE_RENAMED) {
                throw new ForbiddenRestException(RestApiErrorResponseCode.CANNOT_RENAME_DEFAULT_PROJECT, "errors.forbidden.detail.project.rename_default",
                        e);
            }
            if (e.getErrorCode() == ProjectErrorCode.DEFAULT_PROJECT_CANNOT_BE_MOVED) {
                throw new ForbiddenRestException(RestApiErrorResponseCode.CANNOT_MOVE_DEFAULT_PROJECT, "errors.forbidden.detail.project.move_default",
                        e);
            }
            if (e.getErrorCode() == ProjectErrorCode.MOVE_DESTINATION_IS_DESCENDANT) {
                throw new ForbiddenRestException(RestApiErrorResponseCode.CANNOT_MOVE_PROJECT_TO_DESCENDANT,
                        "errors.forbidden.detail.project.move_destination_descendant",
                        e);
            }
            // Any other ForbiddenOperationException code is also a 403, even though its detail key
            // is a bad-request key.
            throw new ForbiddenRestException(RestApiErrorResponseCode.GENERIC_UPDATE_PROJECT_ERROR,
                    "errors.bad_request.detail.generic_update_project_error", e,
                    projectLuid);
        } catch (StorageQuotaException e) {
            // A storage quota failure while publishing samples is a 403.
            throw new ForbiddenRestException(RestApiErrorResponseCode.INSUFFICIENT_SITE_STORAGE_REMAINING,
                    "errors.publishing.storage_quota_exceeded.message", e);
        } catch (RestException e) {
            throw e;
        } catch (Exception e) {
            throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_UPDATE_PROJECT_ERROR,
                    "errors.bad_request.detail.generic_update_project_error", e,
                    projectLuid);
        }
    }

    /**
     * Reads the requested lock mode from the payload, or returns defaultValue.
     */
    RestApiContentPermissionMode getLocksPermissions(RestApiVersion apiVersion, ProjectType projectPayload ,
                                 RestApiContentPermissionMode defaultValue) {
        // Below API 2.1, or without contentPermissions, defaultValue is returned untouched:
        // MANAGED_BY_OWNER for create and null for update.
        if ((projectPayload.getContentPermissions() != null) && apiVersion.isEqualToOrAfter(RestApiVersion.V2_1)) {
            String permissionModeString = projectPayload.getContentPermissions();
            RestApiContentPermissionMode permissionMode = RestApiContentPermissionMode.fromString(permissionModeString);
            if (permissionMode == null) {
                    throw new BadRequestRestException("The contentPermissions value is invalid.",
                            RestApiErrorResponseCode.INVALID_PARAMETER_VALUE, "errors.bad_request.detail.invalid_content_permission_mode",
                            permissionModeString);

            }
            // LOCKED_TO_PROJECT_WITHOUT_NESTED needs both API 3.8 or later and the
            // LockingSubProjects flag. A request at 3.7 fails on the first check even with the
            // flag on.
            boolean isLockedWoNested = permissionMode == RestApiContentPermissionMode.LOCKED_TO_PROJECT_WITHOUT_NESTED;
            if (isLockedWoNested && apiVersion.isBefore(RestApiVersion.V3_8)) {
                throw new BadRequestRestException("The LockedToProjectWoNested contentPermissions value is"
                                                  + "available on and after version 3.8",
                        RestApiErrorResponseCode.INVALID_PARAMETER_VALUE, "errors.bad_request.detail.invalid_content_permission_mode",
                        permissionModeString);

            }
            if (isLockedWoNested && !isLockingSPFeatureEnabled()){
                throw new BadRequestRestException("The LockedToProjectWoNested contentPermissions value is"
                                                  + "available when the LockingSubProjects feature flag is on",
                        RestApiErrorResponseCode.INVALID_PARAMETER_VALUE, "errors.bad_request.detail.invalid_content_permission_mode",
                        permissionModeString);
            }
            // Every other recognised mode is accepted at API 2.1 or later.
            return permissionMode;
        }
        return defaultValue;
    }

    /**
     * Publishes samples into a project and fails whenever no project view comes back.
     */
    @Override
    public TsResponse publishSamplesOrThrow(IAuthenticatedUser authUser, RestApiVersion apiVersion, String projectLuid) throws Exception {
        // The project is loaded before the try, so its failures are not wrapped below.
        IProject project = m_restApiHelper.getProject(authUser, projectLuid);
        int projectId = project.getId();

        m_logger.debug("publishing samples to project `" + projectId + "` (" + projectLuid + ")");

        TsResponse result;
        Exception errorCause = null;
        try {
            // The parameter is forced to "true", so publishing depends only on the feature switch
            // and the version.
            result = publishSamplesIfNeeded(authUser, apiVersion, projectId, "true");
        } 
        catch (Exception e) {
            result = null;
            // Logs the message together with the exception's cause, not the exception itself.
            m_logger.error(e.getMessage(), e.getCause());
            errorCause = e;
        }

        // A null result covers both a caught exception and the early returns. With the
        // ImprovedSamples switch off, or a version before 2.5, this still throws
        // GENERIC_PUBLISHING_ERROR, with a null cause.
        if (result == null) {
            throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_PUBLISHING_ERROR, "errors.publishing.generic_error_samples",
                    errorCause);
        }

        return result;
    }

    /**
     * Publishes samples into the project when the switch, version and parameter allow it, and
     * returns the updated project view.
     */
    public TsResponse publishSamplesIfNeeded(IAuthenticatedUser authUser, RestApiVersion apiVersion, int projectId, String publishSamplesParameter) throws Exception {
        // Returns null without reading the parameter when the switch is off.
        if (!m_app.getBool("features.ImprovedSamples")) {
            return null;
        }

        // Versions before 2.5 also return null.
        if (apiVersion.isBefore(RestApiVersion.V2_5)) {
            return null;
        }

        // A missing parameter defaults to false.
        boolean shouldPublishSamples = m_publishingHelper.getBooleanParameter("publishSamples", publishSamplesParameter, false);

        if (shouldPublishSamples) {
            // The project returned by publishing is the one placed in the response.
            IProject project = m_samplesService.publishSamples(authUser, projectId);
            return ViewModelObjectFactory.createProjectResponse(apiVersion, project, authUser.getUser(), null);
        }

        return null;
    }

    private boolean shouldMoveProject(final IAuthenticatedUser user, final ProjectType payload, final IProject existingProject) {
        // The current parent is read as the service process user, so a parent the caller cannot
        // see still counts in the comparison.
        final IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
        final IProject parentProject = m_projectService.getParentProjectForContentItem(serviceProcessUser, existingProject);
        final String existingParentProjectLuid = (parentProject == null ? null : parentProject.getLuid());
        final String newParentProjectLuid = payload.getParentProjectId();
        // If the parentProjectId is not present (null), don't attempt to move the project.
        // If the parentProjectId is present and equal to empty string (""), move the project to the
        // top-level project.
        // If the parentProjectId is present and not empty, attempt to move the project if the new
        // value is not the same as the parent project.
        //
        final boolean shouldMove;
        if (newParentProjectLuid != null) {
            final boolean topLevelSpecifiedInPayload = (newParentProjectLuid.equals(""));
            if (topLevelSpecifiedInPayload) {
                final boolean alreadyAtTopLevel = (existingParentProjectLuid == null);
                // Check if the project is already at a top-level project.  If it is
                // and the payload is requesting to move to 'top-level', don't attempt to move.
                shouldMove = (!alreadyAtTopLevel);
            } else {
                // For example, with a current parent P1 a payload naming P1 gives no move and a
                // payload naming P2 gives a move.
                final boolean newParentProjectSpecified = !StringUtils.equals(existingParentProjectLuid, newParentProjectLuid);
                shouldMove = newParentProjectSpecified;
            }
        } else {
            shouldMove = false;
        }
        return shouldMove;
    }

    /**
     * retrieve the user specified in the createThumbnails request that will be used to generate thumbnails on the server
     * @param siteId
     * @return {@link IUser}
     */
    private IUser getThumbnailsUserFromRequest(final IAuthenticatedUser authUser, final int siteId, WorkbookType workbookPayload, RestApiVersion apiVersion) {

        IUser thumbnailsUser = null;
        //  thumbnailsUserId attribute was added from version 3.2 onwards
        if (StringUtils.isNotEmpty(workbookPayload.getThumbnailsUserId()) && apiVersion.isEqualToOrAfter(RestApiVersion.V3_2)) {

            // Looked up by LUID within the given site. A non-empty id sent with a version before
            // 3.2 is ignored, and null is returned.
            thumbnailsUser = CheckedExceptionHandler.wrapUserVisibilityException(
                    () -> m_userService.getUserForLuid(authUser, workbookPayload.getThumbnailsUserId(), siteId));

        }
        return thumbnailsUser;
    }

    /**
     * Only a system admin may queue the job. It is enqueued under its job name with an empty
     * argument list, and an empty response is returned at once.
     */
    @Override
    public TsResponse scheduleExtractConsistencyCheck(IAuthenticatedUser authUser){
        if(!authUser.isSystemAdmin()){
            throw new ForbiddenRestException("only server admin may run extract consistency monitoring job",
                    RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED, "errors.forbidden.detail.extract_consitency_check");
        }
        // No task or schedule is involved; the job is enqueued directly.
        m_backgroundJobService.enqueue(
                BackgroundJobType.ExtractConsistencyMonitoring,
                BackgroundJobType.ExtractConsistencyMonitoring.getJobName(), new ArrayList<>());
        return new TsResponse();
    }

    /**
     * Removes the extracts of a datasource.
     */
    @Override
    public void deleteExtractForDatasource(RestApiVersion apiVersion, IAuthenticatedUser authUser, String datasourceLuid) {
        // Needs the ExtractMoveToTheWeb flag and API 3.6. Otherwise a 403 wraps a
        // FeatureNotEnabledException built here.
        if (FeatureFlags.isFeatureFlagSet(m_app, "ExtractMoveToTheWeb")
                && apiVersion.isEqualToOrAfter(RestApiVersion.V3_6)) {
            try {
                IDatasource datasource = m_datasourceService.getDatasourceByLuid(authUser, datasourceLuid);
                m_extractActionServiceDispatcher.removeExtractsForDatasource(authUser, datasource);
            } catch (UserCannotSeeException | PermissionDeniedException e) {
                throw new ForbiddenRestException(RestApiErrorResponseCode.DELETE_EXTRACT_FORBIDDEN,
                        "errors.forbidden.detail.datasource.delete_extracts", e, authUser.getName(), datasourceLuid);
            } catch  (NotFoundException e) {
                throw new ResourceNotFoundRestException(RestApiErrorResponseCode.DATASOURCE_NOT_FOUND,
                    "errors.resource_not_found.detail.datasource", e, datasourceLuid);
            } catch (Exception e) {
                throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_DELETE_EXTRACT_FOR_DATASOURCE_ERROR, 
                        "errors.bad_request.detail.generic_delete_extract_error", e, datasourceLuid);
            }
        } else {
            // The same 403 code as for a rights failure, with the reason carried in the wrapped
            // exception.
            throw new ForbiddenRestException(RestApiErrorResponseCode.DELETE_EXTRACT_FORBIDDEN,
                    "errors.forbidden.detail.datasource.delete_extracts", new FeatureNotEnabledException(
                    CommonErrorCode.FEATURE_NOT_ENABLED, "Remove extract for Datasource"), authUser.getName(), datasourceLuid);
        }
    }

    /**
     * Removes extracts from a workbook, from all of its datasources or only from those named.
     */
    @Override
    public void deleteExtractsForWorkbook(RestApiVersion apiVersion, IAuthenticatedUser authUser, String workbookLuid,
            List<String> datasourceLuids) {
        // Same flag and version gate as deleteExtractForDatasource.
        if (FeatureFlags.isFeatureFlagSet(m_app, "ExtractMoveToTheWeb")
                && apiVersion.isEqualToOrAfter(RestApiVersion.V3_6)) {
            IWorkbook workbook = null;
            try {
                workbook = m_workbookService.getWorkbookByLuid(authUser, workbookLuid);
            } catch (UserCannotSeeException | PermissionDeniedException e) {
                throw new ForbiddenRestException(RestApiErrorResponseCode.DELETE_EXTRACT_FORBIDDEN,
                        "errors.forbidden.detail.workbook.delete_extracts", e, authUser.getName(), workbookLuid);
            } catch (NotFoundException e) {
                throw new ResourceNotFoundRestException(RestApiErrorResponseCode.WORKBOOK_NOT_FOUND,
                        "errors.resource_not_found.detail.workbook", e, workbookLuid);
            } catch (Exception e) {
                throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_DELETE_EXTRACTS_FOR_WORKBOOK_ERROR,
                        "errors.bad_request.detail.generic_delete_extracts_workbook_error", e, workbookLuid);
            }

            List<IDatasource> datasources = null;
            // A null or empty LUID list means all extracts, with datasources left null. Otherwise
            // every LUID must resolve first, and the first failure stops the call before anything
            // is removed.
            final boolean includeAll = CollectionUtils.isEmpty(datasourceLuids);
            if (!includeAll) {
                datasources = new ArrayList<>(datasourceLuids.size());
                for (String datasourceLuid : datasourceLuids) {
                    try {
                        IDatasource datasource = m_datasourceService.getDatasourceByLuid(authUser, datasourceLuid);
                        datasources.add(datasource);

                    } catch (UserCannotSeeException | PermissionDeniedException e) {
                        // The message lists all requested LUIDs, while the not-found case names
                        // only the one that failed.
                        throw new ForbiddenRestException(RestApiErrorResponseCode.DELETE_EXTRACT_FORBIDDEN,
                                "errors.forbidden.detail.workbook.embedded.ds_delete_extract", e,
                                authUser.getName(), datasourceLuids);
                    } catch (NotFoundException e) {
                        // Uses the embedded-datasource message key with the failing LUID.
                        throw new ResourceNotFoundRestException(RestApiErrorResponseCode.DATASOURCE_NOT_FOUND,
                            "errors.resource_not_found.detail.embedded_datasource", e, datasourceLuid);
                    } catch (Exception e) {
                        throw new BadRequestRestException(
                                RestApiErrorResponseCode.GENERIC_DELETE_EXTRACTS_FOR_WORKBOOK_ERROR,
                                "errors.bad_request.detail.generic_delete_extracts_workbook_error", e, workbookLuid);
                    }
                }
            }

            try {
                // Any failure of the removal is the generic 400 naming the workbook.
                m_extractActionServiceDispatcher.removeExtractsForWorkbook(authUser, workbook, datasources, includeAll);
            } catch (Exception e) {
                throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_DELETE_EXTRACTS_FOR_WORKBOOK_ERROR,
                        "errors.bad_request.detail.generic_delete_extracts_workbook_error", e, workbookLuid);
            }
        } else {
            throw new ForbiddenRestException(RestApiErrorResponseCode.DELETE_EXTRACT_FORBIDDEN,
                    "errors.forbidden.detail.workbook.delete_extracts", new FeatureNotEnabledException(
                    CommonErrorCode.FEATURE_NOT_ENABLED, "Remove extract for Workbook"), authUser.getName(), workbookLuid);
        }
    }

    /**
     * Returns the caller's personal space and whether it is read-only for them.
     */
    @Override
    public TsResponse getPersonalSpace(RestApiVersion apiVersion, IAuthenticatedUser authUser) {
        // Both the PersonalSpace feature and API 3.13 are needed.
        if(!isPersonalSpaceEnabledWithRestApiVersion(authUser, apiVersion)) {
            throw new BadRequestRestException("Personal Space feature is disabled",
                    RestApiErrorResponseCode.PERSONAL_SPACE_FEATURE_DISABLED,
                    "errors.bad_request.detail.personal_space_feature_disabled");
        }
        final ISite site = m_siteService.getSite(authUser);
        final String userLuid = authUser.getUser().getLuid();
        // The actor identifies the caller by site LUID and user LUID for the personal space
        // service.
        final IActor actor = ProtobufActor.newBuilder()
                .setSiteLuid(site.getLuid())
                .setUserLuid(userLuid)
                .build();
        // The site setting is passed to the lookup and also feeds the read-only flag.
        boolean isPersonalSpaceEnabledOnSite = m_siteSettingsService.isPersonalSpaceEnabled(authUser);
        // The user LUID must be a valid UUID string, or UUID.fromString throws
        // IllegalArgumentException.
        final IContainer personalSpace = m_personalSpaceService.getPersonalSpaceByOwnerLuid(
                actor, UUID.fromString(userLuid), isPersonalSpaceEnabledOnSite);
        
            // A missing personal space is a 400 rather than a 404.
            if (personalSpace == null) {
                throw new BadRequestRestException("No Personal Space found for the target user",
                        RestApiErrorResponseCode.PERSONAL_SPACE_NOT_FOUND,
                        "errors.bad_request.detail.personal_space_not_found");
            }

        // Write rights are checked on the personal space's own id.
        boolean userHasPersonalSpaceWriteCapability = m_authorizationService
                .userHasCapabilityForContent(
                        authUser, AuthorizableType.PERSONALSPACE, personalSpace.getId(),
                        Cap.write_personal_space);

        // The last argument is true when the feature is off for the site or the caller lacks
        // write_personal_space. For example, with the feature enabled and the write capability
        // held it is false.
        return ViewModelObjectFactory.createPersonalSpaceResponse(personalSpace.getLuid().toString(),
                personalSpace.getOwnerLuid().toString(), !isPersonalSpaceEnabledOnSite || !userHasPersonalSpaceWriteCapability);
    }

    /**
     * Read from the configuration on each call.
     */
    private boolean isLockingSPFeatureEnabled() {
        return FeatureFlags.isFeatureFlagSet(m_app, "LockingSubProjects");
    }

    /**
     * Null and false both give EXCLUDE_USAGE_STATISTICS. Only true includes them.
     */
    private QueryViewParams parseIncludeUsageStatisticsParam(final Boolean includeUsageStatistics) {
        if (BooleanUtils.isTrue(includeUsageStatistics)) {
            return QueryViewParams.INCLUDE_USAGE_STATISTICS;
        } else {
            return QueryViewParams.EXCLUDE_USAGE_STATISTICS;
        }
    }

    /**
     * Rejects a schedule defined by a system admin only when all three hold: the feature is active
     * for the site, and the site enables self-service refresh schedules, and the schedule is one
     * defined by a system admin.
     */
    private void validateScheduleType(IAuthenticatedUser authUser, ISchedule schedule) {
        final ISite userSite = m_siteService.getSite(authUser);
        // The feature is checked by site LUID here, while Personal Space checks use the site id.
        if (m_featureActivationService.isFeatureActive("SelfServiceSchedulesForRefresh",userSite.getLuid())
            && userSite.getSiteSettings().isSelfServiceScheduleForRefreshEnabled()
            && schedule.getDefinedBy() == ISchedule.DefinedBy.SYSTEM_ADMIN) {
                throw new ForbiddenRestException("Self Service Schedules is enabled for refresh jobs on this site. Cannot assign the resource to an admin schedule for this site", RestApiErrorResponseCode.ADMIN_SCHEDULES_NOT_SUPPORTED, "errors.forbidden.detail.admin_schedules_not_supported");
            }
    }

    /**
     * Needs both the PersonalSpace feature for the caller's site and API 3.13 or later. Below 3.13
     * the project-based lookups are used even when the feature is on.
     */
    private boolean isPersonalSpaceEnabledWithRestApiVersion(final IAuthenticatedUser authUser, RestApiVersion apiVersion)
    {
        return m_featureActivationService.isFeatureActive("PersonalSpace", authUser.getSiteId())
            && apiVersion.isEqualToOrAfter(RestApiVersion.V3_13);
    }

    /**
     * A blank or absent owner id keeps the current owner.
     */
    private IUser getNewOwnerForContent(IAuthenticatedUser authUser, UserType newOwnerPayload, final int currentOwnerId)
    {
        // A given id is resolved through the user helpers, which handle a user that is unknown or
        // hidden.
        if (newOwnerPayload != null && !StringUtils.isBlank(newOwnerPayload.getId())) {
            return m_restApiUserHelpers.getUser(authUser, newOwnerPayload.getId());
        }

        // The current owner is loaded by id, with visibility failures passed through
        // wrapUserVisibilityException.
        return CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForId(authUser, currentOwnerId));
    }

    /**
     * A blank or absent id gives the item's current parent project, read as the caller.
     */
    private IProject getNewProjectForContent(IAuthenticatedUser authUser, ProjectType newProjectPayload, IContentItem contentItem)
    {
        if (newProjectPayload != null && !StringUtils.isBlank(newProjectPayload.getId())) {
            // A given id is resolved as the caller through the helper.
            return m_restApiHelper.getProject(authUser, newProjectPayload.getId());
        } else {
            return m_projectService.getParentProjectForContentItem(authUser, contentItem);
        }
    }
}
