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

/**
 * REST-facing service for projects, datasources and workbooks. Each method calls domain services
 * and turns their checked failures into RestException subclasses carrying an error code, a message
 * key and the values that fill that message. Which domain exception maps to which code is the
 * contract here, so keep each catch's code and arguments together when editing.
 */
@Component
public class RestApiAppService implements IRestApiAppService {
  private final IAppConfig m_app;
  private final IAuthorizationService m_authorizationService;
  private final IDataConnectionService m_dataConnectionService;
  private final IHyperDataUpdateService m_hyperDataUpdateService;
  private final IDatasourceService m_datasourceService;
  private final IGlobalSettingService m_globalSettingService;
  private final IProjectService m_projectService;
  private final RestApiHelper m_restApiHelper;
  private final RestApiPublishingHelper m_publishingHelper;
  private final ISamplesService m_samplesService;
  private final IBackgroundJobService m_backgroundJobService;
  private final ISchedulingService m_schedulingService;
  private final ISiteService m_siteService;
  private final ISubscriptionService m_subscriptionService;
  private final IUserService m_userService;
  private final IWorkbookService m_workbookService;
  private final IAsyncJobService m_asyncJobService;
  private final INativeApiManager m_nativeApiManager;
  private final RestApiUserHelpers m_restApiUserHelpers;
  private final IExtractEncryptionApiService m_extractEncryptionApiService;
  private final IFlowService m_flowService;
  private final RestApiContentAppService m_restApiContentService;
  private final IExtractActionServiceDispatcher m_extractActionServiceDispatcher;
  private final IFeatureActivationService m_featureActivationService;
  private final RestApiDataAccelerationAppService m_restApiDataAccelerationAppService;
  private final IUrlBuilder m_urlBuilder;
  private final IContentUsageService m_contentUsageService;
  private final IViewDataService m_viewDataService;

  private final ILocationService m_locationService;
  private final IPersonalSpaceService m_personalSpaceService;
  private final ISiteSettingsService m_siteSettingsService;
  private final IVizportalExtractCreationService m_extractCreationService;
  private final IDataQualityService m_dataQualityService;
  private final IUsageStatsService m_usageStatsService;
  private final IFlowParameterService m_flowParameterService;

  private final Logger m_logger = LoggerFactory.getLogger(RestApiAppService.class);

  private static final String FILTER_BY_PARENT_ID = "parentProjectId";
  private static final String FILTER_BY_PARENT_PROJECT_LUID = "parentProjectLuid";

  private static final String WRITEABLE_ATTRIBUTE = "Writeable";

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

  @Override
  public TsResponse createProject(
      final RestApiVersion apiVersion,
      final IAuthenticatedUser authUser,
      final String publishSamplesParameter,
      final ProjectType projectPayload) {
    // A missing payload and a blank name (null, empty or whitespace only) both give the same 400
    // before any service call, so nothing is created for them.
    if (projectPayload == null || StringUtils.isBlank(projectPayload.getName())) {
      throw new BadRequestRestException("The request payload is missing the project "
        + "element, or the project name is blank.");
    }

    final String projectName = projectPayload.getName();
    // A missing description is sent on as an empty string, so the project service never sees null
    // here.
    final String projectDescription =
        MoreObjects.firstNonNull(projectPayload.getDescription(), "");
    // This may be null and is passed on unchanged. The same value fills the 404 message when the
    // parent cannot be found.
    final String parentProjectLuid = projectPayload.getParentProjectId();

    final RestApiContentPermissionMode lockPermissionMode =
        this.getLocksPermissions(apiVersion, projectPayload, RestApiContentPermissionMode.MANAGED_BY_OWNER); // Default

    final IProject project;
    // The specific catches must stay above the final catch of Exception. Anything not listed,
    // unchecked exceptions included, becomes a generic 400 naming the project.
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

      throw new ForbiddenRestException(RestApiErrorResponseCode.CREATE_PROJECT_FORBIDDEN,
          "errors.forbidden.detail.project.create", e, authUser.getName(), siteLuid);
    } catch (final ProjectNameLengthExceededException e) {
      // The name and description length failures share one response code and message key. Only the
      // attribute name and the server's limit tell them apart.
      throw new BadRequestRestException(RestApiErrorResponseCode.ATTRIBUTE_VALUE_EXCEEDS_LIMIT,
          "errors.bad_request.detail.attribute_value_exceeds_limit",
          e,
          "name",
          e.getServerLimit());
    } catch (final ProjectNameExistsException e) {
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
      // The project already exists by the time this runs. A failure while publishing samples
      // throws below, but this method does not remove the project it just created.
      publishSamplesIfNeeded(authUser, apiVersion, project.getId(), publishSamplesParameter);
    } catch (final StorageQuotaException e) {
        throw new ForbiddenRestException(
                RestApiErrorResponseCode.INSUFFICIENT_SITE_STORAGE_REMAINING,
                "errors.publishing.storage_quota_exceeded.message", e);
    } catch (final RestException e) {
        throw e;
    } catch (final Exception e) {
        throw new BadRequestRestException(
                RestApiErrorResponseCode.GENERIC_PUBLISHING_ERROR,
                "errors.publishing.generic_error_samples", e);
    }

    return ViewModelObjectFactory.createProjectResponse(apiVersion, project, authUser.getUser(), null);
  }

  @Override
  public void deleteDatasource(final IAuthenticatedUser authUser, final String datasourceLuid) {
    try {
      final IDatasource datasource =
          m_datasourceService.getDatasourceByLuid(authUser, datasourceLuid);

      // Embedded datasources can only be deleted through their parent
      if (datasource.isEmbedded()) {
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
      throw e;
    } catch (final Exception e) {
      throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_DELETE_DATASOURCE_ERROR,
          "errors.bad_request.detail.generic_delete_datasource_error", e, datasourceLuid);
    }
  }

  @Override
  public void deleteDatasourceRevision(final IAuthenticatedUser authUser,
                                       final String datasourceLuid, final String revisionNumberString) {
    try {
      // The revision text is parsed before the datasource is looked up. Non-numeric input such as
      // "abc" or "" throws NumberFormatException, which reaches the final catch as
      // GENERIC_DELETE_REVISION_ERROR even when the datasource does not exist. A negative value
      // such as "-1" parses and is passed on.
      final int revisionNumber = Integer.parseInt(revisionNumberString);
      final IDatasource datasource =
          m_datasourceService.getDatasourceByLuid(authUser, datasourceLuid);
      // Embedded datasources can only be deleted through their parent
      if (datasource.isEmbedded()) {
        throw new BadRequestRestException(
            "Can't delete embedded datasource. You must the delete the parent",
            RestApiErrorResponseCode.DELETE_EMBEDDED_DATASOURCE_NOTSUPPORTED,
            "errors.bad_request.detail.delete_embedded_datasource_notsupported",
            revisionNumberString, datasourceLuid);
      }
      // The service receives the internal id from the lookup, not the LUID from the request.
      m_datasourceService.removeDatasourceVersionContent(
          authUser, datasource.getId(), revisionNumber);
    } catch (final UserCannotSeeException | PermissionDeniedException e) {
      throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
          "errors.forbidden.detail.revision.delete", e, authUser.getName(), datasourceLuid);
    } catch (final RevisionNotFoundException rnfe) {
      throw new ResourceNotFoundRestException(RestApiErrorResponseCode.REVISION_NOT_FOUND,
          "errors.resource_not_found.detail.revision", rnfe, revisionNumberString, datasourceLuid);
    } catch (final NotFoundException nfe) {
      throw new ResourceNotFoundRestException(RestApiErrorResponseCode.DATASOURCE_NOT_FOUND,
          "errors.resource_not_found.detail.datasource", nfe, datasourceLuid);
    } catch (final FeatureDisabledException crde) {
    throw new ForbiddenRestException(RestApiErrorResponseCode.CONTENT_REVISIONS_DISABLED,
          "errors.forbidden.detail.site.content_revisions_disabled", crde);
    } catch (final ForbiddenOperationException foe) {
    throw new ForbiddenRestException(RestApiErrorResponseCode.CANNOT_DELETE_HEAD_REVISION,
          "errors.forbidden.detail.revision.cannot_delete_head", foe);
    } catch (final BadRequestRestException e) {
      throw e;
    } catch (final Exception e) {
      throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_DELETE_REVISION_ERROR,
          "errors.bad_request.detail.generic_delete_revision_error",
          e, revisionNumberString, datasourceLuid);
    }
  }

  @Override
  public void deleteProject(final IAuthenticatedUser authUser, final String projectLuid) {
    // There is no catch-all here, so exceptions not listed below leave this method unchanged.
    try {
      final IProject project = m_restApiHelper.getProject(authUser, projectLuid);
      // The default project is refused by throwing inside the try. The InvalidParameterException
      // catch below turns this into a 403.
      if (project.isDefaultProject()) {
        throw new InvalidParameterException(
            ProjectErrorCode.DELETING_DEFAULT_PROJECT, "Cannot delete the default project.");
      }

      // The project is looked up by LUID first, and the service then receives its internal id.
      m_projectService.deleteProject(authUser, project.getId(), null);
    } catch (final NotFoundException e) {
      m_logger.debug(
          "The project was deleted by a different process right before this attempt to delete it.");
      throw new ResourceNotFoundRestException(RestApiErrorResponseCode.PROJECT_NOT_FOUND,
          "errors.resource_not_found.detail.project", e, projectLuid);
    } catch (final PermissionDeniedException e) {
      // Get the site LUID to use in the 403 error message.
      final String siteLuid = m_siteService.getSiteLuidOrEmptyStringForUser(authUser);

      throw new ForbiddenRestException(RestApiErrorResponseCode.DELETE_PROJECT_FORBIDDEN,
          "errors.forbidden.detail.project.delete", e, authUser.getName(), projectLuid, siteLuid);
    } catch (final InvalidParameterException e) {
      throw new ForbiddenRestException(RestApiErrorResponseCode.CANNOT_DELETE_DEFAULT_PROJECT,
          "errors.forbidden.detail.project.delete_default", e);
    }
  }

  @Override
  public void deleteWorkbook(final IAuthenticatedUser authUser, final String workbookLuid) {
    try {
      // The lookup turns a missing or hidden workbook into 404 or 403 before any delete is tried.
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

  @Override
  public void deleteWorkbookRevision(final IAuthenticatedUser authUser,
      final String workbookLuid, final String revisionNumberString) {
    try {
      // The workbook is looked up before the revision text is parsed, the reverse of the
      // datasource method. With a missing workbook and revision "abc", this gives 404. The
      // datasource method gives the generic 400 for the same input.
      final IWorkbook workbook = m_workbookService.getWorkbookByLuid(authUser, workbookLuid);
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

}
