/*
 * Wraps the broadcast REST API client and turns its exceptions into broadcast service exceptions.
 * Every wrapped call handles a failure in the same order. First, a failure with no API error body
 * becomes a connectivity exception. Next, a publish that gets HTTP 409 becomes an overwrite
 * exception. Anything else is mapped by HTTP status to an internal exception. Logout is passed
 * straight through, so nothing from it is translated.
 */
package com.elverel.domain.broadcast;

import com.elverel.domain.broadcast.exceptions.BroadcastServiceConnectivityException;
import com.elverel.domain.broadcast.exceptions.BroadcastServiceException;
import com.elverel.domain.broadcast.exceptions.UnspecifiedOverwriteException;
import com.elverel.domain.broadcast.restapi.BroadcastRestApiClient;
import com.elverel.domain.broadcast.restapi.BroadcastRestApiException;
import com.elverel.api.rest.viewmodels.ProjectListType;
import com.elverel.api.rest.viewmodels.TableauCredentialsType;
import com.elverel.api.rest.viewmodels.WorkbookType;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.File;

class RestApiClientExceptionHandler {
    private final BroadcastRestApiClient m_restApiClient;

    RestApiClientExceptionHandler(BroadcastRestApiClient restApiClient) {
        m_restApiClient = restApiClient;
    }

    public WorkbookType invokePublishWorkbook(
        final TableauCredentialsType credential,
        final String siteId,
        final String projectId,
        final String newWorkbookName,
        final File workbookFile,
        final boolean chunkedPublish,
        final boolean overwriteIfExists) {

        try {
            return m_restApiClient.invokePublishWorkbook(
                credential,
                siteId,
                projectId,
                newWorkbookName,
                workbookFile,
                chunkedPublish,
                overwriteIfExists);
        } catch (BroadcastRestApiException e) {
            // This must run before any use of the API error: it throws when that error is null,
            // and the status checks below read from it.
            handleConnectivityError(e);

            BroadcastRestApiException.BroadcastRestApiError apiError = e.getApiError();
            // HTTP 409 means a workbook with this name already exists and overwrite was not asked
            // for, so the caller gets a distinct exception it can act on.
            if (apiError.getHttpStatusCode() == 409) {
                throw new UnspecifiedOverwriteException(
                    "View already broadcasting. Internal error code: "
                        + apiError.getCode());
            }
            // The mapper returns the exception rather than throwing it, so it is thrown here. That
            // also lets the compiler see that this path never returns normally.
            throw mapGenericApiError(e);
        }
    }

    /**
     * A missing API error means the service gave no structured error body. The HTTP status is
     * still put in the message, and the error source is System with an UNKNOWN status code.
     */
    private void handleConnectivityError(BroadcastRestApiException e) {
        if (e.getApiError() == null) {
            throw new BroadcastServiceConnectivityException(
                "Error connecting to Broadcast service. Status code: "
                    + e.getHttpStatus(),
                new ServerStatusInfo(
                    new TableauErrorCode(-954981706),
                    TableauErrorSource.System,
                    TableauStatusCode.UNKNOWN),
                e);
        }
    }

    public TableauCredentialsType login(final String username, final String password) {
        try {
            return m_restApiClient.login(username, password);
        } catch (BroadcastRestApiException e) {
            handleConnectivityError(e);
            throw mapGenericApiError(e);
        }
    }

    /**
     * There is no try block here, so any exception from the client's logout reaches the caller
     * unchanged.
     */
    public boolean logout(final TableauCredentialsType credential) {
        return m_restApiClient.logout(credential);
    }

    public ProjectListType invokeQueryProjects(final TableauCredentialsType credential, final String siteId) {
        try {
            return m_restApiClient.invokeQueryProjects(credential, siteId);
        } catch (BroadcastRestApiException e) {
            handleConnectivityError(e);
            throw mapGenericApiError(e);
        }
    }

    /**
     * The caller must have already run the connectivity check, because the API error is read
     * without a null check. 401 and 403 map to an authentication error, 404 to an unknown object,
     * and any other status, such as 500, to a generic communication error. Each message includes
     * the service's own error code.
     */
    private BroadcastServiceException mapGenericApiError(BroadcastRestApiException e) {
        BroadcastRestApiException.BroadcastRestApiError apiError = e.getApiError();
        if (apiError.getHttpStatusCode() == 401 ||
            apiError.getHttpStatusCode() == 403){
            return BroadcastServiceException.newInternalException(
                "Error authenticating to Broadcast account. Internal error code: "
                    + apiError.getCode(),
                -1891686014,
                e);
        } else if (apiError.getHttpStatusCode() == 404) {
            return BroadcastServiceException.newInternalException(
                "Error trying to operating on an unknown object. Internal error code: "
                    + apiError.getCode(),
                571546466,
                e);
        } else {
            return BroadcastServiceException.newInternalException(
                "Error communicating with the Broadcast service. Internal error code: "
                    + apiError.getCode(),
                -1516610392,
                e);
        }
    }
}
