package com.elverel.cluster.postgres;

import com.elverel.cluster.postgres.instance.IPostgresInstance;
import com.elverel.cluster.status.PostgresStatus;

import java.util.Date;

/**
 * Represents a local Postgres process.  Provides APIs for stopping/starting postgres
 *
 */
public interface IPostgresRunner {
    /**
     * Starts Postgres in master role
     */
    void startMaster();


    /**
     * Starts Postgres in slave role
     * @param masterHostname hostname of the primary node
     * @param masterPort port of the primary node
     */
    void startSlave(String masterHostname, int masterPort);

    /**
     * Stops postgres process
     */
    void stop();

    /**
     * Promotes to the current process to be master
     */
    void failover();

    /**
     * @return if postgres is running
     */
    boolean isRunning();

    /**
     * @return last heartbeat timestamp observed.  Used to detect whether master failures have occurred
     */
    Date getHeartbeatTimestamp();

    /**
     * Companion to getHeartbeatTimestamp, returning a Date. What counts as a read is defined by
     * the implementation.
     */
    Date getLastReadTimestamp();

    /**
     * @return current postgres process status.  Can be used to monitor health of slave's connection to master
     */
    PostgresStatus getStatus();

    /**
     * @return configured role when the postgres process can be started
     */
    IPostgresInstance.PostgresRole getRole();
}
