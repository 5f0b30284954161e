package com.elverel.cluster.storage;

import com.google.common.base.Preconditions;
import com.elverel.domain.admin.ResourceType;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

/**
 * Represents a single storage resource (e.g., disk) in Tableau Server, such as a disk where
 * extracts are stored. It consists of two parts: the first one (Id) identifies the resource (e.g.,
 * disk) and the second one specifies the resource characteristics, e.g., how much is used.
 *
 * Each worker node keeps its own set of monitored resources. These are globally discoverable
 * by ZooKeeper. Each resource within the set can be mapped to a ZooKeeper node that tracks changes
 * in that resource state, is readable by the controller that serializes its state.
 */
public class StorageResource implements Serializable {
    private long m_totalSpace;
    private long m_usedSpace;
    private Date m_lastUpdate;
    private Id m_id ;

    public StorageResource(final String workerName, final ResourceType type, final String path) {
        m_id = new Id(workerName, type, path);
        m_lastUpdate = new Date();
    }

    public Id getId() {
        return m_id;
    }

    public ResourceType getResourceType() {
        return m_id.getResourceType();
    }

    public void setResourceType(final ResourceType resourceType) {
        m_id.m_resourceType = resourceType;
    }

    public String getPath() {
        return m_id.getPath();
    }

    public void setPath(final String path) {
        m_id.m_path = path;
    }

    public long getTotalSpace() {
        return m_totalSpace;
    }

    public void setTotalSpace(final Long totalSpace) {
        Preconditions.checkArgument(totalSpace > 0L);
        m_totalSpace = totalSpace;
    }

    public long getUsedSpace() {
        return m_usedSpace;
    }

    public void setUsedSpace(final Long usedSpace) {
        m_usedSpace = usedSpace;
    }

    public Date getLastUpdate() {
        return m_lastUpdate;
    }

    public void setLastUpdate(final Date lastUpdate) {
        m_lastUpdate = lastUpdate;
    }

    public double getPercentFreeSpace() {
        return ((double)(m_totalSpace - m_usedSpace) / m_totalSpace) * 100.0;
    }

    @Override
    public String toString() {
        return String.format("[%s: type='%s', path='%s', free space=%.2f%%]",
                             this.getClass().getSimpleName(), m_id.getResourceType(),
                             m_id.getPath(), getPercentFreeSpace());
    }

    static class Id implements Serializable {
        private String m_workerName;
        private ResourceType m_resourceType;
        private String m_path;

        public String getWorkerName() {
            return m_workerName;
        }

        public ResourceType getResourceType() {
            return m_resourceType;
        }

        public String getPath() {
            return m_path;
        }

        Id(final String workerName, final ResourceType resourceType, final String path) {
            m_workerName = workerName;
            m_resourceType = resourceType;
            m_path = path;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Id)) {
                return false;
            }
            final Id storageId = (Id)o;
            return m_workerName.equals(storageId.getWorkerName())
                    && m_path.equals(storageId.getPath()) && m_resourceType.equals(storageId.getResourceType());
        }

        @Override
        public int hashCode() {
            return Objects.hash(m_workerName, m_path, m_resourceType);
        }

        @Override
        public String toString() {
            return String.format("[host='%s', path='%s', type='%s']",
                    m_workerName, m_path, m_resourceType);
        }
    }
}
