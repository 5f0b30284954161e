/*
 * Runs a Thrift RPC server for the storage service on a background thread for as long as this
 * Spring bean lives, subject to the ConditionalOnAppConfiguration check on features.LowDiskSpace.
 * run() executes after construction and injection: it takes the port registered under the name
 * storage, builds the server around the injected processor and starts serving. stop() executes
 * before the bean is destroyed and shuts the server down; m_server is the only state the two
 * methods share.
 */
package com.elverel.cluster.storage;

import com.elverel.config.ServiceRegistrationHolder;
import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.annotation.Resource;

import org.apache.thrift.TProcessor;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.server.TServer;
import org.apache.thrift.server.TThreadPoolServer;
import org.apache.thrift.transport.TServerSocket;
import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransportException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnAppConfiguration(key = "features.LowDiskSpace")
public class StorageServer {

    private static final Logger S_LOGGER = LoggerFactory.getLogger(StorageServer.class);

    private final ServiceRegistrationHolder m_registration;
    /**
     * Written by run() and read by stop(), which can run on another thread, hence volatile; it
     * stays null when the socket could not be opened.
     */
    private volatile TServer m_server;
    private TProcessor m_processor;

    @Autowired
    public StorageServer(final ServiceRegistrationHolder registration) {
        m_registration = registration;
    }

    @Resource(name = "storageWhitelistStatusProcessor")
    public void setProcessor(final TProcessor processor) {
        m_processor = processor;
    }
    
    @PostConstruct
    public void run() {
        final int port = m_registration.getInfo().getPort("storage");
        try {
            // Binding the socket here, on the caller's thread, means a port already in use raises
            // TTransportException into the catch below and fails bean creation, instead of failing
            // inside the serving thread.
            final TServerTransport serverTransport = new TServerSocket(port);
            // This is assigned in run(), before the serving thread starts, so stop() sees it.
            final TServer server = new TThreadPoolServer(
                    new TThreadPoolServer.Args(serverTransport)
                            .processor(m_processor)
                            .inputProtocolFactory(new TBinaryProtocol.Factory(true, true)));
            m_server = server;
            // serve() blocks until stop() is called, so it gets its own thread to let startup
            // continue; anything it throws is only logged and the bean stays in place.
            new Thread(() -> {                
                try {
                    S_LOGGER.info("Starting Storage Server on port {}", port);
                    server.serve();
                }
                catch (Throwable e) {
                    S_LOGGER.error("run threw", e);                
                }
            }).start();
        }
        catch (final TTransportException e) {
            S_LOGGER.error("Exception starting server socket on port {}", port, e);
            // Throwing an unchecked exception out of @PostConstruct makes Spring fail to create
            // this bean; the numeric error code is passed through as given.
            throw new TableauRuntimeException(
                  String.format("Storage Server failed to start on port %d :", port),
                  new ServerStatusInfo(
                          new TableauErrorCode(725780116),
                          TableauErrorSource.NeedsClassification,
                          TableauStatusCode.UNKNOWN),
                  e);
        }
    }

    @PreDestroy
    public void stop() {
        // Null when run() never got past opening the socket, in which case there is nothing to
        // stop.
        if (m_server != null) {
            m_server.stop();
            S_LOGGER.info("Storage Server is stopped");
        }
    }
}
