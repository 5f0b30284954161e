package com.elverel.domain.containerservice.quota;

import com.google.common.annotations.VisibleForTesting;
import com.elverel.domain.containerservice.ContainerContentService;
import com.elverel.domain.containerservice.IContainer;

import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Component to compute the usage of each container and send it to the quota service
 *
 * Overview: The container content service contains logic to determine the size in storage of each container.
 * This component is responsible for async (via call to threadpool) computing that size and call out to the quota
 * service to notify it of that size
 */
@Component
public class QuotaUsageStatsReporter {
    private static final Logger LOGGER = LoggerFactory.getLogger(QuotaUsageStatsReporter.class);
    /**
     * Newly computed usage is reported by at most 20 concurrent tasks. The fixed pool's queue is
     * unbounded, so bursts wait in line rather than being rejected.
     */
    private static final int MAX_NUM_THREADS_TO_REPORT_USAGE = 20;

    private final ThreadPoolExecutor m_threadPool;
    private final ContainerContentService m_containerContainerContentService;

    private final QuotaManager m_quotaManager;

    public QuotaUsageStatsReporter(ContainerContentService containerContainerContentService, QuotaManager quotaManager) {
        m_containerContainerContentService = containerContainerContentService;
        m_quotaManager = quotaManager;
        // The cast holds because newFixedThreadPool returns a ThreadPoolExecutor.
        m_threadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(MAX_NUM_THREADS_TO_REPORT_USAGE);
        LOGGER.debug("QuotaUsageStatsReporter Thread Pool Initialized");
    }

    /**
     * Asynchronously computes the container's size and reports it to the quota service
     *
     * @param siteLuid site where the container exists
     * @param container the container in question
     */
    public void notify(UUID siteLuid, IContainer container) {
        // Only submission failures are caught and logged here. An exception thrown inside the task
        // ends that task on the pool thread and never reaches this catch.
        try {
            m_threadPool.execute(() -> computeAndReportStorageUsage(siteLuid, container));
        } catch (Exception e) {
            LOGGER.error("Error sending container usage stats", e);
        }
    }

    @VisibleForTesting
    void computeAndReportStorageUsage(UUID siteLuid, IContainer container) {
        // When the call comes through notify, a null container fails here on the pool thread, not
        // in the caller.
        Objects.requireNonNull(container, "container cannot be null");
        UUID containerLuid = container.getLuid();
        // The timestamp is taken before the size is computed, so it marks the start of the
        // measurement.
        long timestamp = System.currentTimeMillis();
        long containerSizeInBytes = m_containerContainerContentService.getContainerSizeByLuid(containerLuid, siteLuid);
        LOGGER.debug("Size for container: {} computed as {} at {}", containerLuid, containerSizeInBytes, timestamp);
        m_quotaManager.reportStorageUsage(siteLuid.toString(), container, containerSizeInBytes, timestamp);
        LOGGER.debug("Reported storage usage info for container: {} as {} bytes at {}",
                     containerLuid,
                     containerSizeInBytes,
                     timestamp);
    }
}
