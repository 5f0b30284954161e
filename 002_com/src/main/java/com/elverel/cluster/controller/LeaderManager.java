/*
 * Runs this process's part in a Curator leader election on a given path. The selector that start
 * creates is used later by stop and by both leadership checks.
 */
package com.elverel.cluster.controller;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.UUID;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.recipes.leader.LeaderSelector;
import org.apache.curator.framework.recipes.leader.LeaderSelectorListener;
import org.apache.curator.framework.recipes.leader.Participant;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class LeaderManager{

    private static final Logger LOGGER = LoggerFactory.getLogger(LeaderManager.class);

    private LeaderSelector m_selector;
    private String m_id;

    public void start( CuratorFramework client, String leaderNodePath, LeaderSelectorListener listener ) {
        m_id = buildId();
        m_selector = new LeaderSelector( client, leaderNodePath, listener );
        m_selector.setId(m_id);
        // With autoRequeue, the selector rejoins the election after leadership is given up, so
        // this process can become leader again.
        m_selector.autoRequeue();
        m_selector.start();
    }

    private String buildId() {
        String inetAddress = "unknown";
        try {
            inetAddress = InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            LOGGER.warn("Could not determine our inetAddress while building our ID");
        }
        // The random UUID makes each start's id unique, even for processes on the same host or
        // with an unknown address.
        return inetAddress + ":" + UUID.randomUUID();
    }

   public void stop() {
      if ( m_selector != null ) {
         m_selector.close();
      }
   }

    /**
     * Local check of the leader selector's leadership state; false if not started.
     */
    public boolean hasLeadership() {
        if(m_selector != null) {
            return m_selector.hasLeadership();
        }
        return false;
    }

    /**
     * This hits ZooKeeper. It is not a local check.
     *
     * @return boolean
     * @throws Exception
     */
    public boolean hasLeadershipInZookeeper() throws Exception {
        // Leadership is decided by comparing the current leader's id with the id built in start.
        Participant leader = m_selector.getLeader();
        return m_id.equals(leader.getId());
    }

}
