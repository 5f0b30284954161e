/*
 * Checks a worker's status by opening a TCP connection to its host and port with a two-second
 * timeout. getWorkerProcessStatus builds a TcpStatusMonitor for each call, and the monitor hands
 * the connection outcome to the inner Factory, which turns success into Active and failure into
 * Down. A reachable worker keeps Active only when its info is flagged active; otherwise the
 * subclass's getStandbyStatus value is reported.
 */
package com.elverel.domain.admin;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.configuration.IWorkerIdentityService;
import com.elverel.service.discovery.ServiceDiscoveryClient;
import com.elverel.service.status.IStatusFactory;
import com.elverel.service.status.IStatusMonitor;
import com.elverel.service.status.TcpStatusContext;
import com.elverel.service.status.TcpStatusMonitor;

/**
 * Abstracts out tcp calling logic, translating input and output
 * to an easier to use format by callers.
 */
abstract class TcpWorkerStatusHelper extends WorkerStatusHelper {

    private static final int TCP_STATUS_CHECK_TIMEOUT = 2000; // 2 seconds in ms
    /**
     * One Factory per helper instance; it keeps no per-call state, so every monitor this helper
     * creates reuses it.
     */
    private final Factory m_factory = new Factory();

    TcpWorkerStatusHelper(final IAppConfig app,
                          final IWorkerIdentityService workerIdentityService,
                          final ServiceDiscoveryClient discoveryClient) {
        super(app, workerIdentityService, discoveryClient);
    }

    /**
     * @return on standby host, status to return when it is reachable
     */
    protected abstract IWorkerProcessStatus.Status getStandbyStatus();

    @Override
    public IWorkerProcessStatus getWorkerProcessStatus(final IWorkerProcessInfo workerProcessInfo) throws Exception {
        final IStatusMonitor<IWorkerProcessStatus.Status> impl = new TcpStatusMonitor<IWorkerProcessStatus.Status>(
                m_factory, workerProcessInfo.getHost(), workerProcessInfo.getPort(), TCP_STATUS_CHECK_TIMEOUT
        );
        IWorkerProcessStatus.Status status;
        // Example: a worker that accepts the connection but has getIsActive false is reported with
        // getStandbyStatus(); one that refuses the connection stays Down whatever its flag.
        if (impl.getStatus() != IWorkerProcessStatus.Status.Active) {
            status = impl.getStatus();
        } else {
            status = workerProcessInfo.getIsActive() ? impl.getStatus() : getStandbyStatus();
        }
        return new WorkerProcessStatus(status, workerProcessInfo);
    }

    /**
     * Implements abstract {@link IStatusFactory} to convert from context and exception into a
     * {@link IWorkerProcessStatus.Status}.
     */
    private final class Factory implements IStatusFactory<TcpStatusContext, IWorkerProcessStatus.Status> {
        @Override
        public IWorkerProcessStatus.Status createStatus(final TcpStatusContext context, final Exception exception) {
            final String host = context.getHost();
            final int port = context.getPort();
            // Any failed connect maps to Down; this factory never yields Standby or
            // StatusNotAvailable.
            if (context.connected()) {
                m_logger.debug("TCP connection succeeded for host " + host + " and port " + port);
                return IWorkerProcessStatus.Status.Active;
            } else {
                m_logger.debug("TCP connection failed for host " + host + " and port " + port, exception);
                // Here this refers to the Factory, so the warning names the inner class rather
                // than the concrete subclass.
                m_logger.warn("Connection error to " + this.getClass().getName() + " " +
                        "with host " + host + ":" + port + " with exc: " + exception.getMessage());
                return IWorkerProcessStatus.Status.Down;
            }

        }
    }

}
