/*
 * Supports a command that copies an uploaded temporary file into session storage, and hands the
 * client a registry id instead of the storage path. preProcess checks doc parameters 2130 (upload
 * id), 2131 (file name) and 2132 (path), refuses a caller-supplied path or a file name holding
 * "..", "/" or "\", and when an upload id is given writes that upload's absolute path into 2132.
 * postProcess takes sessionStorageId from the command result, registers it in
 * InTransitFilePathRegistry for the current user, puts the returned id in its place and deletes
 * the temporary upload. SetButtonImagePathInterceptor and SetImageObjectFilePathInterceptor later
 * trade that id for the path, removing the entry.
 */
package com.elverel.model.vizql.service.command.dashboard;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.protobuf.ByteString;
import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerCommand;
import com.elverel.domain.fileupload.IFileUpload;
import com.elverel.domain.fileupload.IFileUploadService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.vizql.service.command.CommandParams;
import com.elverel.model.vizql.service.command.ICommandInterceptor;
import com.elverel.model.vizql.service.command.InterceptorHelperUtil;
import com.elverel.model.vizql.util.State;
import com.elverel.nativeapi.commands.ParamName;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * This interceptor resolves an uploaded file ID to the path of the uploaded file for the copy command, then registers
 * the resulting session storage path in the in-transit registry and deletes the temporary upload.
 */
@Component
public class CopyTempFileToSessionSpecificStorageInterceptor implements ICommandInterceptor
{
    private static final Logger LOGGER = LoggerFactory.getLogger(SetButtonImagePathInterceptor.class);

    @Autowired
    IFileUploadService m_fileUploadService;

    /**
     * Shared Jackson mapper, used only to read the command result tree.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    @Override
    public CommandParams preProcess(CommandParams p)
    {
        // Resolves parameter ids to the key names this session uses, so the path stored for 2132
        // lands under the key the command reads.
        ParamName.ParamNameMap docParams = ParamName.getDocParams(p.getVizqlSession().getNativeSession());

        String fileID = InterceptorHelperUtil.getDocParam(p, 2130);
        String filePath = InterceptorHelperUtil.getDocParam(p, 2132);
        // The path must come only from the upload lookup below; any value the caller sends fails
        // the command.
        if (filePath != null)
        {
            LOGGER.error(String.format("filePaths parameter should not be provided by the caller, but was given as: %s", p.params.get(docParams.get(2132))));
            ServerStatusInfo serverStatusInfo = new ServerStatusInfo(new TableauErrorCode(-2055402576), // "Bad command parameters"
                TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN);
            throw new TableauRuntimeException("Bad command parameters", serverStatusInfo);
        }

        // With no file name the command runs unchanged even when an upload id is present, and the
        // id is then not resolved.
        String fileName = InterceptorHelperUtil.getDocParam(p, 2131);
        //file name can be null or empty, but if supplied, it can not contain "..", "/" or "\"
        if (fileName != null && !fileName.isEmpty())
        {
            String[] badSymbols = new String[] {"..", "/", "\\"};
            // Plain substring match: "report..png" is rejected for "..", and "img/a.png" for "/".
            if (Arrays.stream(badSymbols).anyMatch(fileName::contains))
            {
                LOGGER.error("Provided file contains invalid characters");
                ServerStatusInfo serverStatusInfo = new ServerStatusInfo(new TableauErrorCode(131084232), // "Invalid file"
                    TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN);
                throw new TableauRuntimeException("Invalid file", serverStatusInfo);
            }
        }
        else
        {
            //no file supplied, do nothing
            return p;
        }

        //We can optionally not take an upload ID.
        if (fileID != null && !fileID.isEmpty())
        {
            // Any lookup failure, including a missing upload, is rethrown as "Uploaded file not
            // found for the user" with the cause attached.
            try
            {
                //Fetch the user from state
                IAuthenticatedUser user = getAuthenticatedUser();

                //Fetch the file from the storage entity
                IFileUpload fileUpload = m_fileUploadService.findByOwnerAndUploadId(user, fileID);
                //Get the path from the fileUpload
                filePath = fileUpload.getAbsolutePath().toString();
            }
            catch (Exception ex)
            {
                LOGGER.error(String.format("Uploaded file not found for the user: %s", ex.getMessage()));
                ServerStatusInfo serverStatusInfo = new ServerStatusInfo(new TableauErrorCode(-1348189005), // "Uploaded file not found for the user"
                    TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN);
                throw new TableauRuntimeException("Uploaded file not found for the user", serverStatusInfo, ex);
            }

            // Without an upload id the path parameter stays unset.
            p.params.put(docParams.get(2132), filePath);
        }

        return p;
    }

    @Override
    public VizqlWorkerCommand.CommandResult postProcess(CommandParams p, VizqlWorkerCommand.CommandResult r)
    {
        VizqlWorkerCommand.CommandResult response = null;

        JsonNode root;

        try
        {
            // Result bytes are read as UTF-8 JSON; an unreadable result fails the command rather
            // than being passed through.
            root = MAPPER.readTree(r.getResult().toStringUtf8());
        }
        catch (IOException e)
        {
            ServerStatusInfo serverStatusInfo = new ServerStatusInfo(new TableauErrorCode(588387914), // "Error reading command result"
                TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN);
            throw new TableauRuntimeException("Error reading command result", serverStatusInfo, e);
        }

        // findValue searches the whole tree for the first commandReturn field; it has to be an
        // object holding a text sessionStorageId, since the code below reads and casts it without
        // checks.
        JsonNode commandResult = root.findValue("commandReturn");

        String filePath = commandResult.get("sessionStorageId").textValue();

        IAuthenticatedUser user = getAuthenticatedUser();

        // The storage path stays server-side; the client sees only the random 32-hex-digit id tied
        // to this user.
        String sessionId = InTransitFilePathRegistry.getInstance().registerFilePath(user, filePath);

        ((ObjectNode) commandResult).put("sessionStorageId", sessionId);

        // Only the result bytes are set on the new CommandResult, carrying the rewritten tree with
        // the id in place of the path.
        response = VizqlWorkerCommand.CommandResult.newBuilder()
            .setResult(ByteString.copyFrom(root.toString().getBytes(StandardCharsets.UTF_8)))
            .build();

        //delete file in temporary storage location
        String fileID = InterceptorHelperUtil.getDocParam(p, 2130);
        // Deletion runs after the response is built, and a failure is only logged as a warning, so
        // the command still succeeds.
        if (fileID != null && !fileID.isEmpty())
        {
            try
            {
                m_fileUploadService.deleteByOwnerAndUploadId(user, fileID);
            }
            catch (Exception ex)
            {
                LOGGER.warn(String.format("Error deleting temporary file storage location %s", ex.getMessage()));
            }
        }

        return response;
    }

    @Override
    public void postFinally(CommandParams p)
    {
    }

    /**
     * The same user keys both the upload lookup and the registry entry, so a registered id
     * resolves only for the user and site that created it.
     */
    private IAuthenticatedUser getAuthenticatedUser()
    {
        return State.getAuthUser();
    }

}
