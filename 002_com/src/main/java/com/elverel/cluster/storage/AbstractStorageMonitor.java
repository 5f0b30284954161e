/*
 * Base for monitors that measure a list of storage resources on a background thread and publish
 * the result through a StorageMonitorNode. start() spawns a thread running run(), which calls the
 * subclass's checkResourceUsage(), stores the returned list and then writes the stored list to the
 * node with the Curator client. Each start() performs one measurement; nothing here repeats it.
 */
package com.elverel.cluster.storage;

import com.elverel.domain.admin.ResourceType;

import java.util.List;

import org.apache.curator.framework.CuratorFramework;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractStorageMonitor implements IStorageMonitor, Runnable {

    protected Logger m_logger = LoggerFactory.getLogger(this.getClass());
    private Thread m_monitorThread;
    private List<StorageResource> m_monitoredResources;
    private CuratorFramework m_client;
    private StorageMonitorNode m_node;

    protected AbstractStorageMonitor(List<StorageResource> monitoredResources, CuratorFramework client,
                                     StorageMonitorNode node) {
        m_monitoredResources = monitoredResources;
        m_client = client;
        m_node = node;
    }

    @Override
    public void start() throws Exception {
        m_monitorThread = new Thread(this);
        m_monitorThread.start();
    }

    @Override
    public List<StorageResource> getMonitoredResources() {
        // Guards only the list reference, not the list contents, which subclasses may mutate in
        // place.
        synchronized (this) {
            return m_monitoredResources;
        }
    }

    @Override
    public void setMonitoredResources(List<StorageResource> resources) {
        synchronized (this) {
            this.m_monitoredResources = resources;
        }
    }

    @Override
    public void run() {
        List<StorageResource> currentState = checkResourceUsage();
        setMonitoredResources(currentState);
        try {
            setMonitorState(currentState);
        } catch (Exception e) {
            // Only publishing failures are caught; an exception from checkResourceUsage() ends the
            // thread before anything is stored.
            m_logger.error("Error while updating {} usage information for worker {}}",
                    getMonitoredType(), m_node.getName(), e);
        }
    }

    protected void setMonitorState(List<StorageResource> currentState) throws Exception {
        // Writes the stored list rather than the argument; after run() the two are the same
        // reference.
        m_node.setState(m_client, getMonitoredResources());
    }

    protected abstract List<StorageResource> checkResourceUsage();

    protected abstract ResourceType getMonitoredType();
}
