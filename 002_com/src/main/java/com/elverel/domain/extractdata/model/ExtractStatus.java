package com.elverel.domain.extractdata.model;

/**
 * The state of an extract service command. The names are those of the service's command states;
 * a state this server does not know is UNRECOGNIZED.
 */
public enum ExtractStatus {
    NONE,
    PENDING,
    IN_PROGRESS,
    COMPLETED,
    FAILED,
    CANCELED,
    UNRECOGNIZED;

    /**
     * Whether a command in the given state may still finish: it is neither completed, failed nor
     * canceled.
     */
    public boolean isPending(ExtractStatus status) {
        return status != COMPLETED && status != FAILED && status != CANCELED;
    }
}
