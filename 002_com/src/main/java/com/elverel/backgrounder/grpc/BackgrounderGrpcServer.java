package com.elverel.backgrounder.grpc;

import com.vallalor.grpc.channels.GrpcServerFactory;

import io.grpc.BindableService;
import io.grpc.Server;

import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

/**
 * gRPC server for backgrounders. Disabled by default, enabled by config. If there are no services deployed, won't give it a port.
 */
public class BackgrounderGrpcServer {

	private static final Logger LOGGER = LoggerFactory.getLogger(BackgrounderGrpcServer.class);

	private static final String SERVER_NAME = "backgrounder_grpc";

	private Server m_server;
	private final GrpcServerFactory m_grpcServerFactory;
	private final ApplicationContext m_applicationContext;

	public BackgrounderGrpcServer(GrpcServerFactory grpcServerFactory, ApplicationContext applicationContext) {
		m_grpcServerFactory = grpcServerFactory;
		m_applicationContext = applicationContext;
	}


	/**
	 * Starts a new instance of the grpc server. This method is intended to be called from a bean registry.
	 *
	 * @throws IOException if an error occurs during server start up.
	 */
	@PostConstruct
	public void startServer() throws IOException {

		Collection<BindableService> services = getbackgrounderServices();
		LOGGER.info("Found backgrounder gRPC services: " + services);

		if (services.isEmpty()) {
			LOGGER.info("No backgrounder gRPC services found.");
			return;
		}

		m_server = m_grpcServerFactory.buildGrpcServer(SERVER_NAME, services.toArray(new BindableService[0]));

		if (m_server == null) {
			LOGGER.info("{} server not enabled.", SERVER_NAME);
			return;
		}

		LOGGER.info("Starting backgrounder gRPC Server.");
		try {
			m_server.start();
			int port = m_server.getPort();
			LOGGER.info("backgrounder gRPC Server started on port {}", port);

		}
		catch (IOException ioe) {
			m_server = null;
			throw new IOException("Failed to start backgrounder gRPC service", ioe);
		}
	}

	private Collection<BindableService> getbackgrounderServices() {
		List<BindableService> res = new LinkedList<>();
		/* This resolves to only a single service, which is the backgrounderGrpcService.*/
		res.add(m_applicationContext.getBean(BackgrounderGrpcService.class));
		return res;
	}

	@PreDestroy
	public void shutdownServer() {
		if (m_server != null) {
			LOGGER.info("Shutting down backgrounder grpc Server.");
			m_server.shutdown();
		}

		m_server = null;
	}

}
