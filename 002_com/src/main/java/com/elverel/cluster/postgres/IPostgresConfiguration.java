package com.elverel.cluster.postgres;

import com.elverel.cluster.zk.postgres.MasterNodeValue;

/**
 * Abstracts reading and writing current postgres cluster node configuration for web and worker processes 
 */
public interface IPostgresConfiguration {
    /**
     * Gets current head node configuration. This node is used by the web and worker processes
     * to connect to database cluster
     *
     * @return master node value
     */
    public MasterNodeValue getCurrentMaster();

    /**
     * Reconfigures web and worker processes to connect to specified node
     *
     * @param newMaster new master node
     */
    public void setCurrentMaster(MasterNodeValue newMaster);
}
