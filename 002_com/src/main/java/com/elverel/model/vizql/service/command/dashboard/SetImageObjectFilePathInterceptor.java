package com.elverel.model.vizql.service.command.dashboard;

import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerCommand;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Interceptor for setting the image object file path. This interceptor runs immediately before the command and replaces
 * the image object file ID in the command parameters with the in-transit file path registered for the current user.
 */
@Component
public class SetImageObjectFilePathInterceptor implements ICommandInterceptor
{
    private static final Logger LOGGER = LoggerFactory.getLogger(SetImageObjectFilePathInterceptor.class);

    /**
     * Doc param 2132 carries a handle from InTransitFilePathRegistry.registerFilePath, and it is
     * replaced in place by the registered path for the current user.
     */
    @Override
    public CommandParams preProcess(CommandParams p)
    {
        ParamName.ParamNameMap docParams = ParamName.getDocParams(p.getVizqlSession().getNativeSession());

        //Get the image object file ID from the parameters
        String imageObjectFileID = InterceptorHelperUtil.getDocParam(p, 2132);
        //We can optionally not take a file ID.
        if (imageObjectFileID != null && !imageObjectFileID.isEmpty())
        {
            //Fetch the user from state
            IAuthenticatedUser user = getAuthenticatedUser();

            //Look up the registered file path
            String imageObjectFilePath;

            InTransitFilePathRegistry registry = InTransitFilePathRegistry.getInstance();

            try
            {
                // Redeeming removes the entry, so each handle works once. A reused handle, an
                // unknown handle, or another user's handle fails the command.
                imageObjectFilePath = registry.getAndDeleteFilePathByUserAndId(user, imageObjectFileID);
            }
            catch (Exception e)
            {
                LOGGER.error("Uploaded file ID not found for the user");
                ServerStatusInfo serverStatusInfo = new ServerStatusInfo(new TableauErrorCode(-775306179), // "Failed to find and delete file"
                    TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN);
                throw new TableauRuntimeException("Failed to find and delete file", serverStatusInfo, e);
            }

            //Install the path into the command
            p.params.put(docParams.get(2132), imageObjectFilePath);
        }

        // An absent or empty id leaves the params unchanged.
        return p;
    }

    @Override
    public VizqlWorkerCommand.CommandResult postProcess(CommandParams p, VizqlWorkerCommand.CommandResult r)
    {
        return r;
    }

    @Override
    public void postFinally(CommandParams p)
    {
    }

    /**
     * This must be the user who registered the handle, or the registry lookup fails.
     */
    private IAuthenticatedUser getAuthenticatedUser()
    {
        return State.getAuthUser();
    }
}
