/*
 * Computes the views of a workbook to be published by delegating to
 * WorkbookSessionRenderingService. It also turns data-source and native errors into publishing
 * exceptions. The context-based entry point takes the file path, keychain, session,
 * connection-check flag and extract locator from the publish context. It drops views the input
 * asks to hide, rejects an empty result and marks each remaining view as published. The other
 * entry point takes those values directly and returns the service's list unfiltered.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.content.connections.ConnectionHandler;
import com.elverel.domain.content.publishing.PublishViewParams;
import com.elverel.domain.content.util.TableauExceptionUtils;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.exception.PublishingConnectionCheckException;
import com.elverel.domain.exception.PublishingException;
import com.elverel.domain.extracts.storage.ExtractLocator;
import com.elverel.domain.publishing.workbook.validation.ThumbnailCreationStrategy;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.workgroup.service.WorkbookSessionRenderingService;
import com.elverel.nativeapi.exceptions.DataSourceException;
import com.elverel.nativeapi.exceptions.TableauException;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Utility class used to generate the view params from a workbook file on disk.
 */
@Component
public class PublishWorkbookViewParamsComputer implements IViewParamsComputer {
    private final WorkbookSessionRenderingService m_workbookSessionRenderingService;
    private final ConnectionHandler m_connectionHandler;

    @Autowired
    public PublishWorkbookViewParamsComputer(
            WorkbookSessionRenderingService workbookSessionRenderingService,
            ConnectionHandler connectionHandler) {
        m_workbookSessionRenderingService = Objects.requireNonNull(workbookSessionRenderingService);
        m_connectionHandler = Objects.requireNonNull(connectionHandler);
    }

    @Override
    public List<PublishViewParams> computeViewParams(
            IAuthenticatedUser authenticatedUser, File workbookFile, IWorkbook workbook,
            final String keychain, final String sessionId, final boolean publishSynch) {
        try {
            // This path never skips the connection check and passes no extract locator, so the
            // last two arguments are false and null.
            return m_workbookSessionRenderingService.computeViewParams(
                    workbookFile.getAbsolutePath(), workbook, authenticatedUser.getUser(),
                    keychain, sessionId, publishSynch, false, null);
        } catch (DataSourceException ex) {
            // The handler builds the exception and this method throws it, so a DataSourceException
            // reaches callers as a connection exception.
            throw m_connectionHandler.createConnectionException(ex, null);
        }
    }

    private List<PublishViewParams> computeViewParamsImpl(
            IWorkbook workbook, IPublishWorkbookContext publishContext) {

        final boolean skipConnectionCheck = publishContext.getInput().getSkipConnectionCheck();
        // The keychain must already be set on the context, because getPublishingKeychain returns
        // null when unset. The fifth argument is false whenever the connection check is skipped;
        // otherwise it is true only for SYNCHRONOUS thumbnails. For example, skip=false with
        // SYNCHRONOUS gives true, and skip=true with SYNCHRONOUS gives false. The extracts
        // argument is null when there is no external files locator or it has no extracts.
        final List<PublishViewParams> viewParamsList = m_workbookSessionRenderingService.computeViewParams(
                publishContext.getInput().getTwbPath(), workbook, publishContext.getAuthenticatedUser().getUser(),
                publishContext.getPublishingKeychain().getComputeMetadataKeychain(),
                publishContext.getAuthenticatedUser().getSessionId(),
                skipConnectionCheck ? false : (
                        publishContext.getThumbnailCreationStrategy() == ThumbnailCreationStrategy.SYNCHRONOUS),
                skipConnectionCheck,
            publishContext.getInput().getExternalFilesLocator() != null ?
                publishContext.getInput().getExternalFilesLocator().getExtracts().orElse(null) : null
        );

        List<String> viewsToHide = publishContext.getInput().getViewsToHide();
        // Filters the returned list in place by exact view name, so the list must be mutable and
        // viewsToHide non-null. For example, views A, B and C with hide [B] leave A and C.
        viewParamsList.removeIf(viewParam -> viewsToHide.contains(viewParam.getName()));

        // Triggers when every view was hidden or none came back. It is reported as a client-side
        // INVALID_ARGUMENT error.
        if (viewParamsList.size() < 1) {
            throw new PublishingException("No sheet selected to be published.",
                    new ServerStatusInfo(new TableauErrorCode(-261228060),
                            TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
        }

        for (PublishViewParams viewParams : viewParamsList) {
            // Every view that survives the filter is marked as published.
            viewParams.setUnpublished(false);
        }

        return viewParamsList;
    }

    @Override
    public List<PublishViewParams> computeViewParams(IWorkbook workbook, IPublishWorkbookContext publishContext) {
        try {
            return computeViewParamsImpl(workbook, publishContext);
        } catch (DataSourceException e) {
            // Wraps the data-source failure with its caption as a one-element list, so callers can
            // tell which connection failed.
            throw new PublishingConnectionCheckException(e.getMessage(),
                    Collections.singletonList(e.getDataSourceCaption()),new ServerStatusInfo(
                    new TableauErrorCode(-332604691),
                    TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
        } catch (TableauException e) {
            // Other TableauException failures become native exceptions carrying their own error
            // code.
            throw TableauExceptionUtils.toNativeException(e,
                    new TableauErrorCode(418951032));
        }
    }
}
