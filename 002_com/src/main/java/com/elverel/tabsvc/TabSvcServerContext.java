package com.elverel.tabsvc;

import com.google.common.base.Preconditions;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.TabServiceManager;
import com.elverel.service.thrift.ServerTransportFactory;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabsvc.resurrection.FileBasedResurrectionDataRepository;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.thrift.TProcessor;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.server.TServer;
import org.apache.thrift.server.TThreadPoolServer;
import org.apache.thrift.transport.TServerTransport;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Provides the context for the network server to listen for TabSvc commands.
 *
 */
@Component
class TabSvcServerContext {
    private static final Logger LOG = LoggerFactory.getLogger(TabSvcServerContext.class);
    private Thread m_serverThread;
    private TServer m_server;
    private boolean m_stopRequested = false;
    private TServerTransport m_serverTransport = null;
    private final IConfiguration m_configuration;
    private final ServiceEnvironment m_serviceEnvironment;
    private TabSvcHandler m_handler;

    @Autowired
    TabSvcServerContext(ServiceEnvironment environment, IConfiguration configuration) {
        Preconditions.checkNotNull(environment);
        m_serviceEnvironment = environment;
        m_configuration = configuration;
    }

    /**
     * Creates the server transport lazily on first use
     */
    private TServerTransport getServerTransport() {
        // The transport is created on the first call, which is made on the server thread.
        if (m_serverTransport == null) {
            final String transportName = TabServiceManager.getTransportName(m_serviceEnvironment, true);
            LOG.debug("Creating server transport for TabSvc. Transport name: {}.", transportName);
            m_serverTransport = ServerTransportFactory.newServerTransportInstance(transportName);
        }

        return m_serverTransport;
    }

    /**
     * Starts the server loop on a separate thread
     */
    @PostConstruct
    public void start() {
        // The handler is created here, before the thread starts. stop() relies on it and does not
        // check it for null.
        m_handler = new TabSvcHandler(
                new FileBasedResurrectionDataRepository(m_serviceEnvironment),
                m_configuration);
        final TProcessor processor = getTabSvcProcessor(m_handler);
        // serve() blocks until the server is stopped, so it runs on its own thread and start()
        // returns.
        m_serverThread = new Thread(() -> {
            LOG.debug("Creating the TabSvc server loop");

            final TServer server;
            synchronized (TabSvcServerContext.this) {
                if (m_stopRequested) {
                    LOG.info("TabSvc server loop not started, the service is stopping.");
                    return;
                }
                final TThreadPoolServer.Args options = new TThreadPoolServer.Args(getServerTransport())
                        .processor(processor)
                        .inputProtocolFactory(new TBinaryProtocol.Factory(true, true));
                m_server = new TThreadPoolServer(options);
                server = m_server;
            }
            LOG.info("Starting TabSvc server loop.");
            server.serve();
            LOG.info("TabSvc server loop ended");
        });
        LOG.debug("Starting TabSvc server thread");
        m_serverThread.start();
    }

    /**
     * Shuts down the handler and stops the server loop.
     */
    @PreDestroy
    /* package */ void stop() {
        LOG.info("Shutting down the TabSvc service handler.");
        // The handler is shut down before the server loop is stopped.
        m_handler.shutdown();
        LOG.debug("Stopping the server loop");
        // m_server is assigned on the server thread, so it is still null if that thread has not
        // reached that point yet. In that case the thread sees the stop request and does not serve.
        synchronized (this) {
            m_stopRequested = true;
            if (m_server != null) {
                m_server.stop();
            }
        }
    }

    /**
     * Creates the processor used by the server loop.
     */
    private static TProcessor getTabSvcProcessor(TabSvcHandler handler) {
        return new TabSvcService.Processor<>(handler);
    }
}
