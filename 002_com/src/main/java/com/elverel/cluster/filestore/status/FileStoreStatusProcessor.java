/*
 * Thrift Processor for the FileStoreStatusService endpoint that also owns its handler's lifecycle.
 * After construction, start registers the handler's discovery watcher. Before destruction, stop
 * unregisters it and shuts down the polling executor.
 */
package com.elverel.cluster.filestore.status;

import com.vallalor.core.config.IAppConfig;
import com.elverel.cluster.filestore.status.endpoint.FileStoreStatusService;
import com.elverel.config.ServiceRegistrationHolder;
import com.elverel.service.discovery.ServiceDiscoveryClient;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

public class FileStoreStatusProcessor extends FileStoreStatusService.Processor<FileStoreStatusService.Iface>
{
    private final FileStoreStatusServiceHandler m_handler;

    public FileStoreStatusProcessor(IAppConfig app,
                                    ServiceDiscoveryClient discoveryClient,
                                    ServiceRegistrationHolder registration,
                                    FileStoreMonitorFactory monitorFactory)
    {
        // Builds the handler from the same four dependencies the handler's own constructor takes.
        this(new FileStoreStatusServiceHandler(app, discoveryClient, registration, monitorFactory));
    }

    public FileStoreStatusProcessor(FileStoreStatusServiceHandler handler)
    {
        super(handler);
        // The handler is also kept in a field so that start and stop can reach it.
        m_handler = handler;
    }

    @PostConstruct
    public void start()
    {
        m_handler.start();
    }

    @PreDestroy
    public void stop()
    {
        m_handler.stop();
    }
}
