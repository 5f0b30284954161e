package com.elverel.domain.backgroundjobs;

/**
 * The queues that background jobs are placed in for per-site governance. The id is stored in
 * background_jobs.queue_id; each queue has its own vInstances settings.
 */
public enum BackgroundJobQueueType {
    PRIMARY(0, "primary"),
    Refresh(1, "refresh"),
    Flow(2, "flow"),
    Subscription(3, "subscription");

    private final int m_queueId;
    private final String m_configName;

    BackgroundJobQueueType(int queueId, String configName) {
        m_queueId = queueId;
        m_configName = configName;
    }

    public int queueId() {
        return m_queueId;
    }

    public int getQueueId() {
        return m_queueId;
    }

    public String getVInstancesEnabledConfig() {
        return "backgrounder.vInstances_" + m_configName + "_queue_enabled";
    }

    public String getVInstancesLimitConfig() {
        return "backgrounder.vInstances_" + m_configName + "_queue_limit";
    }

    public String getAllegroTokenIdConfig() {
        return "backgrounder.vInstances_" + m_configName + "_queue_tokenId";
    }

    /**
     * The queue type of the given id; an unknown or null id gives PRIMARY.
     */
    public static BackgroundJobQueueType getFromId(Integer queueId) {
        if (queueId != null) {
            for (BackgroundJobQueueType queueType : values()) {
                if (queueType.m_queueId == queueId) {
                    return queueType;
                }
            }
        }
        return PRIMARY;
    }
}
