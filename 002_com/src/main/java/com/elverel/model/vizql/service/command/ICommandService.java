package com.elverel.model.vizql.service.command;

import com.vallalor.vizqlworkerservice.proto.v1.Session;
import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerCommand;
import com.elverel.model.vizql.session.VizqlParams;
import com.elverel.nativeapi.enums.CommandCancellationResult;

/**
 * Locking variants take the session lock themselves. NoLocking variants require the caller to hold
 * it already, and use the same params and results.
 */
public interface ICommandService {

    /**
     * Interceptors stored under this key are not tied to a namespace:command key. Unlike
     * registered command keys, it has no namespace prefix.
     */
    String ALL_COMMANDS_NAME = "INTERCEPT_ALL_COMMANDS";


    /**
     * Cancels the commands running in a session that have the given <tt>commandName</tt> and <tt>cancelKey</tt>.
     *
     * @param vizqlSessionId The session canceling the commands.
     * @param commandName    The commands to cancel.
     * @param cancelKey      The cancel key of the commands.
     * @return The cancelation result.
     */
    CommandCancellationResult cancelCommands(String vizqlSessionId, String commandName, String cancelKey)
            throws Exception;


    /**
     * Performs cleanups for a canceled command.
     *
     * @param vizqlParams    The params of the session.
     * @param commandName    The command that was canceled.
     * @param cancelRequestKey The cancel key of the command.
     * @return The cleanup result.
     */
    Session.CleanupAfterCancelResult cleanupAfterCancel(VizqlParams vizqlParams, String commandName, String cancelRequestKey);

    /**
     * Locks the session and executes a command.
     *
     * @param params the command parameters for the command.
     * @return the command result.
     */
    VizqlWorkerCommand.CommandResult lockSessionAndExecuteCommand(CommandParams params);


    /**
     * Executes a command without locking the session; the caller must already hold the lock.
     *
     * @param params the command parameters for the command.
     * @return the command result.
     */
    VizqlWorkerCommand.CommandResult executeCommandNoLocking(CommandParams params);


    /**
     * Locks the session and executes an internal command.
     *
     * @param params the command parameters for the command.
     * @return the command result.
     */
    VizqlWorkerCommand.CommandResult lockSessionAndExecuteInternalCommand(CommandParams params);


    /**
     * Same as {@link #lockSessionAndExecuteInternalCommand(CommandParams)}, but also writes the
     * command response.
     *
     * @param params         the command parameters for the command.
     * @param responseWriter with the command results and the command response.
     * @return the command result.
     * @throws Exception if failed to write the response.
     */
    VizqlWorkerCommand.CommandResult lockSessionExecuteInternalCommandReturnResponseAndCheckAutoSaving(CommandParams params,
            IHttpResponseWriter responseWriter)
            throws Exception;


    /**
     * Same as {@link #lockSessionExecuteInternalCommandReturnResponseAndCheckAutoSaving(CommandParams,
     * IHttpResponseWriter)}, but without locking the session; the caller must already hold the lock.
     *
     * @param params         the command parameters for the command.
     * @param responseWriter with the command results and the command response.
     * @return the command result.
     * @throws Exception if failed to write the response.
     */
    VizqlWorkerCommand.CommandResult executeInternalCommandReturnResponseAndCheckAutoSavingNoLocking(CommandParams params,
            IHttpResponseWriter responseWriter)
            throws Exception;


    /**
     * Executes an internal command.
     *
     * @param params the command parameters for the command.
     * @return the command result.
     */
    VizqlWorkerCommand.CommandResult executeInternalCommand(CommandParams params);

}
