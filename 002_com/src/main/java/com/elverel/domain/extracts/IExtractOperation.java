package com.elverel.domain.extracts;

import com.elverel.domain.user.auth.EncryptedAttribute;

import java.util.Date;
import java.util.UUID;

/**
 * An extract action (create, refresh, remove, encrypt...) started from a web authoring session
 * and the state it has reached.
 */
public interface IExtractOperation {
    /**
     * Stored as its value, which is its ordinal.
     */
    enum Status {
        INITIAL,
        PENDING,
        JOB_SUCCEEDED,
        JOB_FAILED,
        FINISHED,
        FAILED,
        CANCELED;

        public int getValue() {
            return ordinal();
        }

        /**
         * @throws IllegalArgumentException for a value no status has
         */
        public static Status valueOf(int value) {
            final Status[] statuses = values();
            if (value < 0 || value >= statuses.length) {
                throw new IllegalArgumentException("unknown extract operation status " + value);
            }
            return statuses[value];
        }
    }

    int getId();

    Integer getJobId();

    Integer getWorkbookId();

    int getSiteId();

    String getSessionId();

    OperationData getOperationData();

    String getDocumentDataId();

    int getOwnerId();

    EncryptedAttribute getEmbeddedAndAssetKey();

    Status getStatus();

    String getErrorMessage();

    Date getCreatedAt();

    Date getUpdatedAt();

    UUID getLuid();
}
