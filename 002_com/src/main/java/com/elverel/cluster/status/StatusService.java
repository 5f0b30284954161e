/*
 * Starts a Thrift server for status requests when the Spring container initializes this bean, and
 * stops it when the bean is destroyed. The injected map of named processors is combined into one
 * multiplexed processor, so each client call is routed by the name its processor was registered
 * under. The server is built and run on its own thread because serve() blocks. run() waits on a
 * latch until the server object exists, which also makes m_server visible to stop(). When no
 * processors were injected, nothing starts and stop() does nothing.
 */
package com.elverel.cluster.status;

import com.vallalor.service.discovery.StandardPort;
import com.elverel.config.ServiceRegistrationHolder;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.service.thrift.ServerTransportFactory;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.annotation.Resource;

import org.apache.thrift.TMultiplexedProcessor;
import org.apache.thrift.TProcessor;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.server.TServer;
import org.apache.thrift.server.TThreadPoolServer;
import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransportException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The Thrift service for status clients (i.e. StatusController).
 * This is strictly a request/response protocol.
 */
@Component
public class StatusService  {
    private static final Logger S_LOGGER = LoggerFactory.getLogger(StatusService.class);
    private final ServiceRegistrationHolder m_registration;
    /**
     * Assigned on the worker thread; it stays null if run() returned early, which stop() checks
     * for.
     */
    private TServer m_server;
    private Map<String, TProcessor> m_processors;

    @Autowired
    public StatusService(final ServiceRegistrationHolder reg) {
        m_registration = reg;
    }

    /**
     * Injected by bean name; the keys become the service names that clients must use with the
     * multiplexed protocol.
     */
    @Resource(name = "statusServiceProcessors")
    public void setStatusProcessors(Map<String, TProcessor> processors) {
        m_processors = processors;
    }

    @PostConstruct
    public void run() {
        if (m_processors == null) {
            S_LOGGER.error("No TProcessors configured. Status Service did not start.");
            return;
        }
        final TMultiplexedProcessor processor = new TMultiplexedProcessor();
        for (Map.Entry<String, TProcessor> e : m_processors.entrySet()) {
            processor.registerProcessor(e.getKey(), e.getValue());
            S_LOGGER.debug("Registered processor [{}: {}]", e.getKey(), e.getValue());
        }

        // The port comes from this node's registration info for the STATUS entry.
        final int port = m_registration.getInfo().getPort(StandardPort.STATUS);
        try {
            // Created on the calling thread, so a transport failure surfaces here as
            // TTransportException and is rethrown below instead of only being logged on the worker
            // thread.
            final TServerTransport serverTransport =
                    ServerTransportFactory.newServerTransportInstance(port);
            // wait until the server has been created before returning
            final CountDownLatch started = new CountDownLatch(1);
            final Thread worker =  new Thread(() -> {
                try {
                    S_LOGGER.info("Starting Status Service on port {}", port);
                    // Only the input protocol factory is set: binary protocol with strict read and
                    // strict write both enabled.
                    m_server = new TThreadPoolServer(new TThreadPoolServer.Args(serverTransport)
                        .inputProtocolFactory(new TBinaryProtocol.Factory(true, true))
                        .processor(processor));
                    // Counted down after m_server is assigned but before serve(), which blocks
                    // until stop() is called, so run() can return while the server keeps running.
                    started.countDown();
                    m_server.serve();
                } catch (Throwable ex) {
                    S_LOGGER.error("run threw", ex);
                }
            });
            worker.start();

            started.await();
        } catch (TTransportException e) {
            // Wraps the transport failure so bean initialization fails with the port in the
            // message.
            throw new TableauRuntimeException(
                String.format("Status Service failed to start on port %d :", port),
                new ServerStatusInfo(new TableauErrorCode(-88539026), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can still see the interruption; run() then
            // returns without waiting for the server to exist.
            Thread.currentThread().interrupt();
        }
    }

    @PreDestroy
    public void stop() {
        if (m_server != null) {
            // Ends the serve() loop, letting the worker thread finish.
            m_server.stop();
            S_LOGGER.info("Status Service is stopped");
        }
    }
}
