package com.elverel.blobstorage;

import java.util.concurrent.TimeUnit;

/**
 * The outcome of one blob storage operation: its status, why it failed, the exception that made
 * it fail, and how long it took.
 */
public class BlobStorageResultInfo {

    public enum Status {
        SUCCEEDED,
        FAILED
    }

    public enum Reason {
        /** No blob has the key. */
        NOT_FOUND,
        /** The operation threw; see the cause. */
        EXCEPTION,
        /** The operation did not finish in time. */
        TIMED_OUT,
        /** Some parts of a multipart transfer failed. */
        PARTIAL_FAILURE
    }

    private volatile Status m_status;
    private volatile Reason m_reason;
    private volatile Throwable m_cause;
    private volatile long m_durationNanos;

    /** The status, or null while the operation has not reported one. */
    public Status getStatus() {
        return m_status;
    }

    public void setStatus(Status status) {
        m_status = status;
    }

    /** Why the operation failed, or null. */
    public Reason getReason() {
        return m_reason;
    }

    public void setReason(Reason reason) {
        m_reason = reason;
    }

    /** The exception that made the operation fail, or null. */
    public Throwable getCause() {
        return m_cause;
    }

    public void setCause(Throwable cause) {
        m_cause = cause;
    }

    public void setDuration(long duration, TimeUnit unit) {
        m_durationNanos = unit.toNanos(duration);
    }

    public long getDuration(TimeUnit unit) {
        return unit.convert(m_durationNanos, TimeUnit.NANOSECONDS);
    }

    @Override
    public String toString() {
        return "BlobStorageResultInfo{status=" + m_status + ", reason=" + m_reason + ", cause=" + m_cause
            + ", durationMs=" + getDuration(TimeUnit.MILLISECONDS) + "}";
    }
}
