/*
 * Runs the gRPC endpoint that receives independent gateway logs. The constructor fixes a server
 * configuration whose port comes from the "tsig.logs" registration entry. The PostConstruct hook
 * builds and starts the server only when "gateway.tsig.enabled" is true, and the PreDestroy hook
 * shuts it down. m_grpcServer carries the running server between the two hooks.
 */
package com.elverel.cluster.independentgateway;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.grpc.channels.GrpcServerFactory;
import com.vallalor.grpc.channels.IServerConfiguration;
import com.elverel.config.ServiceRegistrationHolder;

import io.grpc.Server;
import io.grpc.ServerInterceptor;

import java.io.IOException;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class GrpcServer
{
  /**
   * Read once at startup; when false, no server is built.
   */
  private static final String INDEPENDENT_GATEWAY_ENABLED = "gateway.tsig.enabled";

  /**
   * Name under which the factory builds the logs server.
   */
  private static final String SERVICE_NAME = "independentGatewayLogs";

  private static final Logger LOGGER = LoggerFactory.getLogger(GrpcServer.class);

  private final GrpcServerFactory m_serverFactory;
  private final IndependentGatewayLogsGrpcAdapter m_independentGatewayLogsAdapter;
  private final IAppConfig m_app;
  /**
   * Null until a successful start, and null again after a failed start or a stop.
   */
  private Server m_grpcServer;



  /** Provide basic configuration for the gRPC server. */
  private static class IGLogsGrpcServerConfig implements IServerConfiguration
  {
    private final ServiceRegistrationHolder m_registration;

    IGLogsGrpcServerConfig(ServiceRegistrationHolder registration)
    {
      m_registration = registration;
    }

    @Override
    public boolean isServiceEnabled(String serviceName)
    {
      // We always want this gateway  service to be enabled. So implementation returns hardcoded true value
      return true;
    }

    @Override
    public int getThreadCount(String serviceName)
    {
      // Use the default number of gRPC threads
      return 0;
    }

    @Override
    public int getPort(String serviceName)
    {
      // The port is read from the service registration on every call under the "tsig.logs" key,
      // whatever service name is passed.
      return m_registration.getInfo().getPort("tsig.logs");
    }
  }



  @Autowired
  public GrpcServer(
    ServiceRegistrationHolder registration,
    IAppConfig app,
    @Qualifier("serverInterceptors") List<ServerInterceptor> serverInterceptors,
    IndependentGatewayLogsGrpcAdapter independentGatewayLogsAdapter)
  {
    // Only the configuration and interceptors are fixed here; the server itself is built later in
    // grpcServerStart.
    IServerConfiguration serverConfig = new IGLogsGrpcServerConfig(registration);
    m_serverFactory = new GrpcServerFactory(serverConfig, serverInterceptors);
    m_independentGatewayLogsAdapter = independentGatewayLogsAdapter;
    m_app = app;
  }

  @PostConstruct
  private void grpcServerStart() throws IOException
  {
    try
    {
      // When disabled, the method returns before building, so m_grpcServer stays null and
      // grpcServerStop has nothing to shut down.
      if (!m_app.getBool(INDEPENDENT_GATEWAY_ENABLED))
      {
        LOGGER.info("Independent Gateway disabled");
        return;
      }

      m_grpcServer = m_serverFactory.buildGrpcServer(SERVICE_NAME,
        m_independentGatewayLogsAdapter);

      // If the factory returns null, nothing is started and no error is raised.
      if (m_grpcServer != null)
      {
        m_grpcServer.start();
        LOGGER.info("Independent Gateway Logs Service started on port: "
            + "{}", m_grpcServer.getPort());
      }
    }
    catch (IOException ioe)
    {
      // make sure to null the server out on error cases
      m_grpcServer = null;
      // Rethrowing from a PostConstruct method makes Spring fail creation of this bean, which
      // stops startup from proceeding with a half-started server.
      throw new IOException("Failed to start IG Logs Service Service", ioe);
    }
  }

  @PreDestroy
  public void grpcServerStop()
  {
    if (m_grpcServer != null)
    {
      // shutdownNow cancels in-flight calls instead of waiting for them to finish.
      m_grpcServer.shutdownNow();
    }

    m_grpcServer = null;
  }
}
