package com.elverel.cluster.postgres;

import com.elverel.cluster.notification.INotification;
import com.elverel.cluster.notification.INotificationSink;
import com.elverel.cluster.notification.SimpleNotification;
import com.elverel.cluster.util.ILocStrings;
import com.elverel.cluster.zk.postgres.MasterNodeValue;
import com.elverel.cluster.zk.postgres.NodeState;
import com.elverel.cluster.zk.postgres.WorkerNode;
import com.elverel.cluster.zk.utils.ZKConnectionBuilder;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang.NullArgumentException;
import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.recipes.cache.PathChildrenCacheEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is an implementation of {@link IPostgresStateChangeListener} specific to the configuration
 * where Zookeeper is running and protecting two (or more) nodes running Postgres.
 */
public class PostgresStateChangeListener implements IPostgresStateChangeListener
{
    /**
     * Service and status labels are read once in the constructor. They are public and not final,
     * and every notification built later takes its service and status text from them.
     */
    private static final Logger S_LOGGER = LoggerFactory.getLogger(PostgresStateChangeListener.class);

    private INotificationSink m_sink;
    private ILocStrings m_strings;
    private final ZKConnectionBuilder m_zkConnBuilder;
    private CuratorFramework m_client;

    // Used to maintain the current state of worker nodes.
    // This object should never be shared with any components outside of this component;
    private Map<WorkerNode, NodeState> m_currentNodes = new ConcurrentHashMap<WorkerNode, NodeState>();

    public String POSTGRES_ACTIVE_SERVICE_NAME;
    public String POSTGRES_PASSIVE_SERVICE_NAME;
    public String POSTGRES_STATUS_UP;
    public String POSTGRES_STATUS_DOWN;
    public String POSTGRES_NO_NODES_AVAILABLE;

    // Set when a node becomes available or synchronized; consumed by onFailover.
    private AtomicBoolean m_failoverSucceeded = new AtomicBoolean(false);

    /**
     * Constructor
     */
    public PostgresStateChangeListener(final INotificationSink sink, final ILocStrings strings, final ZKConnectionBuilder zkConnBuilder)
    {
        // Only sink and strings are checked here. A null zkConnBuilder fails on the openConnection
        // call just below.
        if (sink == null)
        {
            throw new NullArgumentException("sink");
        }

        if (strings == null)
        {
            throw new NullArgumentException("strings");
        }

        m_zkConnBuilder = zkConnBuilder;
        // This client is used only by onNodeRemoved, to read /postgres/lastMaster when a connected
        // node goes away.
        m_client = m_zkConnBuilder.openConnection();

        m_sink = sink;
        m_strings = strings;

        POSTGRES_ACTIVE_SERVICE_NAME = m_strings.getString("postgres.active");
        POSTGRES_PASSIVE_SERVICE_NAME = m_strings.getString("postgres.passive");
        POSTGRES_STATUS_UP = m_strings.getString("status.up");
        POSTGRES_STATUS_DOWN = m_strings.getString("status.down");
        POSTGRES_NO_NODES_AVAILABLE = m_strings.getString("postgres.nonodesavailable");
    }

    /**
     * Closes the connection to zookeeper.
     */
    @Override
    public void close() throws Exception
    {
        if (m_client != null)
        {
            m_client.close();
        }
    }
    
    /**
     * Recreate the zk connection.
     */
    @Override
    public void run()
    {
        // Replaces the client that later lastMaster reads go through.
        final CuratorFramework oldClient = m_client;
        m_client = m_zkConnBuilder.openConnection();
        if (oldClient != null)
        {
            oldClient.close();
        }
    }

    /**
     * Fired whenever a nodeChange is detected on Zookeeper
     */
    @Override
    public void childEvent(final CuratorFramework client, final PathChildrenCacheEvent event) throws Exception
    {
        if (event == null || event.getData() == null)
        {
            return;
        }
        
        final String path = event.getData().getPath();
        final byte[] nodeData = event.getData().getData();

        if (path == null)
        {
            return;
        }

        S_LOGGER.trace("Event {}:{}", event.getType(), path);

        // fromPath gives null for any child path that does not name a worker node, and such events
        // are dropped.
        final WorkerNode node = WorkerNode.fromPath(path);

        if (node == null)
        {
            // in this case we're only interested in nodes and their data
            return;
        }

        // Event types other than added, removed and updated fall through the switch and change
        // nothing.
        switch(event.getType())
        {
            case CHILD_ADDED:
                onNodeAdded(node, nodeData);
                break;
            case CHILD_REMOVED:
                onNodeRemoved(node);
                break;
            case CHILD_UPDATED:
                onNodeUpdated(node, nodeData);
                break;
        }
    }

    private void onNodeAdded(final WorkerNode node, final byte[] nodeData)
    {
        // valueOf throws IllegalArgumentException unless the data is exactly a NodeState constant
        // name. In that case the node is never put in the map, and its later updates are ignored.
        // The bytes are decoded with the platform default charset.
        final NodeState state = NodeState.valueOf(new String(nodeData));
        final boolean isActive = state == NodeState.AVAILABLE;

        S_LOGGER.debug("Node {} is added as {}. isActive: {}", new Object[] { node, state, isActive });

        // Only send an add update in the case where we actually opened a connection
        // If it isn't available yet, ignore
        if (state == NodeState.AVAILABLE || state == NodeState.SYNCHRONIZED)
        {
            // SYNCHRONIZED is reported as a passive node coming up, and AVAILABLE as the active
            // one.
            enqueueNotification(node.getName(), node.getPort(), isActive, true, null);
            
            m_failoverSucceeded.set(true);
        }

        // Every state is recorded, including transient ones, so later updates for this node are
        // tracked.
        m_currentNodes.put(node, state);
    }

    private void onNodeUpdated(final WorkerNode node, final byte[] nodeData)
    {
        NodeState oldState = null;

        if (m_currentNodes.containsKey(node))
        {
            oldState = m_currentNodes.get(node);

            // ConcurrentHashMap never holds null values. A null here means the entry was removed
            // between containsKey and get.
            if (oldState == null)
            {
                // old state is still unknown - ignore
                return;
            }

            final NodeState newState = NodeState.valueOf(new String(nodeData));

            // Repeating the same state sends nothing and leaves the map as it is.
            if (oldState != newState)
            {
                S_LOGGER.debug("Node {} is updated to {} from {}", new Object[] {node, newState, oldState});

                // If newState is AVAILABLE or SYNCHRONIZED, send ADD
                if (newState == NodeState.AVAILABLE || newState == NodeState.SYNCHRONIZED)
                {
                    final boolean isActive = newState == NodeState.AVAILABLE;

                    enqueueNotification(node.getName(), node.getPort(), isActive, true, null);
                    
                    m_failoverSucceeded.set(true);
                }

                // Only fire another event if the updated state indicates that
                // the node is disconnected from the active. Also only fire
                // the same event if the previous state indicated it was previously connected.
                if (oldState.compareTo(NodeState.CONNECTED) > 0 && newState.compareTo(NodeState.CONNECTED) <= 0)
                {
                    // Enum compareTo follows NodeState declaration order, so every state after
                    // CONNECTED counts as connected. isActive follows the old state. AVAILABLE to
                    // CONNECTED reports the active node down, while SYNCHRONIZED to AVAILABLE
                    // sends only an active up.
                    final boolean isActive = oldState == NodeState.AVAILABLE;
                    enqueueNotification(node.getName(), node.getPort(), isActive, false, null);
                }

                // The stored state changes only when the state actually changed.
                m_currentNodes.put(node, newState);
            }
        }

        // It's ok to ignore updates for nodes not currently listed (transient)
    }

    private void onNodeRemoved(final WorkerNode node) throws Exception
    {
        if (m_currentNodes.containsKey(node))
        {
            // If this node was in a transient state (i.e. less than connected)
            // we do not need to send node down notifications.
            final NodeState state = m_currentNodes.get(node);
            // Only connected nodes trigger the blocking lastMaster read. If that read throws, the
            // exception leaves childEvent and the entry stays in the map. Nodes at or below
            // CONNECTED also stay mapped.
            if (state.compareTo(NodeState.CONNECTED) > 0)
            {
                // Determine if this node was Active from Zookeeper
                final byte[] data = m_client.getData().forPath("/postgres/lastMaster");
                // Active-ness is decided by comparing host names only. Ports are not compared.
                final String lastMaster = new String(data);

                boolean isActive = false;
                if (lastMaster.equals(node.getName()))
                {
                    isActive = true;
                }

                S_LOGGER.debug("Node {} is removed as DOWN. isActive: {}", node, isActive);

                enqueueNotification(node.getName(), node.getPort(), isActive, false, null);
                // The entry is removed only after the down notification has been handed to the
                // sink.
                m_currentNodes.remove(node);
            }
        }

        // It's ok to ignore removes for nodes not currently listed (transient)
    }

    @Override
    public void onFailover(final MasterNodeValue oldMaster, final WorkerNode nextMaster)
    {
        // No node became available or synchronized since the last failover
        if (!m_failoverSucceeded.get())
        {
            // The flag is consumed here, so at most one failover notification follows each node
            // coming up or synchronizing.
            S_LOGGER.trace("No available failover opportunity");
            return;
        }
        
        // Reset this to expect a new failover to happen.
        m_failoverSucceeded.set(false);

        // The flag is already cleared at this point, so a call with no old master still uses up
        // the pending success. A null master becomes an empty name and port 0, and an empty old
        // name means nothing is sent.
        String oldMasterName = oldMaster != null ? oldMaster.getHost() : "";
        int oldMasterPort = oldMaster != null ? oldMaster.getPort() : 0;
        String newMasterName = nextMaster != null ? nextMaster.getName() : "";
        int newMasterPort = nextMaster != null ? nextMaster.getPort() : 0;

        // With labels "Active" and "Down", the prefix is "Active Down." and the message becomes
        // "Active Down. " plus the detail text.
        final String prefix = String.format("%s %s.", POSTGRES_ACTIVE_SERVICE_NAME, POSTGRES_STATUS_DOWN);

        if (oldMasterName == null || oldMasterName.isEmpty())
        {
            S_LOGGER.trace("No old master.");
        }
        else if (newMasterName == null || newMasterName.isEmpty())
        {
            // Old master died, no nodes to fail over to
            S_LOGGER.info("Old master {}:{} down. No nodes to failover!", oldMasterName, oldMasterPort);
            // Reported against the old master as an active node going down.
            enqueueNotification(oldMasterName, oldMasterPort, true, false, String.format("%s %s", prefix, POSTGRES_NO_NODES_AVAILABLE));
        }
        else
        {
            // Master failed over from one node to another
            S_LOGGER.info("Failover from old master {}:{} to new master {}:{}", oldMasterName, oldMasterPort, newMasterName, newMasterPort);
            // The localized failover text is given the new master as a host:port string.
            final String failoverMsg = m_strings.getString("postgres.failover", SimpleNotification.formatHostPort(newMasterName, newMasterPort));
            enqueueNotification(oldMasterName, oldMasterPort, true, false, String.format("%s %s", prefix, failoverMsg));
        }
    }

    private void enqueueNotification(final String nodeName, final Integer nodePort, final boolean isActive, final boolean isUp, final String message)
    {
        // isActive picks the service label and isUp picks the status label. message may be null,
        // and the timestamp is the time of enqueueing.
        final INotification note = new SimpleNotification(isActive ? POSTGRES_ACTIVE_SERVICE_NAME : POSTGRES_PASSIVE_SERVICE_NAME,
                                                          nodeName,
                                                          nodePort,
                                                          new Date().getTime(),
                                                          isUp ? POSTGRES_STATUS_UP : POSTGRES_STATUS_DOWN,
                                                          message);

        m_sink.receive(note);
    }
}
