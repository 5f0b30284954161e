/*
 * Serves a session's command execution and cancellation over HTTP and passes the work to
 * ICommandService. execute flags State as a command, wraps the request parameters into
 * CommandParams, and gives the service a callback that writes the result through writeResponse.
 * cancel maps the service's cancellation outcome to an HTTP code; only on success does it ask the
 * service for cleanup and write what comes back. executeInternal returns a command's result as a
 * string instead of writing to a response.
 */
package com.elverel.controller.vizql;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.vizqlworkerservice.proto.v1.Session;
import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerCommand;
import com.elverel.controller.vizql.util.ViewerLocalizationHelper;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.vizql.service.command.CommandParams;
import com.elverel.model.vizql.service.command.CommandResponse;
import com.elverel.model.vizql.service.command.ICommandService;
import com.elverel.model.vizql.service.command.IHttpResponseWriter;
import com.elverel.model.vizql.session.VizqlParams;
import com.elverel.model.vizql.util.MessageHelper;
import com.elverel.model.vizql.util.State;
import com.elverel.web.utils.SimpleParams;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CommandController extends VizqlController {
    ICommandService m_commandService;
  
    @Autowired
    public CommandController(IAppConfig app, MessageHelper messageHelper, ViewerLocalizationHelper viewerLocalizationHelper,
            ICommandService commandService) {
        super(app, messageHelper, viewerLocalizationHelper);
        m_commandService = commandService;
    }

    /**
     * A non-empty result goes to the shared result writer; the empty case clears error info before
     * rendering.
     */
    public void writeResponse(VizqlWorkerCommand.CommandResult result, HttpServletResponse response) throws Exception {
        // An empty result produces a 204 response.
        if (result.getResult().isEmpty()) {
            addErrorInfoToResponse(null, response, null);
            renderEmptyResponse(response, javax.servlet.http.HttpServletResponse.SC_NO_CONTENT);
        } else {
            writeCommandResultToHttpResponse(result, response);
        }
    }
    
    public void execute(IAuthenticatedUser authUser, String sessionId, String namespace, String command,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The flag is set before the service call, so it is already in place while the command
        // runs.
        State.setIsCommand(true);
        SimpleParams args = new SimpleParams(request.getParameterMap());
        CommandParams p = new CommandParams(sessionId, namespace, command, args);
        // The service calls this writer with the result. Because writeResponse throws Exception
        // and this lambda compiles, the writer's method must declare that exception, which then
        // propagates.
        IHttpResponseWriter rw = (VizqlWorkerCommand.CommandResult result) -> {
            writeResponse(result, response);
        };
        m_commandService.lockSessionExecuteInternalCommandReturnResponseAndCheckAutoSaving(p, rw);
    }
   
    public void cancel(String sessionId, String commandNamespace, String command, HttpServletResponse response) throws Exception {
        int responseCode;
        // Convert cancellation status to HTTP status code
        switch (m_commandService.cancelCommands(sessionId, commandNamespace, command)) {
            case SUCCESS:
                responseCode = 200;
                break;
            case ALREADY_CANCELLING:
                responseCode = 204;
                break;
            case NOTHING_TO_CANCEL:
                responseCode = 204;
                break;
            case NOT_ALLOWED:
                responseCode = 405;
                break;
            case COULD_NOT_CANCEL:
                responseCode = 204;
                break;
            default:
                responseCode = 500;
                break;
        }

        if (responseCode != 200) {
            // Anything besides a successful cancellation means we want to write empty response
            renderEmptyResponse(response, responseCode);
        } else {
            cleanupAfterCancel(sessionId, commandNamespace, command, response, responseCode);
        }
    }

    /**
     * This runs only after a successful cancel, so responseCode is 200 here. With zero cleanup
     * results the reply is still 204, not 200.
     */
    private void cleanupAfterCancel(String sessionId, String commandNamespace, String command, HttpServletResponse response,
            int responseCode) throws Exception {
        VizqlParams vizqlParams = new VizqlParams(sessionId);
        Session.CleanupAfterCancelResult result = m_commandService.cleanupAfterCancel(vizqlParams, commandNamespace, command);

        if (result.getResultCount() == 0) {
            // Nothing to report, write an empty response
            renderEmptyResponse(response, javax.servlet.http.HttpServletResponse.SC_NO_CONTENT);
        } else {

            // Write the cleanup results
            response.setStatus(responseCode);
            writeCleanupAfterCancelResultToHttpResponse(result, response);
        }
    }
    
    // Executes an internal command and returns its result as a string.
    public CommandResponse executeInternal(CommandParams p) {
        // The result bytes are decoded as UTF-8.
        return new CommandResponse(
                m_commandService.executeInternalCommand(p).getResult().toStringUtf8());
    }
}
