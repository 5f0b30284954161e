package com.elverel.api.rest.hyper;

import com.vallalor.core.config.IAppConfig;
import com.elverel.api.rest.exceptions.BadRequestRestException;
import com.elverel.api.rest.exceptions.ForbiddenRestException;
import com.elverel.api.rest.exceptions.PayloadTooLargeRestException;
import com.elverel.api.rest.exceptions.ResourceNotFoundRestException;
import com.elverel.api.rest.hyper.util.DataUpdateActionTypeConverter;
import com.elverel.api.rest.hyper.util.HyperDataUpdateActionValidator;
import com.elverel.api.rest.impl.ViewModelObjectFactory;
import com.elverel.api.rest.util.RestApiErrorResponseCode;
import com.elverel.api.rest.viewmodels.DataUpdateActionType;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.core.FeatureFlags;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.dataconnections.IDataConnection;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.exceptions.AlreadyExistsException;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.exceptions.FileTooLargeException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.extracts.dataupdate.HyperDataUpdateJobParams;
import com.elverel.domain.extracts.dataupdate.IHyperDataUpdateService;
import com.elverel.domain.extracts.dataupdate.util.HyperDataUpdateAction;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Contains hyper app service.
 */
@Component
public class RestApiHyperAppService
{
    private final IAppConfig m_appConfig;
    private final IDatasourceService m_datasourceService;
    private final IHyperDataUpdateService m_hyperDataUpdateService;

    /**
     * Config key whose value is in megabytes. It is converted to bytes in init().
     */
    private static final String MAX_CHANGE_SIZE = "api.server.update_uploaded_file.max_size_in_mb";

    // Maximum allowed size for data update (set in MB in the config but parsed out in bytes)
    private long m_fileSizeLimit;

    /**
     * Constructor for hyper app service.
     *
     * @param appConfig                  The application config settings for this process.
     * @param datasourceService          The datasource service instance.
     * @param hyperDataUpdateService     The hyper data update service instance.
     */
    @Autowired
    public RestApiHyperAppService(IAppConfig appConfig,
                                  IDatasourceService datasourceService,
                                  IHyperDataUpdateService hyperDataUpdateService)
    {
        m_appConfig = appConfig;
        m_datasourceService = datasourceService;
        m_hyperDataUpdateService = hyperDataUpdateService;
    }

    /**
     * initialize the component
     */
    @PostConstruct
    public void init()
    {
        // Computed once after injection. Until init() runs, the limit is 0. For example, 500 MB
        // gives 500 * 1024 * 1024 = 524,288,000 bytes.
        m_fileSizeLimit = m_appConfig.getLong(MAX_CHANGE_SIZE) * 1024 * 1024;
    }

    /**
     * Updates the datasource with the content represented by the given upload session ID.
     *
     * @param   authUser                        The current user.
     * @param   tsRequest                       A container for the actions to take upon the data on the hyper source.
     * @param   uploadSessionId                 The ID of the upload that contains the claimed change's content.
     * @param   datasourceLuid                  The id of the datasource to update.
     * @param   connectionLuid                  The id of the connection to update.
     * @param   requestId                       The uniquely identifying string of characters that indicates to the server the request is
     *                                          idempotent and therefore should not have duplicates performed on its behalf.
     *
     * @return  The job object representing the data update background job doing the work.
     */
    public TsResponse updateHyperDataDatasource(
        IAuthenticatedUser authUser,
        TsRequest tsRequest,
        String uploadSessionId,
        String datasourceLuid,
        String connectionLuid,
        String requestId)
    {
        // The feature flag is checked first, so a disabled API rejects a request before any other
        // validation or lookup.
        if (!FeatureFlags.isFeatureFlagSet(m_appConfig, "Hyper_PushUpdateAPI"))
        {
            throw new FeatureNotEnabledException("Hyper Data Update API feature is disabled");
        }

        // The request id is mandatory and is checked before any datasource lookup. It is handed to
        // the job queue with the upload session.
        if (requestId == null)
        {
            throw new BadRequestRestException(RestApiErrorResponseCode.BAD_REQUEST,
                    "errors.bad_request.detail.hyper_data_update.request_id_missing", null);
        }

        IDatasource datasource;
        try
        {
            // A not-found datasource is reported as a REST not-found error naming the requested
            // LUID.
            datasource = m_datasourceService.getDatasourceByLuid(authUser, datasourceLuid);
        }
        catch (NotFoundException e)
        {
            throw new ResourceNotFoundRestException(RestApiErrorResponseCode.DATASOURCE_NOT_FOUND,
                    "errors.resource_not_found.detail.datasource", e, datasourceLuid);
        }

        // The connection is resolved before the job params are built, because the params carry the
        // connection's LUID.
        IDataConnection dataConnection = getDataConnection(authUser, datasource.getId(), datasourceLuid, connectionLuid);

        // Actions are converted and validated here, so invalid actions never reach the job queue.
        HyperDataUpdateJobParams params = buildDataUpdateJobParams(tsRequest.getActions(),
            authUser.getUserId(), dataConnection.getLuid());

        IBackgroundJob job = queueDataUpdateJob(authUser, datasource.getId(), datasourceLuid, params, uploadSessionId, requestId);

        return ViewModelObjectFactory.createDataUpdateJobReponse(job, datasource, dataConnection.getLuid());
    }

    /**
     * Maps job-queue failures to REST errors. A job that already exists becomes a bad request,
     * denied permission becomes forbidden, and an oversized upload becomes payload-too-large with
     * the readable limit.
     */
    private IBackgroundJob queueDataUpdateJob(IAuthenticatedUser authUser, int datasourceId, String datasourceLuid,
                                              HyperDataUpdateJobParams params, String uploadSessionId, String requestId)
    {
        try
        {
            IBackgroundJob job = m_hyperDataUpdateService.queueDataUpdateJob(authUser, datasourceId,
                ContentType.DATASOURCE, params, uploadSessionId, requestId);
            return job;
        }
        catch (AlreadyExistsException e)
        {
            throw new BadRequestRestException(RestApiErrorResponseCode.DATA_UPDATE_JOB_ALREADY_QUEUED,
                    "errors.forbidden.detail.hyper_data_update.already_exists", e, datasourceLuid);
        }
        catch (PermissionDeniedException e)
        {
            throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                "errors.forbidden.detail.hyper_data_update.insufficient_permissions",
                e,
                authUser.getName(), datasourceLuid);
        }
        catch (FileTooLargeException e)
        {
            throw new PayloadTooLargeRestException(RestApiErrorResponseCode.PAYLOAD_TOO_LARGE,
                "errors.payload_too_large.detail.general", e, getFileSizeLimitAsString());
        }
    }

    private String getFileSizeLimitAsString()
    {
        // Example: 524,288,000 bytes is under 1 GiB and formats as "500.0 MB". 2,147,483,648 bytes
        // formats as "2.0 GB".
        long megabyteThreshold = 1024 * 1024;
        long gigabyteThreshold = megabyteThreshold * 1024;
        String byteType = "";
        double magnitudeAdjustedLimit = 0;

        if (m_fileSizeLimit < gigabyteThreshold)
        {
            byteType = "MB";
            magnitudeAdjustedLimit = (double)m_fileSizeLimit / megabyteThreshold;
        }
        else
        {
            byteType = "GB";
            magnitudeAdjustedLimit = (double)m_fileSizeLimit / gigabyteThreshold;
        }

        return String.format("%.1f %s", magnitudeAdjustedLimit, byteType);
    }

    // Converts the TS API-specific data update actions into the hyper-generic data update actions and
    // bundles them with the user id and connection luid.
    private HyperDataUpdateJobParams buildDataUpdateJobParams(List<DataUpdateActionType> updateActions,
                                                              int userId,
                                                              String connectionLuid)
    {
        // Converted actions keep the order of the request's actions.
        List<HyperDataUpdateAction> actions = new ArrayList<HyperDataUpdateAction>(updateActions.size());
        updateActions.forEach(action -> actions.add(DataUpdateActionTypeConverter.from(action)));

        // Validate the converted actions.
        HyperDataUpdateActionValidator.validate(actions);

        return new HyperDataUpdateJobParams(connectionLuid, userId, actions);
    }

    private IDataConnection getDataConnection(IAuthenticatedUser authUser,
                                              int datasourceId,
                                              String datasourceLuid,
                                              String connectionLuid)
    {
        IDataConnection dataConnection;

        // With no connection LUID, the datasource may have only one connection. More than one is
        // rejected, and the first entry is used.
        try
        {
            if (connectionLuid == null)
            {
                List<IDataConnection> dataConnectionList = m_datasourceService.getDataConnectionsForDatasource(authUser, datasourceId);
                if (dataConnectionList.size() > 1)
                {
                    throw new BadRequestRestException(RestApiErrorResponseCode.UPDATE_DATASOURCE_MULTIPLE_CONNECTIONS_FORBIDDEN,
                            "errors.forbidden.detail.unsupported_dataConnection_operation", null, datasourceLuid);
                }
                dataConnection = dataConnectionList.get(0);
            }
            else
            {
                dataConnection =
                        m_datasourceService.getDataConnectionForDatasource(authUser, datasourceId, connectionLuid);
            }
        }
        catch (NotFoundException e)
        {
            // A datasource without connections is answered as its connection not found.
            throw new ResourceNotFoundRestException(RestApiErrorResponseCode.DATA_CONNECTION_NOT_FOUND,
                    "errors.resource_not_found.detail.datasource.dataconnection", e, connectionLuid, datasourceLuid);
        }

        // This check applies to both ways of resolving the connection. A missing connection is
        // therefore reported as not found before a non-hyper one is reported as forbidden. The
        // comparison is exact and case-sensitive.
        if (!dataConnection.getDBClass().equals("hyper")) // Only hyper connections are supported
        {
            throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_NOT_SUPPORTED,
                "errors.forbidden.detail.invalid_data_update_db_class",
                null,
                dataConnection.getDBClass());
        }
        return dataConnection;
    }
}
