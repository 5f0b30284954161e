package com.elverel.core.grpc;

import com.vallalor.grpc.channels.GrpcServerFactory;

import io.grpc.BindableService;
import io.grpc.Server;

import java.io.IOException;
import java.util.Collection;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.util.ObjectUtils;

/**
 * {@link SharedGrpcServer} is the gRPC server for shared gRPC services.
 */
public class SharedGrpcServer {
  private static final Logger LOGGER = LoggerFactory.getLogger(SharedGrpcServer.class);

  private static final String SERVER_NAME = "monolith_grpc";
  private Server m_server;

  private final ApplicationContext m_applicationContext;
  private final GrpcServerFactory m_grpcServerFactory;
  private final Function<String, Boolean>
      m_featureFlagConfig; /* Function.apply(featureFlag) returns true if feature flag is enabled */

  public SharedGrpcServer(GrpcServerFactory grpcServerFactory, ApplicationContext applicationContext,
      Function<String, Boolean> featureFlagConfig) {
    m_grpcServerFactory = grpcServerFactory;
    m_applicationContext = applicationContext;
    m_featureFlagConfig = featureFlagConfig;
  }

  /**
   * Look for all beans annotated with @SharedService and register them. The SharedService.featureFlag (if specified)
   * will be evaluated and if the flag is not enabled, it will not be registered.
   */
  @PostConstruct
  public void startServer() throws IOException {
    Collection<BindableService> services = getSharedServices();
    LOGGER.info("Found shared gRPC services: " + services);

    // With no services, no server is built and m_server stays null, so shutdownServer does
    // nothing.
    if (services.isEmpty()) {
      LOGGER.info("No shared gRPC services found.");
      return;
    }

    // The factory may return null when this server is not enabled; that case is handled below and
    // also leaves shutdownServer with nothing to stop.
    m_server = m_grpcServerFactory.buildGrpcServer(SERVER_NAME, services.toArray(new BindableService[] {}));

    if (m_server == null) {
      LOGGER.info("{} server not enabled.", SERVER_NAME);
      return;
    }

    LOGGER.info("Starting shared gRPC Server.");
    // An IOException here, such as a failed port bind, propagates out of this @PostConstruct
    // method and fails bean initialization.
    m_server.start();
    // This must follow start(), because gRPC reports the port only once the server is bound.
    int port = m_server.getPort();
    LOGGER.info("Shared gRPC Server started on port {}", port);
  }

  /**
   * Gather all services annotated with @SharedService that are also instances of BindableService
   *
   * @return Collection of BindableService objects enabled for the server.
   */
  private Collection<BindableService> getSharedServices() {
    // Gather all services annotated with @SharedService that are also instances of BindableService
    return m_applicationContext.getBeansWithAnnotation(SharedService.class).values().stream()
        .filter(x -> x instanceof BindableService)
        .map(BindableService.class::cast)
        .filter(this::isServiceEnabled)
        .collect(Collectors.toList());
  }

  /**
   * A service without a flag, or with an empty one, is always enabled. Otherwise the flag name is
   * passed unchanged to the configured function, and its answer decides.
   */
  private boolean isServiceEnabled(BindableService service) {
    String serviceName = service.getClass().getSimpleName();
    SharedService annotation = service.getClass().getAnnotation(SharedService.class);
    String featureFlag = annotation.featureFlag();
    if (ObjectUtils.isEmpty(featureFlag)) {
      LOGGER.info("Service {} is enabled.  No feature flag configured.", serviceName);
      return true; // no featureFlag means enabled
    }
    boolean isEnabled = m_featureFlagConfig.apply(featureFlag);
    if (isEnabled) {
      LOGGER.info("Service {} is enabled by feature flag {}.", serviceName, featureFlag);
    } else {
      LOGGER.info("Service {} is NOT enabled by feature flag {}.", serviceName, featureFlag);
    }
    return isEnabled;
  }

  @PreDestroy
  public void shutdownServer() {
    // the server might not have been started, so ensure we got one
    if (m_server != null) {
      LOGGER.info("Shutting down Shared grpc Server.");
      // This starts an orderly shutdown: new calls are rejected, in-flight calls may finish, and
      // this method does not wait for termination.
      m_server.shutdown();
    }
  }
}
