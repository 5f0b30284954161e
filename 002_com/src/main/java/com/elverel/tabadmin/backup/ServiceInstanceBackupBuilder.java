package com.elverel.tabadmin.backup;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Preconditions;
import com.elverel.service.ServiceEnvironment;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Backs up one service instance's data into the folder its parameters name.
 */
public abstract class ServiceInstanceBackupBuilder {
    private static final Logger s_logger = LoggerFactory.getLogger(ServiceInstanceBackupBuilder.class);

    protected final ServiceEnvironment m_serviceEnvironment;

    /** For the service's own JSON reading and writing. */
    protected final ObjectMapper m_mapper = new ObjectMapper();

    protected ServiceInstanceBackupBuilder(ServiceEnvironment serviceEnvironment) {
        m_serviceEnvironment = Preconditions.checkNotNull(serviceEnvironment);
    }

    protected ServiceEnvironment getServiceEnvironment() {
        return m_serviceEnvironment;
    }

    /** Takes the backup; a failure comes back as an ERROR result, not as an exception. */
    public BackupResult build(ServiceInstanceBackupParams params) {
        s_logger.info("Backing up {} to {}", m_serviceEnvironment.getInstanceName(), params.getWritePath());
        try {
            return generateBackup(params);
        } catch (RuntimeException e) {
            s_logger.error("Backup of {} failed", m_serviceEnvironment.getInstanceName(), e);
            return new BackupResult(java.nio.file.Paths.get(params.getWritePath()), BackupResult.Status.ERROR, e);
        }
    }

    /**
     * The expected size of the backup in bytes. Services whose backup size is not known ahead
     * of time cannot estimate it.
     *
     * @throws UnsupportedOperationException unless the service estimates its backup size
     */
    public long estimateBackupSize() throws IOException {
        throw new UnsupportedOperationException(m_serviceEnvironment.getBaseName() + " cannot estimate its backup size");
    }

    protected abstract BackupResult generateBackup(ServiceInstanceBackupParams params);
}
