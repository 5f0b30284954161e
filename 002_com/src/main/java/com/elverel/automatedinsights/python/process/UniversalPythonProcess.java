package com.elverel.automatedinsights.python.process;

import com.elverel.automatedinsights.python.grpc.interceptors.authentication.GrpcChannelSecret;

import io.grpc.ManagedChannel;
import io.grpc.ManagedChannelBuilder;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A python process reached over a local plaintext GRPC channel
 */
public class UniversalPythonProcess extends PythonProcess {
    /**
     * Upper bound on how long closeChannel waits for the channel to terminate.
     */
    private static final Integer CHANNEL_CLOSE_TIMEOUT_MILLISECONDS = 5000;

    private static Logger s_logger = LoggerFactory.getLogger(UniversalPythonProcess.class);
    private ManagedChannel m_channel;

    /**
     * Primary constructor
     *
     * @param process A process
     * @param port A port number
     * @param channelSecret The secret for use when communicating with the GRPC channel
     */
    public UniversalPythonProcess(final Process process, final int port, final GrpcChannelSecret channelSecret) {
        super(process);
        // Plaintext goes only to localhost; interceptors built from channelSecret are attached to
        // every call on this channel.
        m_channel = ManagedChannelBuilder.forTarget("localhost:" + port)
                .intercept(getGrpcChannelInterceptors(channelSecret))
                .usePlaintext()
                .build();
    }

    @Override
    public ManagedChannel getGrpcChannel() {
        return m_channel;
    }

    @Override
    public void close() {
        // The channel is shut down before the base class closes the process.
        closeChannel();
        super.close();
    }

    private void closeChannel() {
        if (null == m_channel) {
            s_logger.info("Channel is null. Nothing to close");
            return;
        }

        s_logger.info("Closing grpc channel");
        // perform best effort to terminate the channel but allow an exception
        try {
            m_channel.shutdownNow();
            // This waits at most 5000 ms. A timeout returns normally, so the field is cleared even
            // if the channel has not terminated.
            m_channel.awaitTermination(CHANNEL_CLOSE_TIMEOUT_MILLISECONDS, TimeUnit.MILLISECONDS);
            // Cleared only on success, so a second close() just logs and returns. After an
            // exception the field stays set for the isTerminated check below.
            m_channel = null;
        } catch (Exception e) {
            s_logger.warn(String.format("Non-fatal error cleaning up channel. Channel termination state: %s ",
                    m_channel.isTerminated()), e);
        }
    }
}
