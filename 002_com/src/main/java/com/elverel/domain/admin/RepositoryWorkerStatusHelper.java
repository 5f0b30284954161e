/*
 * Reports the status of repository workers found through service discovery.
 * getWorkerProcessInfoList builds one info entry per discovered repository instance. An entry is
 * marked active when its instance advertises a PRIMARY port, and preferred when its host matches
 * the configured preferred host. When ha2.enabled is off, getWorkerProcessStatus uses the
 * inherited TCP probe; otherwise it asks the cluster controller matched to the worker for its
 * Postgres state and maps that state to a worker status. getStandbyStatus supplies what the TCP
 * probe reports for a reachable worker that is not marked active.
 */
package com.elverel.domain.admin;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.service.discovery.ServiceInstanceInfo;
import com.vallalor.service.discovery.StandardPort;
import com.elverel.cluster.status.PostgresState;
import com.elverel.cluster.status.PostgresStatus;
import com.elverel.cluster.status.StatusClient;
import com.elverel.core.configuration.IWorkerIdentityService;
import com.elverel.service.discovery.ServiceDiscoveryClient;

import java.util.ArrayList;
import java.util.List;

/**
 *  To check the status of the primary cluster we use the
 *  cluster controller for the primary host. We assume
 *  there is a colocated repository and thus that active cluster controller
 *  will give us informations about the repository running on this host.
 *
 *  We also assume colocation of cluster controller and repository.
 */
class RepositoryWorkerStatusHelper extends TcpWorkerStatusHelper {

    /**
     * Constructor.
     *
     * @param app The app config.
     * @param workerIdentityService The worker identity service.
     * @param discoveryClient service discovery client
     */
    public RepositoryWorkerStatusHelper(IAppConfig app,
                                        IWorkerIdentityService workerIdentityService,
                                        ServiceDiscoveryClient discoveryClient) {
        super(app, workerIdentityService, discoveryClient);
    }
    
    @Override
    public List<IWorkerProcessInfo> getWorkerProcessInfoList() {
        // Both config values are read once per call, so every entry shares the same external flag.
        // The list is empty when discovery finds no instances.
        final List<IWorkerProcessInfo> results = new ArrayList<IWorkerProcessInfo>();
        final String preferredHost = m_app.getString("pgsql.preferred_host");
        final boolean isExternal = m_app.getBool("external.service.pgsql.enabled");
        List<ServiceInstanceInfo> instances = m_discoveryClient.findInstances(getType().serviceName());
        for (ServiceInstanceInfo instance : instances) {
            final boolean isActive = instance.hasPort(StandardPort.PRIMARY);
            // equalsIgnoreCase returns false for a null argument, so an unset preferred host
            // leaves every entry non-preferred. Hosts that differ only in case, such as DB01 and
            // db01, still match.
            final boolean isPreferred = instance.getHost().equalsIgnoreCase(preferredHost);
            // The entry is built with the instance's STATUS port. The active flag stored here
            // later decides between Active and the standby status.
            results.add(
                    newWorkerProcessInfo(getType(), instance.getHost(), instance.getPort(StandardPort.STATUS),
                                         isActive, isPreferred, isExternal));
        }
        return results;
    }

    @Override
    public IWorkerProcessStatus getWorkerProcessStatus(IWorkerProcessInfo workerProcessInfo) throws Exception {
        // Without ha2.enabled the check is the superclass's plain TCP connect, where a reachable
        // worker not flagged active becomes Standby.
        if (!m_app.getBool("ha2.enabled")) {
            return super.getWorkerProcessStatus(workerProcessInfo);
        }
        
        // External workers are reported as StatusNotAvailable without any network call.
        if (workerProcessInfo.isExternal()) {
            return new WorkerProcessStatus(IWorkerProcessStatus.Status.StatusNotAvailable, workerProcessInfo);
        }

        ServiceInstanceInfo target = findMatchingClusterController(workerProcessInfo);
        if (target == null) {
            m_logger.warn(String.format("unable to find matching %s instance for %s", 
                    IWorkerProcessInfo.Type.CLUSTERCONTROLLER.serviceName(), workerProcessInfo.getHost()));
            return new WorkerProcessStatus(IWorkerProcessStatus.Status.StatusNotAvailable, workerProcessInfo);
        }

        // try-with-resources closes the status connection even when getPostgresStatus throws. Such
        // exceptions, and failures to connect, propagate to the caller.
        try (
        StatusClient.IClientStatusConnection conn = StatusClient.connect(target.getHost(), target.getPort(StandardPort.STATUS));
        ) {
            final PostgresStatus postgresStatus = conn.getPostgresStatus();
            return new WorkerProcessStatus(convertToStatus(postgresStatus.getState()), workerProcessInfo);
        }
    }
    
    private IWorkerProcessStatus.Status convertToStatus(PostgresState postgresState) {
        // Maps the controller's Postgres state one to one, with PASSIVE becoming Standby; any
        // state not listed falls through to Down.
        switch(postgresState) {
        case ACTIVE:
            return IWorkerProcessStatus.Status.Active;
        case DOWN:
            return IWorkerProcessStatus.Status.Down;
        case NOT_AVAILABLE:
            return IWorkerProcessStatus.Status.NotAvailable;
        case PASSIVE:
            return IWorkerProcessStatus.Status.Standby;
        case STATUS_NOT_AVAILABLE:
            return IWorkerProcessStatus.Status.StatusNotAvailable;
        default: 
            return IWorkerProcessStatus.Status.Down;
        }
    }

    @Override
    protected IWorkerProcessInfo.Type getType() {
        return IWorkerProcessInfo.Type.REPOSITORY;
    }

    @Override
    protected IWorkerProcessStatus.Status getStandbyStatus() {
        return IWorkerProcessStatus.Status.Standby;
    }
}
