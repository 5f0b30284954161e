package com.elverel.db.maintenance;

import com.google.common.base.Preconditions;
import com.elverel.db.maintenance.exceptions.DatabaseInstanceNotFoundException;
import com.elverel.service.ServiceEnvironment;

import org.springframework.stereotype.Component;

/**
 * Stores the current default PostgresSQL instance.
 */
@Component
public class DefaultInstanceStore {

    // Those are always tracked together
    private ServiceEnvironment m_instanceServiceEnvironment;
    /**
     * m_instanceServiceEnvironment, m_instance and m_runningInstance are set and cleared together
     * under this object's lock. So m_instanceServiceEnvironment is non-null whenever m_instance
     * is.
     */
    private DefaultDatabaseInstance m_instance;
    private DatabaseInstance.RunningInstance m_runningInstance;

    public synchronized DefaultDatabaseInstance getInstance(ServiceEnvironment serviceEnvironment) {
        Preconditions.checkNotNull(serviceEnvironment);
        ensureDefaultInstance(serviceEnvironment);
        return m_instance;
    }

    public synchronized IRunningInstance getRunningInstance(ServiceEnvironment serviceEnvironment) {
        Preconditions.checkNotNull(serviceEnvironment);
        ensureDefaultInstance(serviceEnvironment);

        if (m_runningInstance == null) {
            // Created lazily and reused until the instance is replaced or found not running.
            m_runningInstance = m_instance.new RunningInstance(m_instance);
        }

        // if the running instance is not alive, no default instance exists.
        if (!m_runningInstance.isRunning()) {
            try {
                // if the running instance has a process it has probably exited
                // and needs to be cleaned up
                if (m_runningInstance.getRunningCommand() != null) {
                    // Cleans up a process that exists but has stopped, before the state is
                    // dropped.
                    m_runningInstance.handleCompletion();
                }
                throw new DatabaseInstanceNotFoundException(
                        m_instanceServiceEnvironment.getServiceDir().toString(),
                        String.format(
                                "No running default instance of postgres could be found for %s",
                                serviceEnvironment.getServiceDir().toString()));
            } finally {
                // Reset all of the data and then finally throw.
                m_instance = null;
                // The exception's arguments are evaluated before this finally runs, so the message
                // still sees the old service dir. The next call then builds a fresh instance.
                m_runningInstance = null;
                m_instanceServiceEnvironment = null;
            }
        }
        return m_runningInstance;
    }

    /**
     * This function should be called with a lock held. If the instance is null or the
     * service dirs do not match it will create a new instance and store along with
     * the service environment.
     *
     * @param serviceEnvironment the service environment of the wanted instance
     */
    private void ensureDefaultInstance(ServiceEnvironment serviceEnvironment) {
        // Only the service dir is compared. A different environment object with an equal dir
        // reuses the current instance.
        if (m_instance == null ||
                !m_instanceServiceEnvironment.getServiceDir().equals(
                        serviceEnvironment.getServiceDir())) {
            m_instance = new DefaultDatabaseInstance(serviceEnvironment);
            m_runningInstance = null;
            m_instanceServiceEnvironment = serviceEnvironment;
        }
    }


}
