/*
 * Configures the data server's gRPC side. The main server exists only when
 * features.DataserverGrpcAccess is set. Whether each service runs and its thread count come from
 * the Spring Environment, and ports come from PortConfiguration, both through
 * DataserverConfiguredService. The injected interceptor list is extended with an MDC-restoring
 * interceptor and, optionally, an ART tracing interceptor. The status translator, status factory
 * and clock are lazy, so they are built on first use.
 */
package com.elverel.dataserver.config;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.grpc.channels.GrpcServerFactory;
import com.vallalor.grpc.channels.IServerConfiguration;
import com.vallalor.grpc.channels.monolithforked.PortConfiguration;
import com.vallalor.grpc.status.StatusServerFactory;
import com.elverel.art.ActivityTracer;
import com.elverel.art.grpc.interceptors.ARTServerInterceptor;
import com.elverel.controller.dataserver.errorhandling.StatusExceptionTranslator;
import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.dataserver.grpc.DataServerService;
import com.elverel.dataserver.grpc.GrpcServer;

import io.grpc.ForwardingServerCall;
import io.grpc.Metadata;
import io.grpc.ServerCall;
import io.grpc.ServerCallHandler;
import io.grpc.ServerInterceptor;
import io.grpc.Status;

import java.time.Clock;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.core.env.Environment;

@Configuration
public class GrpcServerConfig {
	@Bean @Autowired
	@ConditionalOnAppConfiguration(key="features.DataserverGrpcAccess")
	public GrpcServer grpcServer(Environment environment, PortConfiguration portConfiguration,
			DataServerService service, @Qualifier("serverInterceptors") List<ServerInterceptor> serverInterceptors,
			IAppConfig app) {
		IServerConfiguration serverConfig = new DataserverConfiguredService(environment, portConfiguration);
		// The shared list is changed in place. Both inserts go to index 0, so [a, b] becomes [mdc,
		// a, b] and, with ART enabled, [art, mdc, a, b].
		serverInterceptors.add(0, getMdcInterceptor());
		if (app.getBool("dataserver.enable_art")) {
			boolean logGrpc = app.getBool("dataserver.log_art_grpc");
			serverInterceptors.add(0, new ARTServerInterceptor(ActivityTracer.instance(), "grpc.request", logGrpc));
		}

		GrpcServerFactory serverFactory = new GrpcServerFactory(serverConfig, serverInterceptors);
		return new GrpcServer(serverFactory, service);
	}

	/**
	 * The factory of the gRPC servers that the scan finds beside the data server's own (the authorization
	 * service's), on the same configuration: a server is built only where dataserver.<name>.server.enabled.
	 */
	@Bean
	public GrpcServerFactory grpcServerFactory(Environment environment, PortConfiguration portConfiguration) {
		// The factory gets its own empty list, so none of the serverInterceptors or the MDC and
		// ART interceptors apply to these servers.
		return new GrpcServerFactory(new DataserverConfiguredService(environment, portConfiguration), new ArrayList<>());
	}

	private ServerInterceptor getMdcInterceptor() {
        return new ServerInterceptor() {
			@Override
			public <ReqT, RespT> ServerCall.Listener<ReqT> interceptCall(ServerCall<ReqT, RespT> call, Metadata headers,
					ServerCallHandler<ReqT, RespT> next) {
				return next.startCall(new ForwardingServerCall.SimpleForwardingServerCall<ReqT, RespT>(call) {
					// Both maps start as the MDC of the thread creating the call. sendHeaders
					// re-captures them just before and just after sending headers.
					Map<String, String> m_previousContextMap = MDC.getCopyOfContextMap();
					Map<String, String> m_parentContextMap = MDC.getCopyOfContextMap();
					@Override
					public void sendHeaders(Metadata headers) {
						m_previousContextMap = MDC.getCopyOfContextMap();
						super.sendHeaders(headers);
						m_parentContextMap = MDC.getCopyOfContextMap();
					}

					@Override
					public void sendMessage(RespT message) {
						super.sendMessage(message);
						// After each response message, the MDC reverts to what it held before the
						// headers were sent.
						MDC.setContextMap(m_previousContextMap);
					}

					@Override
					public void close(Status status, Metadata trailers) {
						// Before closing, the MDC is set to its state right after the headers were
						// sent.
						MDC.setContextMap(m_parentContextMap);
						super.close(status, trailers);
					}
				}, headers);
			}
		};
	}

	@Bean @Lazy
	public StatusExceptionTranslator exceptionTranslator() {
		return new StatusExceptionTranslator("dataServerService");
	}

	@Bean @Lazy
	public StatusServerFactory statusFactory() {
		return new StatusServerFactory("dataServerService");
	}

	@Bean @Lazy
	public Clock clock() {
		return Clock.systemDefaultZone();
	}

	private static class DataserverConfiguredService implements IServerConfiguration {
		private final Environment m_environment;
		private final PortConfiguration m_portConfiguration;

		DataserverConfiguredService(Environment environment, PortConfiguration portConfiguration) {
			m_environment = environment;
			m_portConfiguration = portConfiguration;
		}

		@Override
		public boolean isServiceEnabled(String serviceName) {
			// A service named x is enabled only by dataserver.x.server.enabled; an absent key
			// means disabled.
			return m_environment.getProperty("dataserver." + serviceName + ".server.enabled", Boolean.class, false);
		}

		@Override
		public int getThreadCount(String serviceName) {
			// Reads dataserver.x.thread_count, giving 0 when unset; what 0 means is left to the
			// factory.
			return m_environment.getProperty("dataserver." + serviceName + ".thread_count", Integer.class, 0);
		}

		@Override
		public int getPort(String serviceName) {
			// Ports come from the port configuration, not from the Environment keys above.
			return m_portConfiguration.getServicePort(serviceName);
		}

	}
}
