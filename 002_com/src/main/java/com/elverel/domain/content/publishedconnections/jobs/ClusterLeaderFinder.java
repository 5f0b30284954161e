package com.elverel.domain.content.publishedconnections.jobs;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.curator.framework.recipes.leader.LeaderLatch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.stereotype.Service;

/**
 * This service holds the zookeeper connection responsible for leader election. It only caches the instance of latch and exposes the focusing apis for the components.
 *
 */
@Service
@ConditionalOnExpression("'${features.CentralizedConnectionManagement}' == 'true' and '${process_type}' == 'vizportal'")
public class ClusterLeaderFinder {

    /**
     * The zookeeper z-node path where the cluster leaders will be elected from.
     */
    static private final String ZOOKEEPER_NODE = "/published-connections/cluster-leader";

    protected Logger m_logger = LoggerFactory.getLogger(ClusterLeaderFinder.class);

    /**
     * Represents the leader elections.
     */
    private final LeaderLatch m_leaderLatch;

    private final ZookeeperConnector m_zkConn;

    @Autowired
    ClusterLeaderFinder(final ZookeeperConnector zookeeperConnector) {
        m_zkConn = zookeeperConnector;
        // The latch is only built here; this node joins the election in init, so
        // checkHasLeadership stays false until then. Every node using this path competes for a
        // single leader.
        m_leaderLatch = new LeaderLatch(m_zkConn.getClient(), ZOOKEEPER_NODE);
    }

    /**
     * Called by the spring bean life cycle after object construction. Tries to join the leader election.
     */
    @PostConstruct
    public void init() {
        try {
            // Any failure is turned into an unchecked exception, which aborts bean creation, so
            // the service never comes up without having joined the election.
            m_leaderLatch.start();
        }
        catch (Exception e) {
            throw new IllegalStateException("Leader election failed to start.");
        }
    }

    /**
     * Called by the spring bean life cycle prior to object destruction. Tries to leave the leader election and close the underline objects' instance.
     */
    @PreDestroy
    public void cleanup() {
        try {
            // The latch is closed before the client because closing it still uses the client to
            // leave the election. Errors are logged, not rethrown, so shutdown carries on.
            m_leaderLatch.close();
            m_zkConn.getClient().close();
        }
        catch (Exception e) {
            m_logger.error("Leader election failed to close ", e);
        }
    }

    /**
     * Checks if the current node of vizportal is the leader node.
     *
     * @return whether current node is the leader node.
     */
    public boolean checkHasLeadership() {
        // This is false before init, after cleanup, and whenever another node holds the
        // leadership.
        return m_leaderLatch.hasLeadership();
    }
}
