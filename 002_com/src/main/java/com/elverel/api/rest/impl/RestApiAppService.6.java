package com.elverel.api.rest.impl;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.vallalor.core.config.IAppConfig;
import com.elverel.api.rest.IRestApiAppService;
import com.elverel.api.rest.content.CoreContentTypes;
import com.elverel.api.rest.content.RestApiContentAppService;
import com.elverel.api.rest.exceptions.BadRequestRestException;
import com.elverel.api.rest.exceptions.ForbiddenRestException;
import com.elverel.api.rest.exceptions.ResourceConflictRestException;
import com.elverel.api.rest.exceptions.ResourceNotFoundRestException;
import com.elverel.api.rest.exceptions.RestException;
import com.elverel.api.rest.materializedviews.RestApiDataAccelerationAppService;
import com.elverel.api.rest.util.RestApiErrorResponseCode;
import com.elverel.api.rest.util.RestApiHelper;
import com.elverel.api.rest.util.RestApiUtils;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.ConnectionType;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.api.rest.viewmodels.WorkbookType;
import com.elverel.api.shared.utils.UtilMethods;
import com.elverel.domain.asyncjobs.IJobProgressHandler;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.containerservice.IContainer;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.ContentParams;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.dataconnections.IDataConnection;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.extracts.exceptions.ExtractEncryptionApiException;
import com.elverel.domain.content.projects.ILocationService;
import com.elverel.domain.content.util.IUrlBuilder;
import com.elverel.domain.content.workbooks.IWorkbook;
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
import com.elverel.domain.exceptions.ToggleDisplayTabsForbiddenException;
import com.elverel.domain.exceptions.UserCannotSeeException;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.materializedviews.exceptions.MaterializedViewException;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * REST operations for updating and refreshing workbooks and their connections. Domain exceptions
 * are translated into REST error responses.
 */
@Component
public class RestApiAppService implements IRestApiAppService {

    private final IDataConnectionService m_dataConnectionService;
    private final RestApiHelper m_restApiHelper;
    private final IWorkbookService m_workbookService;

    private final IAppConfig m_app;
    private final ISiteService m_siteService;
    private final IFeatureActivationService m_featureActivationService;
    private final IUrlBuilder m_urlBuilder;
    private final ILocationService m_locationService;
    private final RestApiDataAccelerationAppService m_restApiDataAccelerationAppService;
    private final ISchedulingService m_schedulingService;

    private final RestApiContentAppService m_restApiContentService;

    @Override
    public TsResponse updateWorkbook(RestApiVersion version, IAuthenticatedUser authUser, String workbookLuid,
            WorkbookType workbookPayload) {
        // A missing payload is rejected before any lookup happens.
        if (workbookPayload == null) {
            throw new BadRequestRestException("The workbook element is missing.");
        }
        IWorkbook workbook;
        IUser newOwner;
        try {
            workbook = m_restApiHelper.getWorkbook(authUser, workbookLuid);
            // Workbook lookup and owner resolution are checked for visibility and permission
            // before anything is changed.
            newOwner = getNewOwnerForContent(authUser, workbookPayload.getOwner(), workbook.getOwnerId());
        } catch (UserCannotSeeException | PermissionDeniedException e) {
            throw new ForbiddenRestException(
                    RestApiErrorResponseCode.UPDATE_WORKBOOK_FORBIDDEN, 
                    "errors.forbidden.detail.workbook.update", 
                    e, 
                    authUser.getName(), 
                    workbookLuid);
        }
        if (version.isEqualToOrAfter(RestApiVersion.V3_5)){
            //Mark the workbook as seen in recently viewed
            if (workbookPayload.isRecentlyViewed() == Boolean.TRUE){
                m_restApiContentService.markRecentlyViewed(authUser, workbookLuid, ContentType.WORKBOOK);
            }
        }

        boolean displayTabs = workbook.getDisplayTabs();
        if (!StringUtils.isBlank(workbookPayload.getShowTabs())) {
            Boolean showTabs = RestApiUtils.parseBooleanParameter(workbookPayload.getShowTabs());
            // If parsing yields null, the workbook's current tab setting is kept.
            displayTabs = BooleanUtils.toBooleanDefaultIfNull(showTabs, displayTabs);
        }
        // Null means "leave encryption unchanged". Requests below V3_3 always pass null, so they
        // can never change encryption.
        Boolean encryptExtracts = null;

        if(version.isEqualToOrAfter(RestApiVersion.V3_3)) {
            // Only null or empty skips parsing here. A whitespace-only value still goes to the
            // parser, unlike the blank check used for show tabs.
            if (!Strings.isNullOrEmpty(workbookPayload.getEncryptExtracts())) {
                encryptExtracts = RestApiUtils.parseBooleanParameter(workbookPayload.getEncryptExtracts());
            }
        }
        // Recently viewed is marked before this call, so that mark stays even if the update below
        // fails.
        return updateWorkbook(version, authUser, workbookPayload, workbook, newOwner, displayTabs, encryptExtracts);
    }

    /**
     * Runs the update and builds the response. Each domain failure is mapped to a specific REST
     * error code.
     */
    private TsResponse updateWorkbook(
            RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            WorkbookType workbookPayload,
            IWorkbook originalWorkbook,
            IUser newOwner,
            boolean displayTabs,
            Boolean encryptExtracts) {
        // The name falls back to the current one, so error messages below always have a name to
        // report.
        String newName = workbookPayload.getName() == null ? originalWorkbook.getName() : workbookPayload.getName();
        IUser thumbnailsUser = getThumbnailsUserFromRequest(authUser, authUser.getSiteId(), workbookPayload, apiVersion);
        Integer thumbnailsUserId = thumbnailsUser != null ? Integer.valueOf(thumbnailsUser.getId()) : null;
        try {
            IWorkbook updatedWorkbook = updateWorkbookTransactional(apiVersion, authUser, workbookPayload, originalWorkbook, newOwner.getId(), displayTabs,
                    thumbnailsUserId, encryptExtracts);
            ISite site = m_siteService.getSite(authUser);
            String webpageUrl = m_urlBuilder.createAbsoluteWorkbookUrl(site, updatedWorkbook);
            ImmutablePair accelerationStatus = m_restApiDataAccelerationAppService.getDataAccelerationStatus(authUser, updatedWorkbook.getId());
            IContainer location = m_locationService.getContainerForContent(authUser, new ContentParams(originalWorkbook.getId(), ContentType.WORKBOOK));

            // The default view is resolved by the workbook id, which the update does not change.
            String defaultViewLUID = UtilMethods.getLuidForDefaultView(m_workbookService, authUser, originalWorkbook.getId());
            // The PersonalSpace flag is evaluated for the caller's site only.
            boolean isPersonalSpaceFFEnabled = m_featureActivationService.isFeatureActive("PersonalSpace", authUser.getSiteId());
            return CoreContentTypes.createWorkbookResponse(apiVersion, newOwner, updatedWorkbook, location, null, null, webpageUrl, thumbnailsUser,
                                                           m_app, accelerationStatus, defaultViewLUID, isPersonalSpaceFFEnabled);
        } catch (ExtractEncryptionApiException e) {
            throw RestApiUtils.convertExtractEncryptionRequestException(e, authUser.getName(), originalWorkbook.getLuid(),true);
        } catch (FeatureNotEnabledException | ChangeOwnerPermissionDeniedException | GuestCannotBeOwnerException e) {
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
                    workbookPayload.getProject().getId());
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
                    workbookPayload.getProject().getId(), 
                    newName);
        } catch (ToggleDisplayTabsForbiddenException e) {
            throw new ForbiddenRestException(
                    RestApiErrorResponseCode.UPDATE_WORKBOOK_SHOW_TABS_FORBIDDEN, 
                    "errors.forbidden.detail.workbook.update_show_tabs", 
                    e, 
                    authUser.getName(), 
                    originalWorkbook.getLuid());
        } catch (PermissionDeniedException e) {
            throw new ForbiddenRestException(
                    RestApiErrorResponseCode.UPDATE_WORKBOOK_NAME_FORBIDDEN,
                    "errors.forbidden.detail.workbook.update_name", 
                    e, 
                    authUser.getName(), 
                    originalWorkbook.getLuid());
        } catch (InvalidParameterException e) {
            throw new BadRequestRestException(
                    RestApiErrorResponseCode.INVALID_WORKBOOK_NAME, 
                    "errors.bad_request.detail.invalid_workbook_name", 
                    e, 
                    newName);
        } catch (MaterializedViewException e) {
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
        // An absent project keeps the workbook in its current project.
        int targetProject = workbookPayload.getProject() == null ? originalWorkbook.getProjectId() : m_restApiHelper.getProjectId(authUser, workbookPayload.getProject());
        // Recomputed from the payload with the same rule as the caller, so both see the same name.
        String newName = workbookPayload.getName() == null ? originalWorkbook.getName() : workbookPayload.getName();
        IWorkbook wb = m_workbookService.updateWorkbookNameAndOwnerAndProject(authUser, originalWorkbook.getId(), targetProject, newName, newOwnerId, displayTabs);

        // An encryption request is honoured only when the workbook already has a non-null
        // encryption setting. Otherwise the requested value is ignored and nothing is saved.
        if (originalWorkbook.isEncryptExtracts() != null) {

            // When the request gives no value, the current setting is kept.
            Boolean encryptExtractsFinal = encryptExtracts != null ? encryptExtracts : originalWorkbook.isEncryptExtracts();

            // The save runs only when the requested value differs from the current one. A null
            // request leaves the setting as it is.
            if (RestApiUtils.isValueChanged(originalWorkbook.isEncryptExtracts(), encryptExtracts)) {
                // This feature is checked without a site id, unlike the per-site check for
                // PersonalSpace.
                final boolean enableFips = m_featureActivationService.isFeatureActive("EnterpriseSecurity");
                final boolean ignoreIfNoUpdate = true;
                m_workbookService.saveWorkbookWithUpdateExtractEncrypt(authUser, wb, null, false, null, null,
                        null, true, encryptExtractsFinal, enableFips, ignoreIfNoUpdate);
            }
        }

        // Thumbnails user is written only from V2_7 on. It is written whenever it applies,
        // including with null when the request names no thumbnails user.
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V2_7)) {
            m_workbookService.setThumbnailsUserId(authUser, originalWorkbook.getId(), thumbnailsUserId);
        }
        return wb;
    }

    @Override
    public TsResponse refreshWorkbook(RestApiVersion apiVersion, IAuthenticatedUser authUser, String workbookLuid) {
        
        // Run-now availability is checked before the workbook is looked up. A disabled site fails
        // even for workbooks the user cannot see.
        m_restApiHelper.checkRunNowEnabled(authUser);

        try {
            IWorkbook workbook = m_restApiHelper.getWorkbook(authUser, workbookLuid);

            // The manage-extract permission is checked before the extract-operation check, so a
            // user without permission gets 403 rather than 400.
            if (!m_workbookService.canPerformAction(authUser, Lists.newArrayList(ContentAction.MANAGE_EXTRACT), workbook.getId())) {
                throw new ForbiddenRestException(
                        "The user does not have a permission to manage extracts",
                        RestApiErrorResponseCode.REFRESH_WORKBOOK_FORBIDDEN, 
                        "errors.forbidden.detail.workbook.refresh", 
                        authUser.getName(), 
                        workbookLuid);
            }
            final ITask.TaskType taskType = ITask.TaskType.RefreshExtractTask;
            if (!m_workbookService.isExtractOperationAllowed(authUser, workbook.getId(), taskType)) {
                throw new BadRequestRestException(
                        "Extract operation for the workbook is not allowed.",
                        RestApiErrorResponseCode.EXTRACT_OPERATION_NOT_ALLOWED,
                        "errors.bad_request.detail.invalid_workbook_refresh",
                        workbookLuid);
            }

            IBackgroundJob job = m_schedulingService.runExtractTask(authUser, taskType, ITask.TargetType.Workbook, workbook.getId(), workbook.getName(), authUser.getSiteId());
            // A null job means an identical extract task is already queued, which is reported as a
            // conflict.
            if (job == null) {
                throw new ResourceConflictRestException(
                        "Job already queued",
                        RestApiErrorResponseCode.EXTRACT_OPERATION_ALREADY_QUEUED,
                        "errors.forbidden.detail.jobs.duplicate",
                        workbook.getName());
            }
            // The job is read back by id, and the response is built from that stored copy rather
            // than the object returned when it was queued.
            job = m_schedulingService.getBackgroundJobById(authUser, job.getId());
            return ViewModelObjectFactory.createRefreshExtractJobResponse(job, workbook);
        } catch (UserCannotSeeException ex) {
            throw new ForbiddenRestException(RestApiErrorResponseCode.REFRESH_WORKBOOK_FORBIDDEN, "errors.forbidden.detail.workbook.refresh",
                ex, authUser.getName(), workbookLuid);
        }

    }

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
            workbook = m_restApiHelper.getWorkbook(authUser, workbookLuid);
        } catch (UserCannotSeeException e) {
            throw new ForbiddenRestException(RestApiErrorResponseCode.UPDATE_WORKBOOK_CONNECTION_FORBIDDEN, "errors.forbidden.detail.workbook.update_connection_forbidden",
                e, authUser.getName(), workbookLuid, connectionLuid);
        }
        try {
            IDataConnection conn = m_workbookService.getDataConnectionForWorkbookByConnectionLuid(authUser, workbook.getId(), connectionLuid);
            IJobProgressHandler handler = RestApiUtils.getNullJobHandler();
            // When the payload omits embed password, it defaults to true.
            Boolean embedPassword = BooleanUtils.toBooleanDefaultIfNull(connectionPayload.isEmbedPassword(), Boolean.TRUE);
            // A missing port stays null instead of becoming the string "null".
            String dbServerPort = connectionPayload.getServerPort() == null ? null : connectionPayload.getServerPort().toString();
            boolean runNow = false;

            m_dataConnectionService.updateConnections(handler, authUser, Lists.newArrayList(conn.getId()), connectionPayload.getServerAddress(), 
                    dbServerPort, connectionPayload.getUserName(), embedPassword, connectionPayload.getPassword(), runNow, false, connectionPayload.isQueryTaggingEnabled());

            // The connection is read again after the update, so the response shows the stored
            // values.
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

}
