/*
 * Stores every instance's ports as one JSON list in a single ZooKeeper node, the layout's ports
 * root path, through a Curator client. start must come before any read or write, because getClient
 * throws while no client is held. stop closes the client, and a later start asks the connection
 * for a client again. Queries read and filter the whole list. Register and unregister go through
 * update, which reads the list with its version, changes it in memory and writes it only if that
 * version is still current, retrying on conflict.
 */
package com.elverel.tabadmin.service.registry;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperConnection;
import com.elverel.tabadmin.agent.zookeeper.paths.TabadminZNodeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.curator.framework.CuratorFramework;
import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.data.Stat;

/**
 * The cluster's ports registry in ZooKeeper: all instances' ports as one JSON list in the ports
 * node of the layout. Changes rewrite the list, and are tried again when another writer changed it
 * in between.
 */
public class ZooKeeperServicePortsRegistry implements IServicePortsRegistry {
    private static final TypeReference<List<ServiceInstancePorts>> LIST_TYPE = new TypeReference<List<ServiceInstancePorts>>() {
    };
    /**
     * Allows up to ten read, change and write rounds; a conflict on the tenth ends in
     * IllegalStateException.
     */
    private static final int MAX_WRITE_ATTEMPTS = 10;

    private final ZooKeeperConnection m_connection;
    private final TabadminZNodeLayout m_layout;
    private final ObjectMapper m_mapper;
    private CuratorFramework m_client;

    public ZooKeeperServicePortsRegistry(ZooKeeperConnection connection, TabadminZNodeLayout layout, ObjectMapper mapper) {
        m_connection = connection;
        m_layout = layout;
        m_mapper = mapper;
    }

    public synchronized void start() {
        if (m_client == null) {
            m_client = m_connection.getClient();
            m_client.start();
        }
    }

    /** Starts and waits, at most the connection timeout, until connected. */
    public void startAndWaitForConnection() throws InterruptedException {
        start();
        int timeoutMs = m_connection.getConnectionInfo().getConnectionTimeoutMs();
        // getClient throws if stop ran between start and here. A false result after the timeout
        // becomes an IllegalStateException naming the connection string.
        if (!getClient().blockUntilConnected(timeoutMs, TimeUnit.MILLISECONDS)) {
            throw new IllegalStateException("No connection to ZooKeeper at "
                + m_connection.getConnectionInfo().getConnectionString() + " within " + timeoutMs + " ms");
        }
    }

    public synchronized void stop() {
        if (m_client != null) {
            m_client.close();
            m_client = null;
        }
    }

    @Override
    public List<ServiceInstancePorts> getServiceInstancePortsList(Predicate<String> nodeFilter,
                                                                  Predicate<String> serviceFilter,
                                                                  Predicate<String> instanceFilter) {
        return read(null).stream()
            .filter(instance -> IServicePortsRegistry.matches(instance, nodeFilter, serviceFilter, instanceFilter))
            .collect(Collectors.toList());
    }

    @Override
    public List<ServiceInstancePorts> getServiceInstancePortsList(Predicate<String> serviceFilter,
                                                                  Predicate<String> instanceFilter) {
        String localNode = m_layout.getZooKeeperHostIdentifier();
        return getServiceInstancePortsList(localNode::equalsIgnoreCase, serviceFilter, instanceFilter);
    }

    @Override
    public void registerServiceInstancePorts(ServiceInstancePorts ports) {
        update(instances -> {
            instances.removeIf(instance -> instance.isInstance(ports.getNodeId(), ports.getServiceName(), ports.getInstanceId()));
            instances.add(ports);
        });
    }

    @Override
    public void unregisterServiceInstancePorts(String nodeId, String serviceName, int instanceId) {
        update(instances -> instances.removeIf(instance -> instance.isInstance(nodeId, serviceName, instanceId)));
    }

    private List<ServiceInstancePorts> read(Stat stat) {
        try {
            // A throwaway Stat is used when the caller needs no version. Otherwise the node's
            // version lands in the caller's Stat for the conditional write.
            byte[] data = getClient().getData().storingStatIn(stat == null ? new Stat() : stat).forPath(m_layout.getPortsRootPath());
            // An empty node reads as an empty list. Copying into an ArrayList keeps the result
            // modifiable for update's change.
            if (data == null || data.length == 0) {
                return new ArrayList<>();
            }
            return new ArrayList<>(m_mapper.readValue(data, LIST_TYPE));
        } catch (KeeperException.NoNodeException e) {
            // A missing node sets the version to -1, which update takes as the sign to create the
            // node rather than set it.
            if (stat != null) {
                stat.setVersion(-1);
            }
            return new ArrayList<>();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the ports registry", e);
        }
    }

    private void update(Consumer<List<ServiceInstancePorts>> change) {
        String path = m_layout.getPortsRootPath();
        for (int attempt = 1; ; attempt++) {
            Stat stat = new Stat();
            List<ServiceInstancePorts> instances = read(stat);
            change.accept(instances);
            try {
                byte[] data = m_mapper.writeValueAsBytes(instances);
                // A negative version means the node was missing. Creating it fails with
                // NodeExistsException if another writer created it first, and setting it fails
                // with BadVersionException if it changed since the read. Both loop back to read
                // again and reapply the change. For example, two writers both read version 3; one
                // writes version 4, and the other gets BadVersionException and retries on version
                // 4.
                if (stat.getVersion() < 0) {
                    getClient().create().creatingParentsIfNeeded().forPath(path, data);
                } else {
                    getClient().setData().withVersion(stat.getVersion()).forPath(path, data);
                }
                return;
            } catch (KeeperException.BadVersionException | KeeperException.NodeExistsException e) {
                if (attempt >= MAX_WRITE_ATTEMPTS) {
                    throw new IllegalStateException("The ports registry kept changing while it was written", e);
                }
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new IllegalStateException("Cannot write the ports registry", e);
            }
        }
    }

    /**
     * Synchronized with start and stop, so a caller sees either the current client or the
     * not-started exception.
     */
    private synchronized CuratorFramework getClient() {
        if (m_client == null) {
            throw new IllegalStateException("The ports registry is not started");
        }
        return m_client;
    }
}
