/*
 * Runs a Thrift maintenance server beside the web application, on a port of its own. The
 * constructor looks up the port for this service instance, binds a server socket there and builds
 * a single-threaded TSimpleServer that dispatches calls to the injected handler. Spring then calls
 * start, which hands the blocking serve loop to a dedicated daemon thread. On shutdown, stop ends
 * both the executor and the server. A nested event handler only logs connection events.
 */
package com.elverel.api.support;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.vallalor.core.config.IAppConfig;
import com.elverel.app.vizportal.config.VizportalAppEnvironment;
import com.elverel.config.ServiceRegistrationHolder;
import com.elverel.service.ServiceConfiguration;
import com.elverel.tabadmin.configuration.PortConfigurationExtractor;
import com.elverel.vizportal.endpoint.VizportalMaintenanceService;

import java.net.InetAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.thrift.TProcessor;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.server.ServerContext;
import org.apache.thrift.server.TServer;
import org.apache.thrift.server.TServerEventHandler;
import org.apache.thrift.server.TSimpleServer;
import org.apache.thrift.transport.TServerSocket;
import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ThriftController {

    private TServer m_server;
    /**
     * serve() blocks for the life of the server, so it gets its own thread instead of the Spring
     * startup thread; as a daemon, that thread alone does not keep the JVM running.
     */
    private ExecutorService m_executor = Executors.newSingleThreadExecutor(new ThreadFactoryBuilder().setNameFormat("VizportalMaintenanceServiceThread").setDaemon(true).build());

    private static final Logger LOGGER = LoggerFactory.getLogger(ThriftController.class);

    @Autowired
    public ThriftController(IAppConfig app, VizportalThriftServiceHandler handler, ServiceRegistrationHolder registration) throws TTransportException {
        PortConfigurationExtractor portConfigurationExtractor = new PortConfigurationExtractor(app.getAllProperties());
        // The instance id is passed with the service name and the "maintenance" key, so the port
        // lookup is made per service instance.
        int instanceId = new VizportalAppEnvironment(registration).getServiceEnvironment().getInstanceId();
        int port = portConfigurationExtractor.getPortForServiceInstance(ServiceConfiguration.VIZPORTAL.getServiceName(), "maintenance", instanceId);
        // Binding happens here, so a port that cannot be bound raises TTransportException out of
        // the constructor and bean creation fails.
        TServerTransport transport = new TServerSocket(port);
        TProcessor processor = new VizportalMaintenanceService.Processor(handler);
        LOGGER.info("initializing vizportal maintenance on port {}", port);
        // The two true flags of TBinaryProtocol.Factory turn on strict read and strict write, so
        // messages must carry versioned headers. TSimpleServer handles one client connection at a
        // time on the serving thread.
        m_server = new TSimpleServer(new TServer.Args(transport).processor(processor).inputProtocolFactory(new TBinaryProtocol.Factory(true, true)));
        m_server.setServerEventHandler(new VizportalMaintenanceServerEventHandler());
    }

    @PostConstruct
    public void start() {
        // start returns at once; the serve loop keeps running on the executor thread until the
        // server is stopped.
        m_executor.submit(() -> {
            LOGGER.info("starting vizportal maintenance");
            m_server.serve();
        });
    }

    @PreDestroy
    public void stop() {
        LOGGER.info("stopping vizportal maintenance");
        // shutdown() only refuses new tasks and does not interrupt the running serve loop, which
        // is why m_server.stop() is also called to end it.
        m_executor.shutdown();
        if (m_server != null) {
            m_server.stop();
        }
    }

    @SuppressWarnings("squid:S1186")
    private static class VizportalMaintenanceServerEventHandler implements TServerEventHandler {
        public void preServe() {
            LOGGER.info("vizportal maintenance: preServe");
        }

        public ServerContext createContext(TProtocol input, TProtocol output) {
            LOGGER.info("vizportal maintenance: client {} connected", getClientAddrFromTransport(input.getTransport()));
            // Returning null means no per-connection state is kept; deleteContext and
            // processContext get this null and do not use it.
            return null;
        }

        public void deleteContext(ServerContext serverContext, TProtocol input, TProtocol output) {
            LOGGER.info("vizportal maintenance: client {} disconnected", getClientAddrFromTransport(input.getTransport()));
        }

        public void processContext(ServerContext serverContext, TTransport inputTransport, TTransport outputTransport) {
            LOGGER.info("vizportal maintenance: client {} processing", getClientAddrFromTransport(inputTransport));
        }

        private InetAddress getClientAddrFromTransport(TTransport transport) {
            // Only socket transports expose a peer address; any other transport yields null, which
            // is what gets logged.
            return transport instanceof TSocket ? ((TSocket)transport).getSocket().getInetAddress() : null;
        }
    }

}
