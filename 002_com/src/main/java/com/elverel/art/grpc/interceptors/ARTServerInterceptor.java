package com.elverel.art.grpc.interceptors;

import com.elverel.art.ActivityBuilder;
import com.elverel.art.ActivityTracer;
import com.elverel.art.IActivity;
import com.elverel.art.Scope;
import com.elverel.art.grpc.utility.MDCScope;
import com.elverel.art.grpc.utility.ScopedDiagnosticLogger;

import io.grpc.Context;
import io.grpc.Contexts;
import io.grpc.ForwardingServerCall;
import io.grpc.ForwardingServerCallListener;
import io.grpc.Metadata;
import io.grpc.ServerCall;
import io.grpc.ServerCallHandler;
import io.grpc.ServerInterceptor;
import io.grpc.Status;

import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

/**
 * ServerInterceptor that uses an ActivityTracer to trace each gRPC server call as an Activity.
 *
 *<p>
 * Typical use:
 * <pre><code>
 * // Construct a new ARTServerInterceptor object to decorate the grpc service with ART ...
 * ARTServerInterceptor myARTServerInterceptor = new ARTServerInterceptor(artActivityTracer, "server-call", true);
 *
 * // ... and attach it to the service definition.
 * ServerServiceDefinition myServiceDefinition = ServerInterceptors.interceptForward(<em>ServerDescriptor&#46;</em>getService(), myARTServerInterceptor);
 * </code></pre>
 * </p>
 */
public class ARTServerInterceptor implements ServerInterceptor {

    /*
     The name of the activity being traced.
     */
    private String m_activityName = "grpc-server-call";
    /*
     The ActivityTracer used to produce ART Activities.
     */
    private ActivityTracer m_activityTracer;
    /**
     * Named after the runtime class, so a subclass logs under its own name.
     */
    private final Logger m_logger = LoggerFactory.getLogger(this.getClass());
    /*
     Passed to each ScopedDiagnosticLogger to enable diagnostic logging of the wrapped calls.
     */
    private boolean m_writeLogDiagnostics = false;


    /*
        Creates a ServerInterceptor that traces each call as an Activity named activityName; an empty name keeps the default.
         */
    public ARTServerInterceptor(ActivityTracer activityTracer, String activityName, boolean writeLogDiagnostics) {
        m_activityTracer = activityTracer;
        // activityName must be non-null, since length() is called on it; an empty name keeps
        // "grpc-server-call".
        if (activityName.length() > 0) {
            m_activityName = activityName;
        }
        m_writeLogDiagnostics = writeLogDiagnostics;
    }

    @Override
    public <ReqT, RespT> ServerCall.Listener<ReqT> interceptCall(final ServerCall<ReqT, RespT> call, final Metadata headers,
            final ServerCallHandler<ReqT, RespT> next) {

        // Any activity still active on this thread is finished before the new one is built, so the
        // new activity does not start while another is active.
        Optional<IActivity> activityInProgress = m_activityTracer.getActiveActivity();
        if (activityInProgress.isPresent()) {
            m_logger.warn("An activity is already in progress.");
            // Finish the activity that is still active on this thread.
            activityInProgress.get().finish();
        }
        // Let ActivityTracer build the new Activity.
        ActivityBuilder builder = m_activityTracer.getActivityBuilder(m_activityName);
        // Tag the activity with the name of the called method.
        builder.addContextAttributes(new String[]{"req-desc", extractMethodName(call.getMethodDescriptor().getFullMethodName())});
        // Snapshot of the MDC taken on the thread running interceptCall; every callback below
        // restores this same map, since callbacks may run on other threads.
        Map<String, String> startingMDC = MDC.getCopyOfContextMap();
        // The value stored under the MDC key "requestId" at interception time becomes the
        // "localRequestId" context attribute.
        builder.addContextAttributes(new String[]{"localRequestId", startingMDC == null ? null : startingMDC.get("requestId")});
        // The activity is started here and then deactivated, so this thread does not keep it
        // active after interceptCall returns; callbacks re-enter it only through a Scope.
        final IActivity activity = builder.buildAndStartActivity();
        
        // Deactivate the activity here; each callback below re-enters it through a Scope.
        m_activityTracer.deactivateActivity(activity);

        
        /*
         The callbacks of a call may run on threads other than this one, so each sendHeaders/sendMessage/close
         invocation is wrapped in the Activity's Scope and the starting MDC.
         */
        ServerCall<ReqT, RespT> forwardedCall = new ForwardingServerCall.SimpleForwardingServerCall<ReqT, RespT>(call) {

            @Override
            public void sendHeaders(final Metadata headers) {
                // Resources close in reverse order: the diagnostic logger first, then the MDC,
                // then the Scope, so the activity stays active until the diagnostic logger has
                // closed.
                try (
                    Scope scope = new Scope(activity, m_activityTracer);
                    MDCScope mdcScope = new MDCScope(startingMDC);
                    ScopedDiagnosticLogger diagnostics = new ScopedDiagnosticLogger(m_writeLogDiagnostics, "sendHeaders", m_logger);) 
                {
                    // Forward to the wrapped call.
                    delegate().sendHeaders(headers);
                }
            }

            @Override
            public void sendMessage(final RespT message) {
                try (
                    Scope scope = new Scope(activity, m_activityTracer);
                    MDCScope mdcScope = new MDCScope(startingMDC);
                    ScopedDiagnosticLogger diagnostics = new ScopedDiagnosticLogger(m_writeLogDiagnostics, "sendMessage", m_logger);) 
                {
                    // Forward to the wrapped call.
                    delegate().sendMessage(message);
                }
            }

            @Override
            public void close(Status status, Metadata trailers) {
                try (
                    Scope scope = new Scope(activity, m_activityTracer);
                    MDCScope mdcScope = new MDCScope(startingMDC);
                    ScopedDiagnosticLogger diagnostics = new ScopedDiagnosticLogger(m_writeLogDiagnostics, "close", m_logger);
                )
                {
                    // Record the gRPC call Status code.
                    if (status != null) {
                        // Records the code's enum name, e.g. "OK" or "NOT_FOUND".
                        activity.addActivityAttributes(new String[] {"grpc-status", status.getCode().name()});
                        if (!status.isOk()) {
                            // Transfer any error information to the Activity object.
                            String statusDescription = status.getDescription();
                            if (null != statusDescription) {
                                activity.addActivityAttributes(new String[] {"status-description", statusDescription});
                            }

                            // Only reached for a non-OK status; the cause's message is recorded,
                            // not its type or stack trace.
                            java.lang.Throwable cause = status.getCause();
                            if (null != cause) {
                                activity.addActivityAttributes(new String[] {"status-cause", cause.getMessage()});
                            }
                        }
                    }
                    // All status attributes are added above, before the activity is finished and
                    // before the call is forwarded.
                    activity.finish();

                    // Forward to the wrapped call.
                    delegate().close(status, trailers);
                }
            }
        };
        // The handler receives forwardedCall, so its sendHeaders, sendMessage and close go through
        // the wrappers above; the listener it returns gets the current gRPC Context attached.
        ServerCall.Listener<ReqT> listenerWithContext = Contexts.interceptCall(Context.current(), forwardedCall, headers, next);

        /*
         Wrap each listener callback in the Activity's Scope and the starting MDC as well.
         */
        return new ForwardingServerCallListener.SimpleForwardingServerCallListener<ReqT>(listenerWithContext) {

            @Override
            public void onMessage(final ReqT message) {
                try (
                    Scope ARTDocumentationScope = new Scope(activity, m_activityTracer);
                    MDCScope mdcScope = new MDCScope(startingMDC);
                    ScopedDiagnosticLogger diagnostics = new ScopedDiagnosticLogger(m_writeLogDiagnostics, "onMessage", m_logger); 
                )
                {
                    // Forward to the wrapped listener.
                    delegate().onMessage(message);
                }
            }

            @Override
            public void onHalfClose() {
                try (
                    Scope ARTDocumentationScope = new Scope(activity, m_activityTracer);
                    MDCScope mdcScope = new MDCScope(startingMDC);
                    ScopedDiagnosticLogger diagnostics = new ScopedDiagnosticLogger(m_writeLogDiagnostics, "onHalfClose", m_logger);) 
                {
                    // Forward to the wrapped listener.
                    delegate().onHalfClose();
                }
            }

            // Mark the activity as cancelled and finish it before forwarding the cancellation.
            @Override
            public void onCancel() {
                try (
                    Scope ARTDocumentationScope = new Scope(activity, m_activityTracer);
                    MDCScope mdcScope = new MDCScope(startingMDC);
                    ScopedDiagnosticLogger diagnostics = new ScopedDiagnosticLogger(m_writeLogDiagnostics, "onCancel", m_logger);) 
                {
                    // Uses the same "grpc-status" key as close(), with the value "CANCELLED".
                    activity.addActivityAttributes(new String[] {"grpc-status", Status.CANCELLED.getCode().name()});
                    // Cancelled with an empty argument array, then finished in the same Scope.
                    activity.cancel(new String[0]);

                    activity.finish();

                    // Forward to the wrapped listener.
                    delegate().onCancel();
                }
            }

            /* 
             The call has completed; finish the Activity before forwarding.
             */
            @Override
            public void onComplete() {
                try (
                    Scope ARTDocumentationScope = new Scope(activity, m_activityTracer);
                    MDCScope mdcScope = new MDCScope(startingMDC);
                    ScopedDiagnosticLogger diagnostics = new ScopedDiagnosticLogger(m_writeLogDiagnostics, "onComplete", m_logger);) 
                {
                    // Finished inside the Scope and before the wrapped listener sees onComplete.
                    activity.finish();

                    // Forward to the wrapped listener.
                    delegate().onComplete();
                }
            }

            @Override
            public void onReady() {
                try (
                    Scope ARTDocumentationScope = new Scope(activity, m_activityTracer);
                    MDCScope mdcScope = new MDCScope(startingMDC);
                    ScopedDiagnosticLogger diagnostics = new ScopedDiagnosticLogger(m_writeLogDiagnostics, "onReady", m_logger);) 
                {
                    // Forward to the wrapped listener.
                    delegate().onReady();
                }
            }
        };
    }



    /*
     This method extracts the method name from the full gRPC method name. 
    @param fullMethodName the full gRPC method name
    @return the last part of the name after "/", or "UNIDENTIFIED_OPERATION" if the name is null.
     */
    String extractMethodName(final String fullMethodName) {

        // Returned unchanged when fullMethodName is null.
        String leafMethodName = "UNIDENTIFIED_OPERATION";
        if (null != fullMethodName) {
            // Example: "helloworld.Greeter/SayHello" splits into ["helloworld.Greeter",
            // "SayHello"], giving "SayHello". A name without "/" is returned whole. Trailing empty
            // parts are dropped by split, so "a/" gives "a".
            String[] methodNameStrings = fullMethodName.split("/");
            leafMethodName = methodNameStrings[methodNameStrings.length - 1];
        }
        return leafMethodName;
    }
}
