package com.elverel.api.rest.impl;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.vallalor.core.config.IAppConfig;
import com.elverel.api.rest.IRestApiAppService;
import com.elverel.api.rest.exceptions.BadRequestRestException;
import com.elverel.api.rest.exceptions.ForbiddenRestException;
import com.elverel.api.rest.exceptions.ResourceConflictRestException;
import com.elverel.api.rest.exceptions.ResourceNotFoundRestException;
import com.elverel.api.rest.exceptions.RestException;
import com.elverel.api.rest.util.RestApiErrorResponseCode;
import com.elverel.api.rest.util.RestApiHelper;
import com.elverel.api.rest.util.RestApiUtils;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.ConnectionType;
import com.elverel.api.rest.viewmodels.DataSourceType;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.api.util.ClientAppUtils;
import com.elverel.core.FeatureFlags;
import com.elverel.domain.asyncjobs.IJobProgressHandler;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.dataconnections.IDataConnection;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.extracts.ExtractApiErrorCode;
import com.elverel.domain.content.extracts.exceptions.ExtractEncryptionApiException;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.util.IUrlBuilder;
import com.elverel.domain.exceptions.AlreadyExistsException;
import com.elverel.domain.exceptions.ChangeDatasourceOwnerDisabledException;
import com.elverel.domain.exceptions.ChangeOwnerPermissionDeniedException;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.exceptions.IErrorCode;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.MoveResourceNoProjectPermissionsException;
import com.elverel.domain.exceptions.MoveResourceNoResourcePermissionsException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.ResourceWithNameExistsException;
import com.elverel.domain.exceptions.UserCannotSeeException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.extracts.IVizportalExtractCreationService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.web.utils.SimpleParams;
import java.util.List;

import org.apache.commons.lang.BooleanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Spring component that carries out datasource REST calls and turns domain exceptions into REST
 * exceptions, each with an error code and a message key.
 */
@Component
public class RestApiAppService implements IRestApiAppService
{
    private final Logger m_logger = LoggerFactory.getLogger(RestApiAppService.class);

    /**
     * Used both for the feature flag check and when building the update response.
     */
    private final IAppConfig m_app;
    private final RestApiHelper m_restApiHelper;
    private final IUrlBuilder m_urlBuilder;

    private final IDataConnectionService m_dataConnectionService;
    private final IDatasourceService m_datasourceService;
    private final IProjectService m_projectService;
    private final ISchedulingService m_schedulingService;
    private final ISiteService m_siteService;
    private final IVizportalExtractCreationService m_extractCreationService;

    @Override
    public TsResponse updateDatasource(RestApiVersion restApiVersion, IAuthenticatedUser authUser, String datasourceLuid, DataSourceType datasourcePayload)
    {
        // A missing payload is rejected with 400 before any lookup, so no permission check runs
        // for it.
        if (datasourcePayload == null)
        {
            throw new BadRequestRestException("The datasource element is missing.");
        }

        IDatasource datasource;
        IUser newOwnerOrCurrent;
        try
        {
            datasource = m_restApiHelper.getDatasource(authUser, datasourceLuid);
            // The owner lookup shares this try with the datasource lookup. A visibility or
            // permission failure in either one is reported as an owner-update refusal, even when
            // only the datasource could not be read.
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
            // Null means no encryption change was requested. It stays null before V3.3 and when
            // the field is empty.
            Boolean encryptDatasourceExtracts = null;
            // The encryptExtracts field is only consumed from V3.3 on.
            if (restApiVersion.isEqualToOrAfter(RestApiVersion.V3_3) &&
                !Strings.isNullOrEmpty(datasourcePayload.getEncryptExtracts()))
            {
                // Null is passed as the fallback, so a value that does not parse also leaves the
                // setting unrequested.
                encryptDatasourceExtracts = SimpleParams.parseBoolean(datasourcePayload.getEncryptExtracts(), null);
            }
            // BooleanUtils.isTrue maps a missing isCertified to false, so leaving the field out
            // passes false rather than keeping the current value.
            IDatasource updatedDatasource = internalUpdateDatasource(authUser, datasourcePayload, datasource, newOwnerOrCurrent.getId(), BooleanUtils.isTrue(datasourcePayload.isIsCertified()), datasourcePayload.getCertificationNote(), encryptDatasourceExtracts, restApiVersion, datasourcePayload.getName());

            ISite site = m_siteService.getSite(authUser);
            String webpageUrl = null;
            // The web page URL is best effort. Any failure is only logged at debug level, and the
            // response is still returned with a null webpageUrl.
            try
            {
                Integer unifiedDataConnectionId = m_dataConnectionService.getUnifiedDataConnectionIdFromPublishedDatasourceId(updatedDatasource.getId());
                // A null id means there is no unified connection, and the URL stays null.
                if (unifiedDataConnectionId != null)
                {
                    webpageUrl = m_urlBuilder.createAbsoluteDatasourceUrl(site, unifiedDataConnectionId);
                }
            }
            catch (Exception e)
            {
                m_logger.debug("error getting Unified Data Connection ID for webpageurl: {}", e.getMessage());
            }

            IProject project = m_projectService.getParentProjectForContentItem(authUser, updatedDatasource);
            return ViewModelObjectFactory.createUpdateDatasourceResponse(restApiVersion, updatedDatasource, project, newOwnerOrCurrent, webpageUrl, m_app);
        }
        catch (ExtractEncryptionApiException e)
        {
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
            // The destination project id comes from the request payload. The name is the
            // datasource's name before the update.
            throw new ResourceConflictRestException(RestApiErrorResponseCode.DATASOURCE_ALREADY_EXISTS,
                                                    "errors.resource_conflict.detail.datasource_already_exists_in_destination", e,
                                                    datasourceLuid,
                                                    datasourcePayload.getProject().getId(),
                                                    datasource.getName());
        }
        catch (AlreadyExistsException e)
        {
            throw new ResourceConflictRestException(RestApiErrorResponseCode.DATASOURCE_ALREADY_EXISTS,
                                                    "errors.resource_conflict.detail.datasource_name_already_exists", e,
                                                    datasource.getName(),
                                                    datasourcePayload.getProject().getId());
        }
        catch (ChangeOwnerPermissionDeniedException e)
        {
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
            throw e;
        }
        catch (Exception e)
        {
            throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_UPDATE_DATASOURCE_ERROR,
                                              "errors.bad_request.detail.generic_update_datasource_error", e, datasourceLuid);
        }
    }

    @Override
    public TsResponse refreshDatasource(RestApiVersion apiVersion, IAuthenticatedUser authUser, String datasourceLuid)
    {
        // Runs before the datasource lookup, so a disabled run-now is reported before any
        // visibility or permission check.
        m_restApiHelper.checkRunNowEnabled(authUser);
        try
        {
            IDatasource datasource = m_restApiHelper.getDatasource(authUser, datasourceLuid);
            // Refreshing needs MANAGE_EXTRACT on this datasource. Read access alone is refused
            // with 403.
            if (!m_datasourceService.canPerformAction(authUser, Lists.newArrayList(ContentAction.MANAGE_EXTRACT), datasource.getId()))
            {
                throw new ForbiddenRestException("The user has no permission to refresh a datasource",
                                                 RestApiErrorResponseCode.REFRESH_DATASOURCE_FORBIDDEN,
                                                 "errors.forbidden.detail.datasource.refresh", authUser.getName(), datasourceLuid);
            }

            List<IDataConnection> connections = m_datasourceService.getDataConnectionsForDatasource(authUser, datasource.getId());
            ITask.TaskType taskType = ClientAppUtils.getExtractTaskType(false, datasource, connections);
            // The allowed check is made for the task type derived from the connections above, so
            // both must be computed first.
            if (!m_datasourceService.isExtractOperationAllowed(authUser, datasource.getId(), taskType))
            {
                throw new BadRequestRestException("Extract operation for the datasource is not allowed.",
                                                  RestApiErrorResponseCode.EXTRACT_OPERATION_NOT_ALLOWED,
                                                  "errors.bad_request.detail.invalid_datasource_refresh", datasourceLuid);
            }

            IBackgroundJob job = m_schedulingService.runExtractTask(authUser, taskType, ITask.TargetType.Datasource, datasource.getId(), datasource.getName(), authUser.getSiteId());
            // A null job is treated as an extract task already queued for this datasource and is
            // answered with 409.
            if (job == null)
            {
                throw new ResourceConflictRestException("Job already queued",
                                                        RestApiErrorResponseCode.EXTRACT_OPERATION_ALREADY_QUEUED,
                                                        "errors.forbidden.detail.jobs.duplicate", datasource.getName());
            }

            // The job is reloaded by id so the response is built from the scheduling service's
            // record rather than the object runExtractTask returned.
            job = m_schedulingService.getBackgroundJobById(authUser, job.getId());
            return ViewModelObjectFactory.createRefreshExtractJobResponse(job, datasource);
        }
        catch (UserCannotSeeException ex)
        {
            throw new ForbiddenRestException(RestApiErrorResponseCode.REFRESH_DATASOURCE_FORBIDDEN,
                                             "errors.forbidden.detail.datasource.refresh", ex, authUser.getName(), datasourceLuid);
        }
    }

    @Override
    public TsResponse updateDatasourceConnection(RestApiVersion apiVersion, IAuthenticatedUser authUser,
                                                 String datasourceLuid, String connectionLuid, ConnectionType connectionPayload)
    {
        // A missing payload is rejected with 400 before the datasource lookup.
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
            // With no connection luid, the datasource's only connection is used.
            if (connectionLuid == null)
            {
                List<IDataConnection> connections = m_datasourceService.getDataConnectionsForDatasource(authUser, datasource.getId());
                // More than one connection is ambiguous. The UnsupportedOperationException is
                // mapped below to the multiple-connections 403.
                if (connections.size() > 1)
                {
                    throw new UnsupportedOperationException();
                }
                // An empty connection list throws from get here, which falls through to the
                // generic 400 below.
                conn = connections.get(0);
                // The resolved luid is stored so the reload after the update, and the not-found
                // message, use the same connection.
                connectionLuid = conn.getLuid();
            }
            else
            {
                conn = m_datasourceService.getDataConnectionForDatasource(authUser, datasource.getId(), connectionLuid);
            }

            IJobProgressHandler nullJobProgressHandler = RestApiUtils.getNullJobHandler();

            // A missing embedPassword value defaults to true
            Boolean isEmbedded = BooleanUtils.toBooleanDefaultIfNull(connectionPayload.isEmbedPassword(), true);
            // The port is sent as text, and a missing port stays null.
            String serverPort = connectionPayload.getServerPort() == null ? null : connectionPayload.getServerPort().toString();

            try
            {
                // The connection's current remote query agent setting is passed back, so this
                // request never changes it.
                m_dataConnectionService.updateConnections(nullJobProgressHandler, authUser,
                        com.google.common.collect.Lists.newArrayList(conn.getId()),
                        connectionPayload.getServerAddress(), serverPort,
                        connectionPayload.getUserName(), isEmbedded, connectionPayload.getPassword(), false,
                        conn.isUsingRemoteQueryAgent(), connectionPayload.isQueryTaggingEnabled());
            }
            catch (InvalidParameterException e)
            {
                // An invalid parameter here is not treated as an error.
            }

            // Reload the connection so the response shows its updated state.
            conn = m_datasourceService.getDataConnectionForDatasource(authUser, datasource.getId(), connectionLuid);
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
            throw new ResourceNotFoundRestException(
                    RestApiErrorResponseCode.DATA_CONNECTION_NOT_FOUND,
                    "errors.resource_not_found.detail.datasource.dataconnection", e,
                    connectionLuid, datasourceLuid);
        }
        catch (UnsupportedOperationException e)
        {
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

    @Override
    public TsResponse createDatasourceExtract(RestApiVersion apiVersion, IAuthenticatedUser authUser, String datasourceLuid, Boolean encrypt)
    {
        try
        {
            IDatasource datasource = m_restApiHelper.getDatasource(authUser, datasourceLuid);
            ISite site = m_siteService.getSite(authUser, datasource.getSiteId());
            // Both the server feature flag and the site's web extraction setting are required. The
            // FeatureNotEnabledException is mapped below to 403.
            if (!FeatureFlags.isFeatureFlagSet(m_app, "ExtractMoveToTheWeb") || !site.isWebExtractionEnabled())
            {
                throw new FeatureNotEnabledException(CommonErrorCode.FEATURE_NOT_ENABLED, "createExtractForPublishedDatasource API is not enabled.");
            }
            // A datasource that already has a refreshable extract is refused with 400. The catch
            // for RestException passes this on unchanged.
            if (datasource.hasRefreshableExtract())
            {
                throw new BadRequestRestException("Cannot create extract on extracted datasource",
                                                  RestApiErrorResponseCode.CANNOT_CREATE_EXTRACT_ON_EXTRACT_DATASOURCE,
                                                  "errors.forbidden.detail.datasource.extract_creation_on_extract", datasourceLuid);
            }
            int datasourceId = datasource.getId();
            // The encrypt flag is passed as given, null included. The service's encryption error
            // codes are mapped to specific 400 responses below.
            IBackgroundJob job = m_extractCreationService.createExtractsForDatasource(authUser, datasourceId, encrypt);
            // Unlike refresh, which answers 409, a null job here is reported as 400 with the
            // duplicate-creation code.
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
            // Only ExtractApiErrorCode values get specific responses. Any other code, or an
            // extract code not listed in the switch, falls through to the generic 400.
            IErrorCode ec = e.getErrorCode();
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
            // Reached for an invalid parameter that none of the cases above matched.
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
}
