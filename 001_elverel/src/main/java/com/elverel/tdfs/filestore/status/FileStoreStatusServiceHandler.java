/*
 * Answers Thrift status requests for a file store node from ZooKeeper data held in Curator caches.
 * start opens a connection and builds the caches: for each configured file type, one children
 * cache on the host's to-transfer path and one on its transferring path, plus node caches for the
 * missing-folders count and the global sync record. getStatus reads these under m_syncObject and
 * combines them with the node state from HostLocator. A lost connection, a failed start or a
 * failed status build all go through cleanup and then restart, which reruns start on m_executor
 * after five seconds until stop sets m_stopRequested.
 */
package com.elverel.tdfs.filestore.status;

import com.elverel.tdfs.common.FileStoreSettings;
import com.elverel.tdfs.common.HostLocator;
import com.elverel.tdfs.common.ZkConnection;
import com.elverel.tdfs.common.ZkConnectionProvider;
import com.elverel.tdfs.common.ZkFolderPath;
import com.elverel.tdfs.filestore.status.endpoint.FileStoreNodeState;
import com.elverel.tdfs.filestore.status.endpoint.FileStoreStatus;
import com.elverel.tdfs.filestore.status.endpoint.FileStoreStatusService;
import com.elverel.tdfs.thrift.interfaces.filestore.NodeState;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.commons.io.IOUtils;
import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.recipes.cache.ChildData;
import org.apache.curator.framework.recipes.cache.NodeCache;
import org.apache.curator.framework.recipes.cache.NodeCacheListener;
import org.apache.curator.framework.recipes.cache.PathChildrenCache;
import org.apache.curator.framework.recipes.cache.PathChildrenCacheEvent;
import org.apache.curator.framework.recipes.cache.PathChildrenCacheListener;
import org.apache.curator.framework.state.ConnectionState;
import org.apache.curator.framework.state.ConnectionStateListener;
import org.apache.log4j.Logger;
import org.apache.thrift.TException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Implements a working FileStoreStatusService, responding to ZooKeeper events in order to respond with
 * consistent and accurate data.
 */
@Component
public class FileStoreStatusServiceHandler implements FileStoreStatusService.Iface {

    private static Logger s_logger = Logger.getLogger(FileStoreStatusServiceHandler.class);

    /**
     * Set by each start from getPID and reported in every status, including the unavailable one;
     * it stays 0 until start first runs.
     */
    private int m_pid;

    private final FileStoreSettings m_fileStoreSettings;

    private final ZkConnectionProvider m_zkConnectionProvider;

    private final HostLocator m_hostLocator;

    private final SyncStatusZKTool m_syncStatusZKTool;

    private ZkConnection m_zkConnection;

    /**
     * Volatile because stop writes it on the container thread while restart and the scheduled task
     * read it on other threads.
     */
    private volatile boolean m_stopRequested = false;

    /**
     * Guards the connection and all cache fields, since start and cleanup can run on the executor
     * or a Curator listener thread while getStatus runs on Thrift worker threads.
     */
    private Object m_syncObject = new Object();

    private Collection<PathChildrenCache> m_toTransferNodes;

    private Collection<PathChildrenCache> m_transferringNodes;

    private NodeCache m_missingFoldersSyncStatus;

	private NodeCache m_globalSyncStatus;

    /**
     * One thread both delivers cache events and runs the delayed restart, so a restarted start
     * runs here and never overlaps another.
     */
    private ScheduledExecutorService m_executor = Executors.newSingleThreadScheduledExecutor();

    @Autowired
	public FileStoreStatusServiceHandler(FileStoreSettings fileStoreSettings, ZkConnectionProvider zkConnectionProvider, HostLocator hostLocator, SyncStatusZKTool syncStatusZKTool) {
		m_fileStoreSettings = fileStoreSettings;
		m_zkConnectionProvider = zkConnectionProvider;
		m_hostLocator = hostLocator;
		m_syncStatusZKTool = syncStatusZKTool;
		m_toTransferNodes = new ArrayList<PathChildrenCache>();
		m_transferringNodes = new ArrayList<PathChildrenCache>();
	}

	@Override
	public FileStoreStatus getStatus() throws TException {
        // Transfers are counted and the sync status read once, and the same values go to getState
        // and into the result, so the reported state matches the reported numbers.
        try {
            int transfersPending = getTransfersPending();
            com.elverel.tdfs.filestore.status.endpoint.GlobalSyncStatus syncStatus = getSyncStatus();
            return new FileStoreStatus(getState(transfersPending, syncStatus), syncStatus, transfersPending, m_pid);
		}catch (Exception e) {
            s_logger.warn("A problem was encountered while building file store status", e);
            cleanup();
            restart();
			return getFileStoreStatusUnavailable();
		}
	}

    /**
     * Creates a dummy FileStoreStatus object when the real information is not available. We can do this instead of returning
     * "null" so that the client does not have to check for null status.
     */
    protected FileStoreStatus getFileStoreStatusUnavailable() {
        com.elverel.tdfs.filestore.status.endpoint.GlobalSyncStatus syncStatus =
                new com.elverel.tdfs.filestore.status.endpoint.GlobalSyncStatus(-1, -1, -1, -1);
        return new FileStoreStatus(FileStoreNodeState.STATUS_NOT_AVAILABLE, syncStatus, -1, m_pid);
    }

    /**
     * Convenience method for testing purposes.
     * @throws Exception
     */
    protected NodeState getNodeState() throws Exception {
        return m_hostLocator.getNodeState();
    }

    /**
     * Determines the FileStoreNodeState, based on current transfer and sync info.
     * @throws Exception
     */
	protected FileStoreNodeState getState(int pendingCount,
            com.elverel.tdfs.filestore.status.endpoint.GlobalSyncStatus syncStatus) throws Exception {
		NodeState fsState = getNodeState();

        // Checked before the switch, because switching on a null enum would throw
        // NullPointerException instead of reporting unavailability.
        if (fsState == null) {
			s_logger.warn("Status not available from file store controller");
			return FileStoreNodeState.STATUS_NOT_AVAILABLE;
		}

        if (NodeState.ReadWrite.equals(fsState)) {
            // getSyncStatus returns a -1 timestamp whenever the global sync record is missing,
            // blank or unreadable, so a read-write node without a usable record is reported as
            // syncing.
            if (syncStatus != null && syncStatus.getSyncTimestamp() == -1) {
                return FileStoreNodeState.ACTIVE_SYNCING;
            } else {
                int transferringCount = 0;
                synchronized (m_syncObject) {
                    for (PathChildrenCache node : m_transferringNodes) {
                        List<ChildData> data = node.getCurrentData();
                        if (data == null) {
                            continue;
                        }
                        s_logger.debug("getState: transferring cache has " + data.size() + " children");
                        transferringCount += data.size();
                    }
                }

                // Example: 0 transferring children and 0 pending gives ACTIVE; 2 transferring
                // children and 0 pending gives ACTIVE_SYNCING.
                if (transferringCount > 0 || pendingCount > 0) {
                    return FileStoreNodeState.ACTIVE_SYNCING;
                } else {
                    return FileStoreNodeState.ACTIVE;
                }
            }

        }

		switch (fsState) {
		case DecommissioningReadOnly:
			return FileStoreNodeState.DECOMMISSIONING_READ_ONLY;

		case DecommissionedReadOnly:
			return FileStoreNodeState.DECOMMISSIONED_READ_ONLY;

		case DecommissionFailedReadOnly:
			return FileStoreNodeState.DECOMMISSION_FAILED_READ_ONLY;
            
        // ReadWrite is handled above, so any other state lands here; the exception reaches
        // getStatus, which restarts the caches and reports STATUS_NOT_AVAILABLE.
        default:
           throw new IllegalStateException(String.format("Encountered unknown NodeState: %s", fsState));
		}
    }

    /**
     * Returns 0 when the cache is closed, the node is absent or it has no data. Only the cache
     * reference is read under the lock; decoding happens outside it.
     */
    int readMissingFoldersSyncPendingCount() {
        ChildData data = null;
        synchronized (m_syncObject) {
            if (m_missingFoldersSyncStatus != null) {
                data = m_missingFoldersSyncStatus.getCurrentData();
            }
        }
        if (data == null) {
            return 0;
        }
        byte[] pendingCountData = data.getData();
        if (pendingCountData == null) {
            return 0;
        }
        // Decodes the first four bytes as a big-endian int, ByteBuffer's default order; a payload
        // shorter than four bytes throws BufferUnderflowException, which getStatus handles as a
        // failed build.
        int rval = ByteBuffer.wrap(pendingCountData).getInt();
        s_logger.debug("readMissingFoldersSyncPendingCount: cached value " + rval);
        return rval;
    }

    /**
     * Number of folders remaining to be transferred. This includes folders waiting to be transferred, and folders
     * that need to be synced.
     *
     * @return The number of folders currently pending sync/transfer.
     * @throws Exception
     */
	protected int getTransfersPending() throws Exception {
        int pendingCount = 0;
        synchronized (m_syncObject) {
            // Counts child names, not their data. Example: two file types with 3 and 2 queued
            // folders and a missing-folders count of 4 give 9.
            for (PathChildrenCache node : m_toTransferNodes) {
                List<ChildData> data = node.getCurrentData();
                if (data == null) {
                    continue;
                }
                s_logger.debug("getTransfersPending: totransfer cache has " + data.size() + " children");
                pendingCount += data.size();
            }
        }
        pendingCount += readMissingFoldersSyncPendingCount();
        return pendingCount;
	}

    /**
     * Returns the endpoint form of the cached global sync record, or all fields -1 when the cache
     * is closed, the node is absent or blank, or decoding fails.
     */
    protected com.elverel.tdfs.filestore.status.endpoint.GlobalSyncStatus getSyncStatus() {
        try {
			ChildData data = null;
            synchronized (m_syncObject) {
                if (m_globalSyncStatus != null) {
                    data = m_globalSyncStatus.getCurrentData();
                }
            }
            // A node whose data is null passes this test, but the String constructor in the else
            // branch then throws and the catch returns the same -1 sentinel.
            if (data == null || (data.getData() != null && new String(data.getData()).trim().isEmpty())) {
                s_logger.debug("No global sync status available");
				return new com.elverel.tdfs.filestore.status.endpoint.GlobalSyncStatus(-1, -1, -1, -1);
			} else {
                String serialized = new String(data.getData());
                s_logger.debug("getSyncStatus: cached value " + serialized);
				GlobalSyncStatus status = m_syncStatusZKTool.deserialize(serialized);
				return copyGlobalSyncStatus(status);
			}
		} catch (Exception e) {
			s_logger.debug("Encountered a problem getting the sync status", e);
			return new com.elverel.tdfs.filestore.status.endpoint.GlobalSyncStatus(-1, -1, -1, -1);
		}
	}

	/**
	 * Copies a GlobalSyncStatus object to an identical endpoint GlobalSyncStatus object.
	 *
	 * @param status - The GlobalSyncStatus object to copy data from.
	 * @return An endpoint GlobalSyncStatus object with the same data as the source object.
	 * @throws NullPointerException if the source object is null.
	 */
    public static com.elverel.tdfs.filestore.status.endpoint.GlobalSyncStatus copyGlobalSyncStatus(GlobalSyncStatus status) {
        return new com.elverel.tdfs.filestore.status.endpoint.GlobalSyncStatus(status.getSyncTimestamp(),
                status.getTotalFolders(), status.getFoldersSynced(), status.getFoldersFailed());
    }

    protected int getPID() {
        return ProcessUtils.getJvmPid();
    }

    /**
     * Runs after construction and again on each scheduled restart. Setup holds m_syncObject, so
     * getStatus cannot read the cache fields while they are being built. Any exception, including
     * one from getConnection or a cache start, leads to cleanup and another attempt five seconds
     * later.
     */
    @PostConstruct
	public void start() {

        s_logger.info("Start");

        List<String> fileTypes = m_fileStoreSettings.getFileTypes();
        String hostname = m_fileStoreSettings.getFileStoreHostName();
        m_pid = getPID();

        try {
            synchronized (m_syncObject) {
                // Releases any set left by an earlier start, so a second start never adds to it.
                cleanup();
                m_zkConnection = m_zkConnectionProvider.getConnection();
                CuratorFramework client = m_zkConnection.getClient();

                // Only LOST is acted on; other states such as SUSPENDED and RECONNECTED leave the
                // caches as they are.
                client.getConnectionStateListenable().addListener(new ConnectionStateListener() {
                    @Override
                    public void stateChanged(CuratorFramework client, ConnectionState newState) {
                        switch (newState) {
                            case LOST:
                                s_logger.warn("Connection loss.  Will restart and try again");
                                cleanup();
                                restart();
                                break;
                        }
                    }
                });

                // Each file type adds one cache to each list; an empty type list leaves both lists
                // empty, so their counts read as 0.
                for (String type : fileTypes) {
                    m_toTransferNodes.add(createPathCache(client, ZkFolderPath.getToTransferPathForHost(hostname, type)));
                    m_transferringNodes.add(createPathCache(client, ZkFolderPath.getTransferringPathForHost(hostname, type)));
                }
                m_missingFoldersSyncStatus = createNodeCache(client, ZkFolderPath.getMissingFoldersSyncStatusPathForHost(hostname));
                m_globalSyncStatus = createNodeCache(client, m_syncStatusZKTool.getPath());
            }
        } catch (Exception ex) {
            s_logger.warn("Exception starting up.  Will restart and try again later", ex);
            cleanup();
            restart();
        }
    }

    /**
     * The cache tracks child names only (cacheData false), because callers use just the child
     * count. Its events run on m_executor, and the debug listener is attached only if debug
     * logging is enabled when the cache is created.
     */
    PathChildrenCache createPathCache(CuratorFramework client, final String path) throws Exception {
        PathChildrenCache p = new PathChildrenCache(client, path, false, false, m_executor);
        if (s_logger.isDebugEnabled() && p.getListenable() != null) {
            p.getListenable().addListener(new PathChildrenCacheListener() {
                @Override
                public void childEvent(CuratorFramework client, PathChildrenCacheEvent event) throws Exception {
                    s_logger.debug("childEvent:" + event.getType() + " " + path);
                }
            }, m_executor);
        }
        p.start();
        return p;
    }

    NodeCache createNodeCache(CuratorFramework client, final String path) throws Exception {
        NodeCache n = new NodeCache(client, path);
        if (s_logger.isDebugEnabled() && n.getListenable() != null) {
            n.getListenable().addListener(new NodeCacheListener() {
                @Override
                public void nodeChanged() throws Exception {
                    s_logger.debug("nodeChanged: " + path);
                }
            }, m_executor);
        }
        n.start();
        return n;
    }

    /**
     * Closes EVERYTHING.  This will be used when a lost connection to the ZooKeeper cluster is discovered.
     * When this occurs, we will wait a small amount of time and try re-establishing the connection, as well
     * as all of the ZooKeeper listeners that we set up in the {@link #start()} method.
     */
    private void cleanup() {
        s_logger.info("Cleanup");

        // Closes every cache and empties the lists under the lock, so a following start begins
        // from nothing and getStatus meanwhile sees nulls or empty lists, which read as zero
        // counts and a -1 sync status.
        synchronized (m_syncObject) {
            IOUtils.closeQuietly(m_globalSyncStatus);
            m_globalSyncStatus = null;

            IOUtils.closeQuietly(m_missingFoldersSyncStatus);
            m_missingFoldersSyncStatus = null;
            
            for (PathChildrenCache n : m_transferringNodes) {
                IOUtils.closeQuietly(n);
            }
            m_transferringNodes.clear();

            for (PathChildrenCache n: m_toTransferNodes) {
                IOUtils.closeQuietly(n);
            }
            m_toTransferNodes.clear();

            // With no connection open, as on the first start, close throws NullPointerException;
            // the empty catch lets cleanup finish in that case and on any close error.
            try {
                m_zkConnection.close();
            } catch (Exception e) {}

            m_zkConnection = null;
        }
    }

    /**
     * The flag is checked again inside the task because shutdown lets an already scheduled delayed
     * task run by default, so that second check is what keeps start from running after stop.
     */
    private void restart() {
        if (!m_stopRequested) {
            s_logger.info("Restart");

            // Start listening to ZK again after a short delay, unless a stop was requested meanwhile.
            m_executor.schedule(new Runnable() {
                @Override
                public void run() {
                    if (!m_stopRequested) {
                        start();
                    }
                }
            }, 5000, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Sets the flag first so that restart calls from here on schedule nothing, then releases the
     * caches and connection and shuts the executor down.
     */
    @PreDestroy
	public void stop() {
		s_logger.info("Stop");
        m_stopRequested = true;
        cleanup();
        m_executor.shutdown();
	}
}
