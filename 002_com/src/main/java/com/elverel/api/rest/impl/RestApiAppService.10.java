package com.elverel.api.rest.impl;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.grpc.context.v1.ProtobufActor;
import com.vallalor.microservices.context.v1.IActor;
import com.elverel.api.rest.IRestApiAppService;
import com.elverel.api.rest.exceptions.BadRequestRestException;
import com.elverel.api.rest.exceptions.ForbiddenRestException;
import com.elverel.api.rest.exceptions.ResourceConflictRestException;
import com.elverel.api.rest.exceptions.ResourceNotFoundRestException;
import com.elverel.api.rest.exceptions.RestException;
import com.elverel.api.rest.util.RestApiContentPermissionMode;
import com.elverel.api.rest.util.RestApiErrorResponseCode;
import com.elverel.api.rest.util.RestApiHelper;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.ProjectType;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.api.rest.viewmodels.WorkbookType;
import com.elverel.core.FeatureFlags;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.containerservice.IContainer;
import com.elverel.domain.containerservice.IPersonalSpaceService;
import com.elverel.domain.content.ISamplesService;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.extracts.IExtractActionServiceDispatcher;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.projects.exceptions.ProjectDescriptionLengthExceededException;
import com.elverel.domain.content.projects.exceptions.ProjectNameExistsException;
import com.elverel.domain.content.projects.exceptions.ProjectNameLengthExceededException;
import com.elverel.domain.content.projects.exceptions.errorcodes.ProjectErrorCode;
import com.elverel.domain.content.views.QueryViewParams;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exception.StorageQuotaException;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.UserCannotSeeException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * REST application service for project updates and moves, sample publishing, extract removal, the
 * extract consistency job and personal space lookup. It maps domain exceptions to REST error
 * responses.
 */
@Component
public class RestApiAppService implements IRestApiAppService {

    private final IAuthorizationService m_authorizationService;
    private final IDatasourceService m_datasourceService;
    private final IProjectService m_projectService;
    private final RestApiPublishingHelper m_publishingHelper;
    private final ISamplesService m_samplesService;
    private final IBackgroundJobService m_backgroundJobService;
    private final IWorkbookService m_workbookService;
    private final IExtractActionServiceDispatcher m_extractActionServiceDispatcher;
    private final IPersonalSpaceService m_personalSpaceService;
    private final ISiteSettingsService m_siteSettingsService;
    private final IAppConfig m_app;
    private final RestApiHelper m_restApiHelper;
    private final IUserService m_userService;
    private final ISiteService m_siteService;

    private final Logger m_logger = LoggerFactory.getLogger(RestApiAppService.class);

    /**
     * Resolves the project, optionally moves it, then always applies the name, description and
     * lock settings and optionally publishes samples. Domain failures are translated into REST
     * exceptions.
     */
    private IProject updateProject(RestApiVersion apiVersion, IAuthenticatedUser authUser, String projectLuid, String publishSamples, 
            ProjectType projectPayload, Boolean isPermissionsLocked, Boolean isNestedProjectsPermissionsLocked) {
        String newName = projectPayload.getName();
        String newDescription = projectPayload.getDescription();

        try {
            IProject project = m_restApiHelper.getProject(authUser, projectLuid);

            if (projectPayload.getParentProjectId() != null) {
                boolean shouldMove = shouldMoveProject(authUser, projectPayload, project);

                if (shouldMove) {
                    // null parent id moves the project to the top level
                    Integer parentId = null;

                    // Only a non-blank id is resolved to a new parent. A whitespace-only id, which
                    // shouldMoveProject treated as a new parent, leaves parentId null and so moves
                    // the project to the top level.
                    if (StringUtils.isNotBlank(projectPayload.getParentProjectId())) {
                        IProject newParent = m_restApiHelper.getProject(authUser, projectPayload.getParentProjectId());
                        parentId = newParent.getId();
                    }

                    // The move runs before the name, description and permission update. Any
                    // failure after this call returns still reaches the catch blocks below with
                    // the move call already completed.
                    m_projectService.moveProject(authUser, project.getId(), parentId);
                }
            }

            // Update project regardless of whether or not we need to move it.  This is because
            // if the request sets the parent project ID to the same value as the source project,
            // we don't want to move it, but we do want to update the name/desc/perms/etc.
            //
            project = m_projectService.updateProject(authUser, project.getId(), newName, newDescription, isPermissionsLocked, isNestedProjectsPermissionsLocked);
            // The project response returned here is ignored. Only updateProject's own project
            // result is returned.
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
            throw new ForbiddenRestException(RestApiErrorResponseCode.GENERIC_UPDATE_PROJECT_ERROR,
                    "errors.bad_request.detail.generic_update_project_error", e,
                    projectLuid);
        } catch (StorageQuotaException e) {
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

    RestApiContentPermissionMode getLocksPermissions(RestApiVersion apiVersion, ProjectType projectPayload ,
                                 RestApiContentPermissionMode defaultValue) {
        // The payload value is honoured only from version 2.1. For a null value or an older
        // version, the caller's default is returned and any value sent is ignored.
        if ((projectPayload.getContentPermissions() != null) && apiVersion.isEqualToOrAfter(RestApiVersion.V2_1)) {
            String permissionModeString = projectPayload.getContentPermissions();
            RestApiContentPermissionMode permissionMode = RestApiContentPermissionMode.fromString(permissionModeString);
            // An unrecognised mode string is rejected rather than falling back to the default.
            if (permissionMode == null) {
                    throw new BadRequestRestException("The contentPermissions value is invalid.",
                            RestApiErrorResponseCode.INVALID_PARAMETER_VALUE, "errors.bad_request.detail.invalid_content_permission_mode",
                            permissionModeString);

            }
            boolean isLockedWoNested = permissionMode == RestApiContentPermissionMode.LOCKED_TO_PROJECT_WITHOUT_NESTED;
            // LockedToProjectWoNested needs both version 3.8 or later and the LockingSubProjects
            // flag. The version is checked first, so an older client gets the version message even
            // when the flag is off.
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
            return permissionMode;
        }
        return defaultValue;
    }

    @Override
    public TsResponse publishSamplesOrThrow(IAuthenticatedUser authUser, RestApiVersion apiVersion, String projectLuid) throws Exception {
        IProject project = m_restApiHelper.getProject(authUser, projectLuid);
        int projectId = project.getId();

        m_logger.debug("publishing samples to project `" + projectId + "` (" + projectLuid + ")");

        TsResponse result;
        Exception errorCause = null;
        try {
            // Publishing is forced with "true". A null result therefore means the ImprovedSamples
            // feature is off or the version is before 2.5, and those cases are reported the same
            // way as a thrown exception.
            result = publishSamplesIfNeeded(authUser, apiVersion, projectId, "true");
        } 
        catch (Exception e) {
            result = null;
            m_logger.error(e.getMessage(), e.getCause());
            errorCause = e;
        }

        // Both a null result and a caught exception end here as one generic publishing bad
        // request. The exception, if any, is kept as the cause.
        if (result == null) {
            throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_PUBLISHING_ERROR, "errors.publishing.generic_error_samples",
                    errorCause);
        }

        return result;
    }

    /**
     * Returns null whenever nothing is published: the feature is off, the version is before 2.5,
     * or the parameter is false. Otherwise it returns a project response for the project returned
     * by publishSamples.
     */
    public TsResponse publishSamplesIfNeeded(IAuthenticatedUser authUser, RestApiVersion apiVersion, int projectId, String publishSamplesParameter) throws Exception {
        if (!m_app.getBool("features.ImprovedSamples")) {
            return null;
        }

        if (apiVersion.isBefore(RestApiVersion.V2_5)) {
            return null;
        }

        // A parameter that does not read as true leaves the default of false, so samples are not
        // published.
        boolean shouldPublishSamples = m_publishingHelper.getBooleanParameter("publishSamples", publishSamplesParameter, false);

        if (shouldPublishSamples) {
            IProject project = m_samplesService.publishSamples(authUser, projectId);
            return ViewModelObjectFactory.createProjectResponse(apiVersion, project, authUser.getUser(), null);
        }

        return null;
    }

    /**
     * Decides whether the payload asks for a real move. Only an empty string means "top level". A
     * null parentProjectId never reaches the move, and any other value moves only when it differs
     * from the current parent's luid.
     */
    private boolean shouldMoveProject(final IAuthenticatedUser user, final ProjectType payload, final IProject existingProject) {
        // The current parent is looked up as the site's service process user rather than as the
        // caller.
        final IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
        final IProject parentProject = m_projectService.getParentProjectForContentItem(serviceProcessUser, existingProject);
        // A null parent means the project is already at the top level, so its parent luid is taken
        // as null.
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
                // StringUtils.equals is null-safe. A top-level project (existing luid null) given
                // a non-empty id always counts as a move. A whitespace-only id also lands here and
                // counts as a move.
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

            // User lookup failures go through CheckedExceptionHandler rather than being caught
            // here.
            thumbnailsUser = CheckedExceptionHandler.wrapUserVisibilityException(
                    () -> m_userService.getUserForLuid(authUser, workbookPayload.getThumbnailsUserId(), siteId));

        }
        return thumbnailsUser;
    }

    @Override
    public TsResponse scheduleExtractConsistencyCheck(IAuthenticatedUser authUser){
        // Only system admins may queue this job. Everyone else gets forbidden before anything is
        // enqueued.
        if(!authUser.isSystemAdmin()){
            throw new ForbiddenRestException("only server admin may run extract consistency monitoring job",
                    RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED, "errors.forbidden.detail.extract_consitency_check");
        }
        // The job is enqueued with an empty argument list and its own job name. The response body
        // is empty.
        m_backgroundJobService.enqueue(
                BackgroundJobType.ExtractConsistencyMonitoring,
                BackgroundJobType.ExtractConsistencyMonitoring.getJobName(), new ArrayList<>());
        return new TsResponse();
    }

    @Override
    public void deleteExtractForDatasource(RestApiVersion apiVersion, IAuthenticatedUser authUser, String datasourceLuid) {
        // Same gate as workbook extract removal: the ExtractMoveToTheWeb flag plus version 3.6 or
        // later, else forbidden.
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
            throw new ForbiddenRestException(RestApiErrorResponseCode.DELETE_EXTRACT_FORBIDDEN,
                    "errors.forbidden.detail.datasource.delete_extracts", new FeatureNotEnabledException(
                    CommonErrorCode.FEATURE_NOT_ENABLED, "Remove extract for Datasource"), authUser.getName(), datasourceLuid);
        }
    }

    @Override
    public void deleteExtractsForWorkbook(RestApiVersion apiVersion, IAuthenticatedUser authUser, String workbookLuid,
            List<String> datasourceLuids) {
        // Removing extracts needs both the ExtractMoveToTheWeb flag and version 3.6 or later.
        // Otherwise the request is refused as forbidden with a FeatureNotEnabledException cause.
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
            // A null or empty list means every extract in the workbook. In that case datasources
            // stays null and includeAll tells the dispatcher to ignore it.
            final boolean includeAll = CollectionUtils.isEmpty(datasourceLuids);
            if (!includeAll) {
                datasources = new ArrayList<>(datasourceLuids.size());
                // All luids are resolved before anything is removed, so the first unresolvable
                // luid aborts the request with no extracts removed here.
                for (String datasourceLuid : datasourceLuids) {
                    try {
                        IDatasource datasource = m_datasourceService.getDatasourceByLuid(authUser, datasourceLuid);
                        datasources.add(datasource);

                    } catch (UserCannotSeeException | PermissionDeniedException e) {
                        // The forbidden case reports the whole requested list. Not-found reports
                        // only the failing luid, and the generic case reports the workbook luid.
                        throw new ForbiddenRestException(RestApiErrorResponseCode.DELETE_EXTRACT_FORBIDDEN,
                                "errors.forbidden.detail.workbook.embedded.ds_delete_extract", e,
                                authUser.getName(), datasourceLuids);
                    } catch (NotFoundException e) {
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

    @Override
    public TsResponse getPersonalSpace(RestApiVersion apiVersion, IAuthenticatedUser authUser) {
        if(!isPersonalSpaceEnabledWithRestApiVersion(authUser, apiVersion)) {
            throw new BadRequestRestException("Personal Space feature is disabled",
                    RestApiErrorResponseCode.PERSONAL_SPACE_FEATURE_DISABLED,
                    "errors.bad_request.detail.personal_space_feature_disabled");
        }
        final ISite site = m_siteService.getSite(authUser);
        final String userLuid = authUser.getUser().getLuid();
        final IActor actor = ProtobufActor.newBuilder()
                .setSiteLuid(site.getLuid())
                .setUserLuid(userLuid)
                .build();
        boolean isPersonalSpaceEnabledOnSite = m_siteSettingsService.isPersonalSpaceEnabled(authUser);
        // UUID.fromString throws IllegalArgumentException if the user luid is not in UUID form.
        final IContainer personalSpace = m_personalSpaceService.getPersonalSpaceByOwnerLuid(
                actor, UUID.fromString(userLuid), isPersonalSpaceEnabledOnSite);
        
            // A missing personal space is reported as a bad request, not as not-found.
            if (personalSpace == null) {
                throw new BadRequestRestException("No Personal Space found for the target user",
                        RestApiErrorResponseCode.PERSONAL_SPACE_NOT_FOUND,
                        "errors.bad_request.detail.personal_space_not_found");
            }

        boolean userHasPersonalSpaceWriteCapability = m_authorizationService
                .userHasCapabilityForContent(
                        authUser, AuthorizableType.PERSONALSPACE, personalSpace.getId(),
                        Cap.write_personal_space);

        // The space is reported read-only when the site setting is off or the user lacks
        // write_personal_space. For example, a site setting on with the capability present gives
        // false, and either one missing gives true.
        return ViewModelObjectFactory.createPersonalSpaceResponse(personalSpace.getLuid().toString(),
                personalSpace.getOwnerLuid().toString(), !isPersonalSpaceEnabledOnSite || !userHasPersonalSpaceWriteCapability);
    }

    private boolean isLockingSPFeatureEnabled() {
        return FeatureFlags.isFeatureFlagSet(m_app, "LockingSubProjects");
    }

    private QueryViewParams parseIncludeUsageStatisticsParam(final Boolean includeUsageStatistics) {
        // BooleanUtils.isTrue treats null as false, so an absent parameter excludes usage
        // statistics.
        if (BooleanUtils.isTrue(includeUsageStatistics)) {
            return QueryViewParams.INCLUDE_USAGE_STATISTICS;
        } else {
            return QueryViewParams.EXCLUDE_USAGE_STATISTICS;
        }
    }

}
