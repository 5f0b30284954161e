/*
 * Stores a service status node as an ephemeral ZooKeeper node holding pretty-printed JSON, through
 * a ZooKeeperWorker named after this class. start must run before writing or deleting, and stop
 * shuts the worker down. Each write replaces the node's data. Consecutive failed writes are
 * counted, and the count resets on success; once the count passes its limit, the failure is
 * thrown. Deletion is retried with backoff and throws once the retries run out.
 */
package com.elverel.tabadmin.agent.status;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.elverel.json.Json;
import com.elverel.service.ServiceStatusNode;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperConnection;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperWorker;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;

import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.RetryPolicy;

import org.apache.zookeeper.CreateMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service Status Node Writer
 */

class StatusNodeWriter {
    private static final Logger LOGGER = LoggerFactory.getLogger(StatusNodeWriter.class);

    // number of consecutive write failures tolerated before giving up
    private static final int MAX_WRITE_FAILED_COUNT = 20;

    // number of retries when deleting the status node
    private static final int DELETE_NODE_RETRY_COUNT = 15;

    private final ZooKeeperWorker m_zkWorker;
    private final String m_statusNodePath;
    /**
     * Counts failures since the last successful write, and a successful write sets it back to
     * zero.
     */
    private int m_writeFailedCount = 0;

    // retry policy used when deleting the status node
    private final RetryPolicy m_deleteNodeRetryPolicy;

    StatusNodeWriter(final ZooKeeperConnection zkConnection, final String nodePath) {
        // The default delete policy retries on any exception up to 15 times, for 16 attempts in
        // total. The delay starts at 250 ms and doubles up to a 2 s cap: 250, 500, 1000, 2000,
        // 2000 ms and so on.
        this(zkConnection, nodePath,
                new RetryPolicy()
                        .retryOn(ImmutableList.of(Exception.class))
                        .withMaxRetries(DELETE_NODE_RETRY_COUNT)
                        .withBackoff(250, 2_000, TimeUnit.MILLISECONDS));
    }

    /**
     * Lets callers supply their own delete retry policy. The connection and a non-empty path are
     * required.
     */
    StatusNodeWriter(final ZooKeeperConnection zkConnection, final String nodePath, final RetryPolicy retryPolicy) {
        Preconditions.checkNotNull(zkConnection, "ZookeeperConnection required.");
        Preconditions.checkNotNull(nodePath, "Status node path required.");
        Preconditions.checkArgument(!nodePath.isEmpty(), "Status node path required.");

        m_zkWorker = new ZooKeeperWorker(zkConnection, this.getClass().getSimpleName());
        m_statusNodePath = nodePath;
        m_deleteNodeRetryPolicy = retryPolicy;
    }

    public void start() {
        m_zkWorker.start();
    }

    public void stop() {
        m_zkWorker.stop();
    }

    /*
     * Delete the status node
     */
    public void delete() {
        LOGGER.debug("Deleting status node on {}", m_statusNodePath);

        // Every failed attempt is logged as a warning. When the retries run out, the fallback
        // throws a RuntimeException to the caller.
        Failsafe.with(m_deleteNodeRetryPolicy).onFailedAttempt((throwable ->
                LOGGER.warn("Could not delete status node", throwable))
        ).withFallback(() -> {
            throw new RuntimeException("Could not delete status node after several tries");
        }).run(() -> m_zkWorker.deletePath(m_statusNodePath));
    }

    /**
     * Write the status node to Zookeeper
     * @param node The status node to write
     * @return true if write node succeeds, otherwise false
     */
    public boolean write(final ServiceStatusNode node) {
        // Serialisation happens outside the try block, so a serialisation error propagates
        // directly and does not count as a write failure.
        final byte[] data = nodeToBytes(node);
        try {
            LOGGER.debug("Writing status node on {} with {} entries", m_statusNodePath, node.getStatuses().size());

            // EPHEMERAL ties the node to the ZooKeeper session, so it disappears when the session
            // ends.
            m_zkWorker.createOrSetDataForPathForCreateMode(m_statusNodePath, data, CreateMode.EPHEMERAL);
            m_writeFailedCount = 0;
            return true;
        }
        catch (Exception e) {
            m_writeFailedCount++;
            LOGGER.error(String.format("Error writing status node to %s (%d tries)", m_statusNodePath, m_writeFailedCount), e);

            // The check uses > 20, so failures 1 to 20 return false and the 21st consecutive
            // failure throws.
            if (m_writeFailedCount > MAX_WRITE_FAILED_COUNT) {
                throw new RuntimeException(e);
            }

            return false;
        }
    }

    /*
     * Serialize the status node into a byte array
     */
    private byte[] nodeToBytes(final ServiceStatusNode node) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Pretty printing makes the stored JSON readable when the node is inspected directly.
        Json.writePrettyValue(output, node);

        return output.toByteArray();
    }
}
