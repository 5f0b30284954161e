package com.elverel.nativeapi;

import java.util.Optional;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Where the clients of the viz worker reach it: in process, or, with the HybridGRPCVizqlWorker
 * feature of a viz server process, at the gRPC endpoint the native API was started with
 * ("worker[id].vizqlworker.host" and "...port").
 */
public final class ConfigureVizqlWorkerClient {
    private static final Logger LOGGER = LoggerFactory.getLogger(ConfigureVizqlWorkerClient.class);

    private static volatile String s_grpcTarget;

    private ConfigureVizqlWorkerClient() {
    }

    /**
     * Takes the endpoint from the properties the native API was started with.
     */
    public static void configure(Properties props) {
        String target = null;
        if (props.getProperty("process_type", "").equalsIgnoreCase("vizqlserver")
            && Boolean.parseBoolean(props.getProperty("features.HybridGRPCVizqlWorker", "false"))) {
            String prefix = "worker" + props.getProperty("worker_id", "") + ".vizqlworker.";
            String host = props.getProperty(prefix + "host", "");
            String port = props.getProperty(prefix + "port", "");
            if (!host.isEmpty() && !port.isEmpty()) {
                target = host + ":" + port;
            }
        }
        s_grpcTarget = target;
        LOGGER.info("Viz worker clients use {}", target == null ? "the in-process worker" : "gRPC at " + target);
    }

    /**
     * The gRPC endpoint ("host:port") of the viz worker; empty when the worker runs in process.
     */
    public static Optional<String> getGrpcTarget() {
        return Optional.ofNullable(s_grpcTarget);
    }
}
