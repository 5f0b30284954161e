/*
 * Turns changes among the cluster node entries under a ZooKeeper path into UP and DOWN
 * notifications. run opens its own connection and starts a path-children cache whose events come
 * back to childEvent. childEvent takes the node name from the child path and hands it to
 * processNewNode or processDeletedNode. Both use matchNode to look up the status port and primary
 * role through service discovery, then send a SimpleNotification to the sink. close releases the
 * cache and then the connection that run opened.
 */
package com.elverel.cluster.controller;

import com.vallalor.service.discovery.ServiceInstanceInfo;
import com.vallalor.service.discovery.StandardPort;
import com.elverel.cluster.notification.INotification;
import com.elverel.cluster.notification.INotificationSink;
import com.elverel.cluster.notification.SimpleNotification;
import com.elverel.cluster.notification.Status;
import com.elverel.cluster.util.ILocStrings;
import com.elverel.cluster.zk.utils.ZKConnectionBuilder;
import com.elverel.service.discovery.ServiceDiscoveryClient;
import com.elverel.utils.Pair;

import java.util.Date;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.recipes.cache.PathChildrenCache;
import org.apache.curator.framework.recipes.cache.PathChildrenCacheEvent;
import org.apache.curator.framework.recipes.cache.PathChildrenCacheListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ControllerListener implements ILeaderRunnable, PathChildrenCacheListener {
   private ZKConnectionBuilder m_zkConnBuilder;
    private INotificationSink m_sink;
    private ServiceDiscoveryClient m_discoveryClient;
    private ILocStrings m_strings;

    private CuratorFramework m_client;
    private PathChildrenCache m_pcCache;
    private String m_clusterNodesPath;
    /**
     * Localized labels, read once in the constructor; each notification uses one of them as its
     * name, picked by the primary flag from matchNode.
     */
    public final String CLUSTER_CONTROLLER_PRIMARY;
    public final String CLUSTER_CONTROLLER_WORKER;

    private static Logger s_logger = LoggerFactory.getLogger(ControllerListener.class);

    @Autowired
    public ControllerListener( ZKConnectionBuilder zkConnBuilder, INotificationSink sink, ServiceDiscoveryClient discoveryClient, ILocStrings strings) {
        this( zkConnBuilder, sink, Controller.DEFAULT_CLUSTER_NODES_PATH, discoveryClient, strings );
    }

    public ControllerListener(ZKConnectionBuilder zkConnBuilder, INotificationSink sink, String clusterNodesPath, ServiceDiscoveryClient discoveryClient, ILocStrings strings)
    {
        m_zkConnBuilder = zkConnBuilder;
        m_sink = sink;
        m_clusterNodesPath = clusterNodesPath;
        m_discoveryClient = discoveryClient;
        m_strings = strings;

        CLUSTER_CONTROLLER_PRIMARY = m_strings.getString("clustercontroller.primary" );
        CLUSTER_CONTROLLER_WORKER = m_strings.getString("clustercontroller.worker" );
    }

    @Override
    public void run()
    {
        s_logger.debug("Starting ControllerListener");

        m_client = m_zkConnBuilder.openConnection();

        // Passing false means node data is not cached; only child paths matter, because the node
        // name is the last path segment.
        m_pcCache = new PathChildrenCache( m_client, m_clusterNodesPath, false );
        m_pcCache.getListenable().addListener( this );
        try
        {
            m_pcCache.start();
        } catch ( Exception ex ) {
            s_logger.error( "Exception from path children cache", ex );
        }
    }

    @Override
    public void childEvent(CuratorFramework client,PathChildrenCacheEvent event) throws Exception {
        String nodeName = null;
        // Events without child data, such as connection-state events, leave nodeName null and are
        // dropped below.
        if ( event != null && event.getData() != null )
        {
            String nodePath = event.getData().getPath();
            // For a path such as /clustercontroller/nodes/host1, this yields host1.
            nodeName = nodePath.substring( (nodePath.lastIndexOf("/") + 1) );
        }
        if ( nodeName == null )
        {
            return;
        }
        // Only additions and removals produce notifications; any other event type falls through
        // the switch and is ignored.
        switch ( event.getType() )
        {
            case CHILD_ADDED:
                processNewNode( nodeName );
                break;
            case CHILD_REMOVED:
                processDeletedNode( nodeName );
                break;
        }
    }

    protected void processNewNode(String nodeName) {
        s_logger.debug("Cluster controller UP on " + nodeName);
        Pair<Integer, Boolean> match = matchNode(nodeName);
        // The notification carries the node name, the matched status port (null if no discovery
        // instance has this host) and the current time in milliseconds.
        INotification n = new SimpleNotification(match.second ? CLUSTER_CONTROLLER_PRIMARY: CLUSTER_CONTROLLER_WORKER, nodeName, match.first, new Date().getTime(), Status.UP.getLocalizedText(m_strings), null);
        m_sink.receive(n);
    }

    protected void processDeletedNode( String nodeName ) {
        s_logger.debug( "Cluster controller DOWN on " + nodeName);
        Pair<Integer, Boolean> match = matchNode(nodeName);
        INotification n = new SimpleNotification(match.second ? CLUSTER_CONTROLLER_PRIMARY: CLUSTER_CONTROLLER_WORKER, nodeName, match.first, new Date().getTime(), Status.DOWN.getLocalizedText( m_strings ), null);
        m_sink.receive(n);
    }

    @Override
    public void close() throws Exception
    {
        if ( m_pcCache != null )
        {
            // The cache is closed before the client it was built on.
            m_pcCache.close();
        }
        if ( m_client != null )
        {
            m_client.close();
        }
    }

    /**
     * Walks the discovered cluster controller instances in order and stops at the first whose host
     * equals nodeName. isPrimary stays true only if that match is the first instance. With
     * instances a, b and nodeName b, the first pass clears isPrimary and the second sets b's
     * status port, giving (port, false). With no match, port is null, and isPrimary is false
     * unless the list is empty.
     */
    Pair<Integer, Boolean> matchNode(String nodeName) {
        Integer port = null;
        boolean isPrimary = true;

        for (ServiceInstanceInfo instance : m_discoveryClient.findInstances("clustercontroller")) {
            if (instance.getHost().equals(nodeName)) {
                port = instance.getPort(StandardPort.STATUS);
                break;
            }
            // Only the first listed instance counts as the primary.
            isPrimary = false;
        }

        return new Pair<>(port, isPrimary);
    }
}
