/*
 * Reports the health of file store nodes in high-availability setups. getWorkerProcessInfoList
 * decides which nodes exist: none when either HA flag is off, and a single "external" entry when
 * NATS is enabled. Otherwise it makes one entry per host whose workerN slot has a file store port
 * configured. getWorkerProcessStatus returns StatusNotAvailable for the external entry or when no
 * matching cluster controller is found. Otherwise it queries that controller's STATUS port for the
 * file store state, transfer counts and last sync time. The count and timestamp helpers fill in
 * values only in the two active states and return null in all others.
 */
package com.elverel.domain.admin;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.service.discovery.ServiceInstanceInfo;
import com.vallalor.service.discovery.StandardPort;
import com.elverel.cluster.status.FileStoreNodeState;
import com.elverel.cluster.status.FileStoreStatus;
import com.elverel.cluster.status.StatusClient;
import com.elverel.core.configuration.IWorkerIdentityService;
import com.elverel.service.ServiceConfiguration;
import com.elverel.service.discovery.ServiceDiscoveryClient;
import com.elverel.tabadmin.configuration.PortConfigurationExtractor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Gathers the status information for the file stores
 */
public class FilestoreWorkerStatusHelper extends WorkerStatusHelper
{

    protected FilestoreWorkerStatusHelper(IAppConfig app, IWorkerIdentityService workerIdentityService, ServiceDiscoveryClient discoveryClient)
    {
        super(app, workerIdentityService, discoveryClient);
    }

    @Override
    protected IWorkerProcessInfo.Type getType()
    {
        return IWorkerProcessInfo.Type.FILESTORE;
    }

    @Override
    public List<IWorkerProcessInfo> getWorkerProcessInfoList()
    {
        List<IWorkerProcessInfo> workerProcessInfoList;
        workerProcessInfoList = new ArrayList<>();

        // Both flags must be true; if either is false the list is empty and no file store rows
        // appear.
        if (!m_app.getBool("ha2.enabled") || !m_app.getBool("ha2.filestore.enabled")) {
            return workerProcessInfoList;
        }

        if (m_app.getBool("nats.enabled")) {
            // The list ends here, so under NATS the per-host port lookup below is skipped
            // entirely.
            workerProcessInfoList.add(newWorkerProcessInfo(getType(), "external", 0, true));
            return workerProcessInfoList;
        }

        PortConfigurationExtractor portConfig = new PortConfigurationExtractor(m_app.getAllProperties());
        // Slot names come from each host's position in getAllHosts, not from the host itself. With
        // hosts a, b, c and ports configured only for worker0 and worker2, entries are made for a
        // and c.
        int workerId = 0;

        String serviceName = ServiceConfiguration.FILESTORE.getServiceName();
        for (String worker : m_workerIdentityService.getAllHosts()) {
            String workerN = String.format("worker%d", workerId);
            if (portConfig.serviceHasPortConfiguredOnNode(serviceName, workerN)) {
                int primaryPort = portConfig.getPrimaryPortForServiceInstance(serviceName, workerN);
                workerProcessInfoList.add(newWorkerProcessInfo(getType(), worker, primaryPort, false));
            }
            // Incremented for every host, including skipped ones, so slot numbers stay aligned
            // with host positions.
            workerId++;
        }

        return workerProcessInfoList;
    }

    @Override
    public IWorkerProcessStatus getWorkerProcessStatus(IWorkerProcessInfo workerProcessInfo)
        throws Exception
    {
        if (workerProcessInfo.isExternal()) {
            return new WorkerFilestoreProcessStatus(IWorkerProcessStatus.Status.StatusNotAvailable, workerProcessInfo, null, null, null);
        }

        // The file store is not asked directly. Its status is read from the cluster controller
        // instance that the inherited lookup matches to this worker.
        ServiceInstanceInfo target = findMatchingClusterController(workerProcessInfo);

        if (target == null) {
            m_logger.warn(String.format("unable to find matching %s instance for %s",
                IWorkerProcessInfo.Type.CLUSTERCONTROLLER.serviceName(), workerProcessInfo.getHost()));
            return new WorkerFilestoreProcessStatus(IWorkerProcessStatus.Status.StatusNotAvailable, workerProcessInfo, null, null, null);
        }

        // Connection and query failures propagate as exceptions; the try block closes the
        // connection either way.
        try (StatusClient.IClientStatusConnection conn = StatusClient.connect(target.getHost(),
            target.getPort(StandardPort.STATUS))) {
            FileStoreStatus fileStoreStatus = conn.getFileStoreStatus();

            return new WorkerFilestoreProcessStatus(convertToStatus(fileStoreStatus.getState()), workerProcessInfo,
                getPendingTransfers(fileStoreStatus), getFailedTransfers(fileStoreStatus),
                getSyncTimestamp(fileStoreStatus));
        }
    }

    /**
     * Counts exist only in ACTIVE and ACTIVE_SYNCING; every other state yields null.
     */
    private Integer getPendingTransfers(FileStoreStatus fileStoreStatus)
    {
        switch (fileStoreStatus.getState()) {
            case ACTIVE:
            case ACTIVE_SYNCING:
                return fileStoreStatus.getTransfersPending();
            default:
                return null;
        }
    }

    private Integer getFailedTransfers(FileStoreStatus fileStoreStatus)
    {
        switch (fileStoreStatus.getState()) {
            case ACTIVE:
            case ACTIVE_SYNCING:
                return fileStoreStatus.getSyncStatus().getFoldersFailed();
            default:
                return null;
        }
    }

    private Date getSyncTimestamp(FileStoreStatus fileStoreStatus)
    {
        /* if the filestore node is "truly" reporting both ACTIVE and truthy sync_status fields,
         * then it is acceptable for the following NPE checks to throw */
        switch (fileStoreStatus.getState()) {
            case ACTIVE:
            case ACTIVE_SYNCING:
                // The sync timestamp is passed to Date as epoch milliseconds.
                return new Date(fileStoreStatus.getSyncStatus().getSyncTimestamp());
            default:
                return null;
        }
    }

    /**
     * Node states not listed here fall through to Down.
     */
    private IWorkerProcessStatus.Status convertToStatus(FileStoreNodeState fileStoreNodeState)
    {
        switch (fileStoreNodeState) {
            case ACTIVE:
                return IWorkerProcessStatus.Status.Active;
            case ACTIVE_SYNCING:
                return IWorkerProcessStatus.Status.ActiveSyncing;
            case DOWN:
                return IWorkerProcessStatus.Status.Down;
            case STATUS_NOT_AVAILABLE:
                return IWorkerProcessStatus.Status.StatusNotAvailable;
            case DECOMMISSIONED_READ_ONLY:
                return IWorkerProcessStatus.Status.DecommissionedReadOnly;
            case DECOMMISSIONING_READ_ONLY:
                return IWorkerProcessStatus.Status.DecommissioningReadOnly;
            case DECOMMISSION_FAILED_READ_ONLY:
                return IWorkerProcessStatus.Status.DecommissionFailedReadOnly;
            default:
                return IWorkerProcessStatus.Status.Down;
        }
    }
}
