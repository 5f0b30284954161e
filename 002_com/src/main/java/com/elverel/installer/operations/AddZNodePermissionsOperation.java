/*
 * Sets access control lists across the cluster's ZNode tree, starting at the root path given by
 * the ZNode layout. The ZooKeeper worker comes from a supplier at perform time. Any failure,
 * checked or unchecked, is rethrown as a RuntimeException that keeps the cause.
 */
package com.elverel.installer.operations;

import com.elverel.installer.Operation;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperWorker;
import com.elverel.tabadmin.agent.zookeeper.paths.TabadminZNodeLayout;

import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddZNodePermissionsOperation extends Operation<Void> {
   private static Logger s_logger = LoggerFactory.getLogger(AddZNodePermissionsOperation.class);

   /**
    * This is a supplier rather than a worker, so no worker is obtained until perform runs.
    */
   private final Supplier<ZooKeeperWorker> m_zooKeeperWorker;
   private final TabadminZNodeLayout m_zNodeLayout;

   public AddZNodePermissionsOperation(
         InstallerConfiguration configuration,
         Supplier<ZooKeeperWorker> zooKeeperWorker,
         TabadminZNodeLayout zNodeLayout) {

      super(configuration);
      m_zooKeeperWorker = zooKeeperWorker;
      m_zNodeLayout = zNodeLayout;
   }

   /*
    * Adds ACLs to the cluster root ZNode and all of its children.
    */
   @Override
   public void perform() {
      try {
         m_zooKeeperWorker.get().addACLsForPathAndChildren(m_zNodeLayout.getClusterRootPath());
      } catch (Exception e) {
         throw new RuntimeException("Failed to set new permissions on ZNode tree.", e);
      }
   }
}
