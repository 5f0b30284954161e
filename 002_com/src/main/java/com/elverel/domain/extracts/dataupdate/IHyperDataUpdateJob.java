package com.elverel.domain.extracts.dataupdate;

import java.util.Date;

/**
 * A job that applies data update actions to the extract of a published content.
 */
public interface IHyperDataUpdateJob {
    /**
     * Stored as its value. The finished statuses come last: every status from JOB_FAILED on counts
     * as finished.
     */
    enum Status {
        QUEUED(0),
        IN_PROGRESS(1),
        JOB_FAILED(2),
        JOB_SUCCEEDED(3);

        private final int m_value;

        Status(int value) {
            m_value = value;
        }

        public int getValue() {
            return m_value;
        }

        /**
         * @throws IllegalArgumentException for a value no status has
         */
        public static Status valueOf(int value) {
            for (Status status : values()) {
                if (status.m_value == value) {
                    return status;
                }
            }
            throw new IllegalArgumentException("unknown data update job status " + value);
        }
    }

    int getId();

    int getObjectId();

    int getSiteId();

    String getJobData();

    Status getStatus();

    Date getUpdatedAt();
}
