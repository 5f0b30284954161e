/*
 * Before the command runs, swaps the file ID in doc param 2201 for the file path that the
 * in-transit file registry holds for the current user and that ID. preProcess reads the ID and
 * asks the registry to get and delete the entry keyed by user and ID. It writes the path back
 * under the key the session's param name map gives for 2201. postProcess and postFinally pass
 * values through unchanged.
 */
package com.elverel.model.vizql.service.command.mapservice;

import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerCommand;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.vizql.service.command.CommandParams;
import com.elverel.model.vizql.service.command.ICommandInterceptor;
import com.elverel.model.vizql.service.command.InterceptorHelperUtil;
import com.elverel.model.vizql.service.command.dashboard.InTransitFilePathRegistry;
import com.elverel.model.vizql.util.State;
import com.elverel.nativeapi.commands.ParamName;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Interceptor for ImportMapService command
 */
@Component
public class ImportMapServiceInterceptor implements ICommandInterceptor {
    private static final Logger LOGGER = LoggerFactory.getLogger(ImportMapServiceInterceptor.class);

    /**
     * Replaces the map service file ID with the file path
     */
    @Override
    public CommandParams preProcess(CommandParams params) {
        // The name map turns the numeric param into the string key used in params.params, so the
        // write at the end replaces the entry the ID was read from.
        ParamName.ParamNameMap paramNameMap = ParamName.getDocParams(params.getVizqlSession().getNativeSession());
        String mapServiceFileId = InterceptorHelperUtil.getDocParam(params, 2201);

        // A null or empty ID returns params unchanged and skips the registry call entirely.
        if (mapServiceFileId == null || mapServiceFileId.isEmpty()) {
            return params;
        }

        IAuthenticatedUser authUser = getAuthenticatedUser();
        InTransitFilePathRegistry filePathRegistry = InTransitFilePathRegistry.getInstance();

        // Replaces the file ID with the file path
        String mapServiceFilePath;
        try {
            // Any exception from the registry is logged without the ID and rethrown wrapped in a
            // runtime exception with a fixed error code, so preProcess never returns the raw ID.
            mapServiceFilePath = filePathRegistry.getAndDeleteFilePathByUserAndId(authUser, mapServiceFileId);
        }
        catch (Exception ex) {
            LOGGER.error("Uploaded file ID not found for the user");
            throw new TableauRuntimeException("Failed to find and delete file", new ServerStatusInfo(new TableauErrorCode(0x546d0b77), TableauErrorSource.NeedsClassification,
                    TableauStatusCode.UNKNOWN), ex);
        }

        //update param
        params.params.put(paramNameMap.get(2201), mapServiceFilePath);

        return params;
    }

    @Override
    public VizqlWorkerCommand.CommandResult postProcess(CommandParams params, VizqlWorkerCommand.CommandResult result) {
        return result;
    }

    @Override
    public void postFinally(CommandParams params) {}

    /**
     * The user read from State is half of the registry key; the same ID under another user is not
     * matched.
     */
    private IAuthenticatedUser getAuthenticatedUser() {
        return State.getAuthUser();
    }
}
