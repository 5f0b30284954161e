/*
 * Runs vizql commands and cancellations for a session by building worker parameters and calling
 * the worker transport. Normal commands first pass a cancellation check, then run through
 * per-command and global interceptors around the worker call. Internal commands go straight to the
 * worker. The cancellation tracker links the three cancellation paths: cancelCommands starts a
 * request, executeCommandNoLocking consults it before running, and cleanupAfterCancel ends it. The
 * methods annotated WithSession take the session lock and then delegate to their NoLocking or
 * internal counterparts.
 */
package com.elverel.model.vizql.service.command;

import com.google.protobuf.ByteString;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.vizqlworkerservice.proto.v1.Session;
import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerCommand.CommandResult;
import com.elverel.core.metrics.ServerMetrics;
import com.elverel.model.vizql.service.command.cancellation.CancellationRequest;
import com.elverel.model.vizql.service.command.cancellation.CancellationTracker;
import com.elverel.model.vizql.session.IImmutableVizqlSession;
import com.elverel.model.vizql.session.IVizqlSessionManager;
import com.elverel.model.vizql.session.VizqlParams;
import com.elverel.model.vizql.util.WithSession;
import com.elverel.model.vizql.util.WithSessionAspect;
import com.elverel.nativeapi.commands.CommandName;
import com.elverel.nativeapi.commands.CommandNamespace;
import com.elverel.nativeapi.commands.IntToEnum;
import com.elverel.nativeapi.commands.Parameters;
import com.elverel.nativeapi.enums.CommandCancellationResult;
import com.elverel.nativeapi.session.VqlSessionId;
import com.elverel.nativeapi.transport.IVizqlWorker;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CommandServiceImpl implements ICommandService {
    @Autowired
    public CommandServiceImpl(
        IAppConfig app,
        IVizqlSessionManager vizqlSessionManager,
        IInterceptorRegistrationMap interceptorRegistrationMap,
        IVizqlWorker vizqlWorker
    ) {
        m_app = app;
        m_vizqlSessionManager = vizqlSessionManager;
        m_vizqlWorker = vizqlWorker;
        // The interceptor map is read once here, so interceptors registered after construction are
        // not seen by this service.
        m_interceptors = interceptorRegistrationMap.getInterceptors();
    }

    @Override
    public CommandCancellationResult cancelCommands(String sessionId, String commandNamespace, String command) throws Exception {
        // This method does not take the session lock, so the session cookie is checked here directly
        ServerMetrics.setSessionMetricsContext(sessionId);
        // The session is looked up and its cookie checked before anything is sent to the worker,
        // so a failed check throws without starting a cancellation request.
        VqlSessionId vqlSessionId = VqlSessionId.build(sessionId);
        IImmutableVizqlSession vizqlSession = m_vizqlSessionManager.findSession(vqlSessionId);
        WithSessionAspect.securityLookupSessionCookie(m_app, vizqlSession);

        Session.CancelForSessionParameters.Builder params = Session.CancelForSessionParameters.newBuilder();
        params.setSessionId(vqlSessionId.toProto());
        params.setNs(commandNamespace);
        params.setCmd(command);

        // The request is registered before the worker is asked to cancel. Its tracking state lasts
        // until endCancellationRequest, which this method calls when a step below throws or when
        // nothing was cancelled or skipped; otherwise cleanupAfterCancel ends it.
        final CancellationRequest cancellationRequest = m_cancellationTracker.startCancellationRequest(vqlSessionId, this.getCommandName(commandNamespace, command));
        final CommandCancellationResult result;
        try {
            // The worker's enum is mapped to CommandCancellationResult by its numeric value rather
            // than by name.
            result = IntToEnum.convert(CommandCancellationResult.class, m_vizqlWorker.cancelForSession(params.build()).getResult().getNumber());

            if (result == CommandCancellationResult.SUCCESS) {
                cancellationRequest.markAsCancelled();
            }

            // The wait runs inside the try, so an exception while waiting also ends the tracking
            // request before it propagates.
            m_vizqlSessionManager.waitForLocksQueueToEmpty(vizqlSession);
        } catch (Exception e) {
            this.m_cancellationTracker.endCancellationRequest(vqlSessionId);
            throw e;
        }

        // If the request was neither cancelled nor skipped, there is nothing for
        // cleanupAfterCancel to finish, so tracking ends here and the worker's own result is
        // returned.
        if (!cancellationRequest.getWasCancelled() && !cancellationRequest.getWasSkipped()) {
            this.m_cancellationTracker.endCancellationRequest(vqlSessionId);
            return result;
        }

        // A cancelled or skipped request reports SUCCESS even if the worker gave another result,
        // and its tracking state is left open for cleanupAfterCancel.
        return CommandCancellationResult.SUCCESS;
    }

    @WithSession
    @Override
    public Session.CleanupAfterCancelResult cleanupAfterCancel(VizqlParams params, String commandNamespace, String command) {
        try {
            Session.CleanupAfterCancelParams cmdParams = Session.CleanupAfterCancelParams.newBuilder()
                                                                                         .setSessionId(params.sessionId.toProto())
                                                                                         .setNs(commandNamespace)
                                                                                         .setCmd(command)
                                                                                         .build();

            return m_vizqlWorker.cleanupAfterCancel(cmdParams);
        } finally {
            // Clear the cancellation tracking state for this session
            m_cancellationTracker.endCancellationRequest(params.sessionId);
        }
    }

    /**
     * Locks the session and runs the command through executeCommandNoLocking
     */
    @WithSession
    @Override
    public CommandResult lockSessionAndExecuteCommand(CommandParams p) {
        return executeCommandNoLocking(p);
    }

    /**
     * Run this when you have already locked and have control of the underlying nativeSession
     */
    @Override
    public CommandResult executeCommandNoLocking(CommandParams initialParams) {

        CommandParams p = initialParams;
        final String cmdName = getCommandName(p.namespace, p.command);
        // A command the tracker refuses returns a result with an empty payload, without running
        // any interceptor or calling the worker.
        if (!m_cancellationTracker.canExecute(p.sessionId, cmdName)) {
            return CommandResult.newBuilder()
                                .setResult(ByteString.EMPTY)
                                .build();
        }

        List<ICommandInterceptor> interceptors = getInterceptors(cmdName);
        List<ICommandInterceptor> interceptorsNeedingPostProcess = new LinkedList<>();

        try {
            for (ICommandInterceptor i : interceptors) {
                p = i.preProcess(p);
                // Each interceptor is added at the front only after its preProcess returns, so the
                // list holds just the interceptors that completed preProcess, in reverse order.
                // For example, with A then B it is [B, A].
                interceptorsNeedingPostProcess.add(0, i);
            }

            Parameters bld = Parameters.builderWithUnknownTypes(p.sessionId, p.namespace, p.command);
            for (Map.Entry<String, String> arg : p.params.entrySet()) {
                bld.add(arg.getKey(), arg.getValue());
            }

            CommandResult result = m_vizqlWorker.invokeCommand(bld.build());

            // Each interceptor is removed before its postProcess runs. With [B, A], B
            // post-processes first and then A, each receiving the previous result.
            while (!interceptorsNeedingPostProcess.isEmpty()) {
                ICommandInterceptor i = interceptorsNeedingPostProcess.remove(0);
                result = i.postProcess(p, result);
            }

            return result;
        }
        finally {
            // This covers only interceptors still in the list. If invokeCommand throws, all of
            // them get postFinally. If B's postProcess throws, only A gets it. On full success the
            // list is empty and nothing runs.
            for (ICommandInterceptor i : interceptorsNeedingPostProcess) {
                i.postFinally(p);
            }
        }
    }

    /**
     * Internal commands are executed by the server itself, so they skip the interceptors and cancellation checks
     */
    @WithSession
    @Override
    public CommandResult lockSessionAndExecuteInternalCommand(CommandParams p) {

        return executeInternalCommand(p);
    }

    /**
     * Run this when you have already locked and have control of the underlying nativeSession
     */
    @Override
    public CommandResult executeInternalCommand(CommandParams params) {

        // Parameters are copied straight from the map with no interceptors and no cancellation
        // check.
        Parameters bld = Parameters.builderWithUnknownTypes(params.sessionId, params.namespace, params.command);
        for (Map.Entry<String, String> arg : params.params.entrySet()) {
            bld.add(arg.getKey(), arg.getValue());
        }
        return m_vizqlWorker.invokeCommandInternal(bld.build());
    }


    private String getCommandName(String namespace, String command) {
        // The "namespace:command" form is used both as the cancellation tracker's name and as the
        // interceptor map key.
        return namespace + ":" + command;
    }

    private List<ICommandInterceptor> getInterceptors(String commandName) {
        // Command-specific interceptors come first and the INTERCEPT_ALL_COMMANDS ones follow,
        // which fixes the preProcess order. A missing key simply contributes nothing.
        List<ICommandInterceptor> commandSpecificInterceptors = m_interceptors.get(commandName);
        List<ICommandInterceptor> allCommandsInterceptors = m_interceptors.get("INTERCEPT_ALL_COMMANDS");
        List<ICommandInterceptor> allInterceptorsToUse = new LinkedList<>();
        if (null != commandSpecificInterceptors) {
            allInterceptorsToUse.addAll(commandSpecificInterceptors);
        }
        if (null != allCommandsInterceptors) {
            allInterceptorsToUse.addAll(allCommandsInterceptors);
        }
        return allInterceptorsToUse;
    }

    @WithSession
    @Override
    public CommandResult lockSessionExecuteInternalCommandReturnResponseAndCheckAutoSaving(
        CommandParams p, IHttpResponseWriter rw)
        throws Exception
    {
        return executeInternalCommandReturnResponseAndCheckAutoSavingNoLocking(p, rw);
    }

    @Override
    public CommandResult executeInternalCommandReturnResponseAndCheckAutoSavingNoLocking(
        CommandParams p,
        IHttpResponseWriter rw
    )
        throws Exception
    {
        // This runs the full interceptor and cancellation path despite the method name; only the
        // checkpoint below is internal.
        final CommandResult result = executeCommandNoLocking(p);
        // The response is written before the checkpoint, so the caller's response does not wait
        // for it. If writing throws, no checkpoint is triggered.
        rw.write(result);

        // After writing the response, trigger a non-blocking workbook checkpoint
        CommandParams nonBlockingCheckpointParams = new CommandParams(
            p.getSessionIdString(),
            CommandNamespace.TabSrv,
            CommandName.NonBlockingCheckpointWorkbookXML
        );

        // The checkpoint reuses the caller's session and its worker-lock flag, since it runs
        // without taking the lock itself.
        nonBlockingCheckpointParams.setVizqlSession(
            p.getVizqlSession(),
            p.sessionHasWorkerLock()
        );

        executeInternalCommand(nonBlockingCheckpointParams);

        // The command's result is returned; the checkpoint's own result is discarded.
        return result;
    }

    private final IAppConfig m_app;
    private final IVizqlSessionManager m_vizqlSessionManager;
    private final IVizqlWorker m_vizqlWorker;
    private final Map<String, List<ICommandInterceptor>> m_interceptors;
    /**
     * The tracker is shared by every call on this instance, so cancellation state for a session
     * carries across cancelCommands, command execution and cleanupAfterCancel.
     */
    private CancellationTracker m_cancellationTracker = new CancellationTracker();
}
