/*
 * Runs the SiteImportExport Thrift server for this service instance. init reads workgroup.yml from
 * the config directory and returns early when the server is disabled there. Otherwise it looks up
 * the instance's primary port and builds a plain or TLS socket depending on the
 * features.ThriftMTLS flag. It then serves on a single daemon thread, so startup is not blocked
 * while a thread pool server dispatches calls to the injected handler. stop stops the server and
 * shuts the executor down.
 */
package com.elverel.siteimportexport;

import com.google.common.base.Throwables;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.elverel.service.ServiceEnvironment;
import com.elverel.siteimportexport.endpoint.SiteImportExport;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.configuration.PortConfigurationExtractor;
import com.elverel.tabadmin.util.CryptoWorkgroupFile;
import com.elverel.tabadmin.util.SecureThriftHelper;

import java.io.IOException;
import java.net.InetAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.thrift.TProcessor;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.server.TServer;
import org.apache.thrift.server.TThreadPoolServer;
import org.apache.thrift.transport.TSSLTransportFactory;
import org.apache.thrift.transport.TServerSocket;
import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransportException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.CacheManager;
import org.springframework.cache.support.NoOpCacheManager;
import org.springframework.context.annotation.Bean;
import org.springframework.stereotype.Component;

/**
 * Starts the {@link SiteImportExport.Iface} Thrift service and handles
 * requests.
 *
 */
@Component
public class SiteImportExportService {

    private static final Logger LOGGER = LoggerFactory.getLogger(SiteImportExportService.class);
    private TServer m_server;
    private ExecutorService m_executor;
    private final SiteImportExportServiceHandler m_handler;
    private final ServiceEnvironment m_env;
    private IConfiguration m_configuration;

    @Autowired
    public SiteImportExportService(final ServiceEnvironment env,
            final SiteImportExportServiceHandler siteImportExportHandler,
            final IConfiguration configuration) {
        m_handler = siteImportExportHandler;
        m_env = env;
        m_configuration = configuration;
    }

    @PostConstruct
    private void init() throws TTransportException {
        final IConfigurationSettings workgroupConfig = loadWorkgroupConfig(m_env);
        // When disabled, neither m_executor nor m_server is created, and stop tolerates both being
        // null.
        if (workgroupConfig.getBoolean("siteimportexport.server.disabled")) {
            return;
        }
        // A single daemon thread is enough because it only runs the one blocking serve call, and
        // that call alone cannot keep the JVM alive.
        m_executor = Executors.newSingleThreadExecutor(new ThreadFactoryBuilder()
                .setNameFormat("SiteImportExportServiceThread").setDaemon(true).build());

        // extract assigned port
        final PortConfigurationExtractor portConfigurationExtractor =
                new PortConfigurationExtractor(workgroupConfig);
        // The port is looked up in the workgroup config by the service's base name, so each
        // instance binds the port assigned to it there.
        final int assignedPort = portConfigurationExtractor
                .getPrimaryPortForServiceInstance(m_env.getBaseName());

        final TServerTransport transport = getThriftTransport(assignedPort);

        final TProcessor processor = new SiteImportExport.Processor<>(m_handler);
        // TBinaryProtocol.Factory(true, true) turns on strict read and strict write, so incoming
        // messages must carry the protocol version header.
        m_server = new TThreadPoolServer(new TThreadPoolServer.Args(transport)
                .inputProtocolFactory(new TBinaryProtocol.Factory(true, true)).processor(processor));

        // serve blocks until the server is stopped, which is why it runs on the executor instead
        // of inside init.
        m_executor.submit(() -> {
            LOGGER.info("Starting Thrift server...");
            m_server.serve();
        });
    }

    protected TServerTransport getThriftTransport(int port)
            throws TTransportException {
        final boolean useMTLS = m_configuration.getProperty("features.ThriftMTLS", Boolean.class, false);
        LOGGER.info("Feature flag {} is {}", "features.ThriftMTLS", useMTLS);
        if (useMTLS) {
            final TSSLTransportFactory.TSSLTransportParameters params = SecureThriftHelper.getSecurityParams(m_configuration);
            try {
                // With iface null the secure socket binds on all interfaces, matching what the
                // debug line reports.
                final InetAddress iface = null;
                LOGGER.debug("Binding secure Thrift on {}: {}", (iface == null ? "all ifaces" : iface.toString()), port);
                // A client timeout of 0 means reads on accepted sockets never time out.
                final TServerTransport secureTransport = TSSLTransportFactory.getServerSocket(port, 0, iface, params);
                return secureTransport;
            } catch(Exception e) {
                // Unchecked exceptions are rethrown unchanged, and checked ones are wrapped in
                // RuntimeException.
                Throwables.throwIfUnchecked(e);
                throw new RuntimeException(e);
            }
        } else {
            final TServerTransport transport = new TServerSocket(port);
            return transport;
        }
    }

    @PreDestroy
    public void stop() {
        try {
            // Nulling m_server makes a repeated stop skip the server. The finally block still
            // shuts the executor down if stopping the server throws.
            if (m_server != null) {
                m_server.stop();
                m_server = null;
            }
        } finally {
            if (m_executor != null) {
                m_executor.shutdown();
            }
        }
    }

    protected IConfigurationSettings loadWorkgroupConfig(final ServiceEnvironment serviceEnvironment)  {
        try {
            final IConfigurationSettings workgroupConfig =
                    CryptoWorkgroupFile.load(serviceEnvironment.getConfigDir().resolve("workgroup.yml"));
            return workgroupConfig;
        } catch(IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Registers a Spring cache manager that stores nothing, so caching annotations have no effect.
     */
    @Bean
    public CacheManager cacheManager() {
        return new NoOpCacheManager();
    }
}
