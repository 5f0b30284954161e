/*
 * Serves as a command interceptor that turns a JSON array of uploaded file IDs into a JSON array
 * of absolute file paths before the command runs. Each ID is resolved against the uploads owned by
 * the currently authenticated user. After the command succeeds, it deletes those same uploads. A
 * caller-supplied paths parameter is rejected outright. Commands with no or empty file IDs pass
 * through both steps unchanged.
 */
package com.elverel.model.vizql.service.command;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerCommand;
import com.elverel.domain.fileupload.IFileUpload;
import com.elverel.domain.fileupload.IFileUploadService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.vizql.util.State;
import com.elverel.nativeapi.commands.ParamName;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ConnectToFileUploadInterceptor implements ICommandInterceptor {
    @Override
    public CommandParams preProcess(CommandParams p) {
        // The map translates the numeric parameter IDs into this native session's parameter names,
        // which are needed to read the rejected value and to store the resolved paths.
        ParamName.ParamNameMap docParams = ParamName.getDocParams(p.getVizqlSession().getNativeSession());
        // 2860: file paths parameter, 2859: file IDs parameter
        String filePaths = InterceptorHelperUtil.getDocParam(p, 2860);

        if (filePaths != null) {
            // File paths are only ever resolved from the uploaded file IDs, never taken from the caller
            LOGGER.error(String.format(
                    "filePaths parameter should not be provided by the caller, but was given as: %s",
                    p.params.get(docParams.get(2860))));
            throw new TableauRuntimeException("Bad command parameters",
                    new ServerStatusInfo(
                            new TableauErrorCode(504873765),
                            TableauErrorSource.NeedsClassification,
                            TableauStatusCode.UNKNOWN
                    ));
        }

        String fileIdsAsString = InterceptorHelperUtil.getDocParam(p, 2859);

        // A missing or empty IDs string leaves the parameters untouched, so no lookup or later
        // deletion happens.
        if (fileIdsAsString == null || fileIdsAsString.isEmpty()) {
            return p;
        }

        String[] fileIds;
        String[] filePathsArray;

        try {
            // The value must be a JSON array of strings. The paths array is sized to match, so a
            // two-ID input like ["a","b"] yields two path slots.
            fileIds = MAPPER.readValue(fileIdsAsString, String[].class);
            filePathsArray = new String[fileIds.length];
        } catch (Exception e) {
            LOGGER.error(this.getUnableToParseFileIdsMessage(fileIdsAsString));
            throw new TableauRuntimeException(
                    "Bad command parameters",
                    new ServerStatusInfo(
                            new TableauErrorCode(1956074386),
                            TableauErrorSource.NeedsClassification,
                            TableauStatusCode.UNKNOWN
                    ), e
            );
        }

        try {
            IAuthenticatedUser user = getAuthenticatedUser();

            // Paths are written at the same index as their IDs, so the output order follows the
            // input order. Any exception during lookup or path conversion aborts the whole
            // command.
            for (int i = 0; i < fileIds.length; i++) {
                IFileUpload fileUpload = m_fileUploadService.findByOwnerAndUploadId(user, fileIds[i]);
                filePathsArray[i] = fileUpload.getAbsolutePath().toString();
           }
        } catch (Exception e) {
            LOGGER.error(String.format("Uploaded files not found for the user: %s", e.getMessage()));
            throw new TableauRuntimeException(
                    "Uploaded files not found for the user",
                    new ServerStatusInfo(
                            new TableauErrorCode(-2119283089),
                            TableauErrorSource.NeedsClassification,
                            TableauStatusCode.UNKNOWN
                    ), e
            );
        }

        String filePathsArrayAsString;

        try {
            filePathsArrayAsString = MAPPER.writeValueAsString(filePathsArray);
        } catch (Exception e) {
            LOGGER.error(e.getMessage());
            throw new TableauRuntimeException(
                    new ServerStatusInfo(
                            new TableauErrorCode(95547908),
                            TableauErrorSource.NeedsClassification,
                            TableauStatusCode.UNKNOWN
                    )
            , e);
        }

        // The incoming params object is changed in place and the same object returned, so later
        // interceptors and the worker call see the resolved paths.
        p.params.put(docParams.get(2860), filePathsArrayAsString);

        return p;
    }

    @Override
    public VizqlWorkerCommand.CommandResult postProcess(CommandParams p, VizqlWorkerCommand.CommandResult r) {
        // The IDs are read from the parameters again instead of being kept from preProcess, since
        // the interceptor instance holds no per-command state.
        String fileIdsAsString = InterceptorHelperUtil.getDocParam(p, 2859);

        if (fileIdsAsString == null || fileIdsAsString.isEmpty()) {
            return r;
        }

        try {
            String[] fileIds = MAPPER.readValue(fileIdsAsString, String[].class);
            IAuthenticatedUser user = getAuthenticatedUser();

            for (int i = 0; i < fileIds.length; i++) {
                // Uploads are deleted one by one, so if a deletion throws, the earlier ones stay
                // deleted, the rest remain, and the exception replaces the command's result.
                m_fileUploadService.deleteByOwnerAndUploadId(user, fileIds[i]);
            }
        }
        catch (Exception e) {
            throw new TableauRuntimeException(
                    "Error reading command result",
                            new ServerStatusInfo(
                            new TableauErrorCode(-705399931),
                                    TableauErrorSource.NeedsClassification,
                                    TableauStatusCode.UNKNOWN
                    ), e
            );
        }

        return r;
    }

    @Override
    public void postFinally(CommandParams p) {
        // Nothing is done on the failure path, so uploads are deleted only when postProcess is
        // reached.
        return;
    }

    private IAuthenticatedUser getAuthenticatedUser() {
        // The user comes from the current request state, so preProcess and postProcess must run in
        // the context of the user who owns the uploads.
        return State.getAuthUser();
    }

    private String getUnableToParseFileIdsMessage(String fileIds) {
        return String.format("Unable to parse file IDs: %s", fileIds);
    }

    @Autowired
    IFileUploadService m_fileUploadService;

    private static final Logger LOGGER = LoggerFactory.getLogger(ConnectToFileUploadInterceptor.class);
    /**
     * A single shared ObjectMapper is used both to parse the ID array and to serialize the path
     * array.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();
}
