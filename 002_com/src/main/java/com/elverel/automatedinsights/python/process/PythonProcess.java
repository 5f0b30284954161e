package com.elverel.automatedinsights.python.process;

import com.elverel.automatedinsights.python.grpc.interceptors.authentication.AppendIdentifyingHeadersClientInterceptor;
import com.elverel.automatedinsights.python.grpc.interceptors.authentication.GrpcChannelSecret;
import com.elverel.automatedinsights.python.grpc.interceptors.authentication.ValidateResponseHeadersClientInterceptor;
import com.elverel.automatedinsights.python.grpc.interceptors.logging.EnvironmentTraceIdGenerator;
import com.elverel.automatedinsights.python.grpc.interceptors.logging.RequestTraceClientInterceptor;

import io.grpc.ClientInterceptor;
import io.grpc.ConnectivityState;
import io.grpc.ManagedChannel;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.RetryPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstraction for a process running Automated Insights Python.
 * Internally controlled via a Java process; externally it is treated as an opaque entity.
 */
public abstract class PythonProcess implements IPythonProcess {

    /**
     * At one attempt every 200 ms, the 60-second budget allows about 300 channel state checks.
     */
    private static final Integer RETRY_TIMEOUT_MILLISECONDS = 60000;
    private static final Integer RETRY_DELAY_MILLISECONDS = 200;
    /**
     * -1 removes the attempt limit, so only the 60-second duration ends the retries.
     */
    private static final int UNLIMITED_RETRY = -1;

    private Process m_process;

    private static Logger s_logger = LoggerFactory.getLogger(PythonProcess.class);

    /**
     * @param process the underlying process.
     */
    public PythonProcess(Process process) {
        m_process = process;
    }

    /**
     * Tear down the process.
     */
    @Override
    public void stop() {
        s_logger.info("Stopping process");
        try {
            // Kill failures are logged and swallowed, so a failed cleanup never raises a
            // RuntimeException from stop or close.
            ProcessManagementUtil.killProcessTree(m_process);
        } catch (RuntimeException exception) {
            s_logger.warn("Non-fatal error cleaning up process tree. Processes may still be running", exception);
        }
    }

    /**
     * Check if the process is currently alive.
     * @return true if alive, false otherwise
     */
    @Override
    public boolean isAlive() {
        return m_process.isAlive();
    }

    @Override
    public void close() {
        // After this m_process is null, so a later isAlive throws NullPointerException and the
        // instance cannot be reused.
        stop();
        m_process = null;
    }

    /**
     * Retry to connect to gRPC server until it is ready for request.
     * The connection will be done via a non-blocking call
     * periodically with a retry delay until the connection is ready.
     * @throws TimeoutException if the channel is not ready within the timeout
     */
    public void waitForGrpcChannelReady() throws TimeoutException {
        // Calls getState(true) on each attempt, which also asks an idle channel to start
        // connecting. Throws TimeoutException if READY is not seen within 60 seconds. An
        // UnsupportedOperationException from getState ends polling at once.
        s_logger.info("Waiting for gRPC channel to server to be ready");

        String abortMsg = "gRPC ManagedChannel.getState aborted due to error: {} in {} milliseconds";
        String failedAttemptMsg = "Attempt {}: gRPC channel to server was not ready yet. Retry in {} milliseconds";
        String failureMsg = "gRPC channel to server still unhealthy after {} attempts in {} milliseconds. Ending retries";
        String successMsg = "gRPC channel to server was ready after {} attempts in {} milliseconds";
        String timeoutMsg = String.format("gRPC channel to server reached timeout limit %s milliseconds", RETRY_TIMEOUT_MILLISECONDS);

        // Any result other than true is retried; the supplier below only returns Boolean.
        RetryPolicy retryPolicy = new RetryPolicy()
                .retryIf(result -> !(Boolean)result)
                .withMaxRetries(UNLIMITED_RETRY)
                .withDelay(RETRY_DELAY_MILLISECONDS, TimeUnit.MILLISECONDS)
                .withMaxDuration(RETRY_TIMEOUT_MILLISECONDS, TimeUnit.MILLISECONDS)
                .abortOn(UnsupportedOperationException.class);
        // Fetched once before polling, so every attempt checks the same channel.
        ManagedChannel managedChannel = getGrpcChannel();

        // Return value of ConnectivityState.READY means gRPC channel to server is healthy and is ready for request
        boolean isGrpcChannelReady = Failsafe.with(retryPolicy)
                .onFailedAttempt((result, throwable, context) ->
                        s_logger.debug(failedAttemptMsg, context.getExecutions(), RETRY_DELAY_MILLISECONDS))
                .onAbort((result, throwable, context) ->
                        s_logger.error(abortMsg, throwable.toString(), context.getElapsedTime().toMillis()))
                .onFailure((result, throwable, context) ->
                        s_logger.error(failureMsg, context.getExecutions(), context.getElapsedTime().toMillis()))
                .onSuccess((result, context) ->
                        s_logger.info(successMsg, context.getExecutions(), context.getElapsedTime().toMillis()))
                .get(() -> managedChannel.getState(true) == ConnectivityState.READY);

        if (!isGrpcChannelReady) {
            throw new TimeoutException(timeoutMsg);
        }
    }

    /**
     * Must receive the same GrpcChannelSecret whose passwords were given to the Python process on
     * its command line. Otherwise the outgoing headers and the response check will not match what
     * that process holds.
     */
    protected List<ClientInterceptor> getGrpcChannelInterceptors(GrpcChannelSecret channelSecret) {
        return Arrays.asList(
                    new RequestTraceClientInterceptor(new EnvironmentTraceIdGenerator()),
                    // Append identifying headers to request
                    new AppendIdentifyingHeadersClientInterceptor(channelSecret.getRequestPassword()),
                    // Validate identifying headers from response
                    new ValidateResponseHeadersClientInterceptor(channelSecret.getResponsePassword())
        );
    }
}
