/*
 * Ties the gRPC server for DataServerService to the bean lifecycle: it is built and started after
 * construction and shut down before destruction. The field holds the running server, or null when
 * startup failed or the server was stopped.
 */
package com.elverel.dataserver.grpc;

import com.vallalor.grpc.channels.GrpcServerFactory;

import io.grpc.BindableService;
import io.grpc.Server;

import java.io.IOException;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * gRPC server for dataServerService
 */
public class GrpcServer {
	private final Logger m_logger = LoggerFactory.getLogger(GrpcServer.class);
	
	private final GrpcServerFactory m_serverFactory;
	private final DataServerService m_service;
	private Server m_grpcServer;
	
	public GrpcServer(GrpcServerFactory serverFactory, DataServerService service) {
		m_serverFactory = serverFactory;
		m_service = service;
	}

	/**
	 * Builds and starts a server using the dataServerService service.
	 */
	@PostConstruct
	public void grpcStart() throws IOException
	{
		try {
			// On an IOException the field is cleared and a wrapped exception is rethrown, so a
			// later grpcStop does nothing.
			m_grpcServer = m_serverFactory.buildGrpcServer("dataServerService", new BindableService[]{m_service});
			m_grpcServer.start();
			m_logger.info("dataServerService gRPC server started on port " +  m_grpcServer.getPort());
		} catch(IOException ioe) {
			m_grpcServer = null;
			throw new IOException("Failed to start dataServerService gRPC service", ioe);
		}
	}

	/*
	 * Stops and destroys the gRPC server
	 */
	@PreDestroy
	public void grpcStop()
	{
		// shutdownNow cancels calls that are still running instead of draining them, and the null
		// check makes a second call a no-op.
		if( m_grpcServer != null ) { m_grpcServer.shutdownNow(); }
		m_grpcServer = null;
	}
}
