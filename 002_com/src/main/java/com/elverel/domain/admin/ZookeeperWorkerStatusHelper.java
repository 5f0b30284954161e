/*
 * Checks ZooKeeper health over a raw TCP connection rather than HTTP. Each status call builds a
 * ZooKeeperStatusMonitor for the worker's host and port, and the monitor reports back through the
 * inner factory. The factory maps a successful "imok" reply to Active and any other reply or an
 * exception to Down. The client certificates and the factory are created once per helper and
 * shared by all calls.
 */
package com.elverel.domain.admin;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.configuration.IWorkerIdentityService;
import com.elverel.domain.admin.IWorkerProcessInfo.Type;
import com.elverel.service.discovery.ServiceDiscoveryClient;
import com.elverel.service.status.IStatusFactory;
import com.elverel.service.status.IStatusMonitor;
import com.elverel.service.status.ZooKeeperStatusContext;
import com.elverel.service.status.ZooKeeperStatusMonitor;
import com.elverel.tabadmin.agent.zookeeper.auth.ZooKeeperClientCertificates;

/**
 * Used to get the status of the Zookeeper instances.
 */
public class ZookeeperWorkerStatusHelper extends HttpWorkerStatusHelper {
    private final Factory m_factory = new Factory();
    private final ZooKeeperClientCertificates m_zkClientCertificates;

    protected ZookeeperWorkerStatusHelper(IAppConfig app, IWorkerIdentityService workerIdentityService, ServiceDiscoveryClient discoveryClient) {
        super(app, workerIdentityService, discoveryClient);

        // Certificates are built from the app config at construction, so config changes made later
        // are not picked up by this helper.
        m_zkClientCertificates = ZooKeeperClientCertificates.create(app);
    }

    @Override
    public IWorkerProcessStatus getWorkerProcessStatus(IWorkerProcessInfo workerProcessInfo) throws Exception {
        // A new monitor is built on every call, so no connection state carries over between
        // checks.
        IStatusMonitor<IWorkerProcessStatus.Status> impl = new ZooKeeperStatusMonitor(m_factory, workerProcessInfo.getHost(), workerProcessInfo.getPort(), m_zkClientCertificates);
        return new WorkerProcessStatus(impl.getStatus(), workerProcessInfo);
    }

    @Override
    protected Type getType() {
        return Type.ZOOKEEPER;
    }

    @Override
    protected String getStatusKey() {
        // Should not be called
        throw new UnsupportedOperationException("getStatusKey should not be called on ZookeeperWorkerStatusHelper");
    }

    /**
     * Creates a host status based on the response
     */
    private class Factory implements IStatusFactory<ZooKeeperStatusContext, IWorkerProcessStatus.Status> {
        @Override
        public IWorkerProcessStatus.Status createStatus(ZooKeeperStatusContext context, Exception exception) {
            String host = context.getHost();
            int port = context.getPort();
            if (exception == null) {
                m_logger.debug("ZK TCP connection succeeded for host " + host + " and port " + port);

                // Trimming drops surrounding whitespace or a newline, so a reply such as "imok\n"
                // still matches. The match ignores case, so "IMOK" counts as well.
                String response = context.getResponse().trim();
                if ("imok".equalsIgnoreCase(response)) {
                    return IWorkerProcessStatus.Status.Active;
                }
            } else {
                // The full stack trace goes only to debug, and the warning below keeps just the
                // message.
                m_logger.debug("ZK TCP connection failed for host " + host + " and port " + port, exception);

                m_logger.warn("Connection error to " + host + ":" + port + " with exc: " + exception.getMessage());
            }

            // Reached both after an exception and after a successful connection whose reply was
            // not "imok".
            return IWorkerProcessStatus.Status.Down;
        }
    }

}
