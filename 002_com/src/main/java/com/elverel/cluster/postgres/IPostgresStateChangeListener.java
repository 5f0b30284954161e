/*
 * Receives child-node events through PathChildrenCacheListener, is an ILeaderRunnable, and adds a
 * failover callback taking the new master and a worker node.
 */
package com.elverel.cluster.postgres;

import com.elverel.cluster.controller.ILeaderRunnable;
import com.elverel.cluster.zk.postgres.MasterNodeValue;
import com.elverel.cluster.zk.postgres.WorkerNode;

import org.apache.curator.framework.recipes.cache.PathChildrenCacheListener;

public interface IPostgresStateChangeListener extends PathChildrenCacheListener, ILeaderRunnable {
    public void onFailover(MasterNodeValue newMaster, WorkerNode worker);
}
