/*
 * Hosts a gRPC DiscoveryService on one port and can move it to another. start, restartServer and
 * stop are synchronized on the instance and share m_server and m_port. start always stops the
 * running server first, and restartServer calls start only when the configured port is set and
 * differs from the running one. Each GetServiceInstances request is answered from the lookup
 * function, converting every ServiceInstanceInfo into a ServiceInstance.
 */
package com.vallalor.discovery.grpc;

import com.vallalor.discovery.v1.DiscoveryServiceGrpc;
import com.vallalor.discovery.v1.GetServiceInstancesRequest;
import com.vallalor.discovery.v1.GetServiceInstancesResponse;
import com.vallalor.discovery.v1.ServiceInstance;
import com.vallalor.service.discovery.ServiceInstanceInfo;

import io.grpc.Server;
import io.grpc.Status;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;
import io.grpc.stub.StreamObserver;

import java.io.IOException;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The discovery server of a worker: a gRPC server on {@value #PORT_PROPERTY} that answers which
 * instances of a service are registered, from the given lookup (the agent's service discovery).
 * A change of the port restarts it there.
 */
public class ColumboGrpcServer {

    public static final String PORT_PROPERTY = "tabadminagent.columbo.port";

    private static final Logger LOGGER = LoggerFactory.getLogger(ColumboGrpcServer.class);
    /**
     * Grace period for in-flight calls before stop forces shutdownNow.
     */
    private static final long SHUTDOWN_SECONDS = 10;

    private final Function<String, List<ServiceInstanceInfo>> m_instances;
    private Server m_server;
    /**
     * The last port started on; it is kept after stop and is only compared while a server runs.
     */
    private int m_port;

    public ColumboGrpcServer(Function<String, List<ServiceInstanceInfo>> instances) {
        m_instances = instances;
    }

    /** Starts the server on the given port, stopping the one that runs if any. */
    public synchronized void start(int port) throws IOException {
        // Stopping first frees the old port and leaves no second server running. If building or
        // starting the new one throws IOException, m_server stays null and no server runs.
        stop();
        m_server = NettyServerBuilder.forPort(port).addService(new DiscoveryService()).build().start();
        m_port = port;
        LOGGER.info("Discovery gRPC server listening on port {}", port);
    }

    /**
     * Restarts the server on the port the properties give, if that differs from the one it runs
     * on (or it does not run).
     */
    public synchronized void restartServer(Properties properties) throws IOException {
        final String value = properties.getProperty(PORT_PROPERTY);
        // A missing or blank value leaves the server unchanged, whether it is running or not.
        if (value == null || value.trim().isEmpty()) {
            LOGGER.warn("No {} in the configuration; the discovery gRPC server stays as it is", PORT_PROPERTY);
            return;
        }
        // Whitespace is trimmed first, so " 8080 " gives 8080; a non-numeric value makes parseInt
        // throw NumberFormatException to the caller.
        final int port = Integer.parseInt(value.trim());
        // Example: running on 8080 with 8080 configured returns here; 9090 configured, or no
        // running server, calls start(9090).
        if (m_server != null && !m_server.isShutdown() && port == m_port) {
            return;
        }
        start(port);
    }

    public synchronized void stop() {
        if (m_server == null) {
            return;
        }
        m_server.shutdown();
        try {
            if (!m_server.awaitTermination(SHUTDOWN_SECONDS, TimeUnit.SECONDS)) {
                m_server.shutdownNow();
            }
        } catch (InterruptedException e) {
            // On interruption the server is forced down and the thread's interrupt flag is
            // restored for the caller.
            m_server.shutdownNow();
            Thread.currentThread().interrupt();
        }
        LOGGER.info("Discovery gRPC server on port {} stopped", m_port);
        m_server = null;
    }

    /**
     * An inner, non-static class, so it reads the enclosing lookup function m_instances.
     */
    private final class DiscoveryService extends DiscoveryServiceGrpc.DiscoveryServiceImplBase {
        @Override
        public void getServiceInstances(GetServiceInstancesRequest request,
                                        StreamObserver<GetServiceInstancesResponse> responseObserver) {
            // Proto3 strings default to empty, so an absent name arrives as "" and is refused with
            // INVALID_ARGUMENT.
            if (request.getServiceName().isEmpty()) {
                responseObserver.onError(Status.INVALID_ARGUMENT.withDescription("No service name").asRuntimeException());
                return;
            }
            try {
                final GetServiceInstancesResponse.Builder response = GetServiceInstancesResponse.newBuilder();
                for (ServiceInstanceInfo info : m_instances.apply(request.getServiceName())) {
                    final ServiceInstance.Builder instance = ServiceInstance.newBuilder()
                            .setService(request.getServiceName())
                            .putAllPorts(info.getPorts())
                            .setNeedsStatusCheck(info.getNeedsStatusCheck());
                    // Id and host are set only when non-null, since protobuf builder setters
                    // reject null.
                    if (info.getId() != null) {
                        instance.setId(info.getId());
                    }
                    if (info.getHost() != null) {
                        instance.setHost(info.getHost());
                    }
                    response.addInstances(instance);
                }
                responseObserver.onNext(response.build());
                responseObserver.onCompleted();
            } catch (RuntimeException e) {
                LOGGER.warn("Finding the instances of {} failed", request.getServiceName(), e);
                // A failure in the lookup, or while building instances, ends the call with
                // INTERNAL carrying the exception's message.
                responseObserver.onError(Status.INTERNAL.withDescription(e.getMessage()).withCause(e).asRuntimeException());
            }
        }
    }
}
