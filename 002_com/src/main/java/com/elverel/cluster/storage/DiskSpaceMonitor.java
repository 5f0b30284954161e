/*
 * Measures total and used space for each monitored disk path, stamps each with the current time,
 * and relies on the base class to publish the result.
 */
package com.elverel.cluster.storage;

import com.elverel.domain.admin.ResourceType;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.apache.curator.framework.CuratorFramework;

/**
 * Updates the {@link StorageMonitorNode} in zookeeper with disk usage data.
 */
public class DiskSpaceMonitor extends AbstractStorageMonitor {

    protected DiskSpaceMonitor(List<StorageResource> monitoredDisks, CuratorFramework client,
                               StorageMonitorNode node) {
        super(monitoredDisks, client, node);
    }

    @Override
    protected List<StorageResource> checkResourceUsage() {
        List<StorageResource> monitoredDisks = getMonitoredResources();
        for(StorageResource disk : monitoredDisks) {
            String path = disk.getPath();
            File file = new File(path);
            long totalSpace = file.getTotalSpace();
            // Used space is total minus the space this JVM can use, so reserved or otherwise
            // unusable blocks count as used; a path that names no partition gives 0 for both.
            long usedSpace = totalSpace - file.getUsableSpace();
            m_logger.info("disk: total space={} used space={}", totalSpace, usedSpace);
            disk.setTotalSpace(totalSpace);
            disk.setUsedSpace(usedSpace);
            // The resource objects are updated in place and the same list is returned, so the base
            // class stores and publishes these mutated instances.
            disk.setLastUpdate(new Date());
        }
        return monitoredDisks;
    }

    @Override
    protected ResourceType getMonitoredType() {
        return ResourceType.DISK;
    }
}
