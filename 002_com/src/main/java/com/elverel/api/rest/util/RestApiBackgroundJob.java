/*
 * Wraps an IBackgroundJob as a read-only REST view. It derives a status name from the job's
 * progress and finish code and passes most other fields through. Null or negative progress reads
 * as Pending, 0 to 99 as InProgress, and 100 or more falls through to the finish code.
 */
package com.elverel.api.rest.util;

import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.Date;
import java.util.Optional;

public class RestApiBackgroundJob {
    private final IBackgroundJob m_source;

    public enum BackgrounJobRestApiStatus {
        Pending,
        InProgress,
        Success,
        Failed,
        Cancelled
    }

    public RestApiBackgroundJob(IBackgroundJob source ) {
        // A null source is rejected here so that every getter can dereference m_source without
        // checks.
        if ( source == null )
            throw new TableauRuntimeException("RestApiBackgroundJob source can't be null",
                    new ServerStatusInfo(new TableauErrorCode(152024211), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
        m_source = source;
    }

    public String getId() {
        return m_source.getLuidUUID().toString();
    }

    public String getStatus() {
        Integer progress = m_source.getProgress();
        BackgrounJobRestApiStatus status;

        // Example: progress null → "Pending", -1 → "Pending", 42 → "InProgress".
        if (progress == null || progress < 0) {
            status = BackgrounJobRestApiStatus.Pending;
        } else if (progress >= 0 && progress < 100) {
            status = BackgrounJobRestApiStatus.InProgress;
        } else if (m_source.getFinishCode() == IBackgroundJob.FinishCode.SUCCESS) {
            status = BackgrounJobRestApiStatus.Success;
        } else if (m_source.getFinishCode() == IBackgroundJob.FinishCode.CANCEL) {
            status = BackgrounJobRestApiStatus.Cancelled;
        } else {
            status = BackgrounJobRestApiStatus.Failed;
        }

        // The result is the enum constant's name, such as "InProgress" or "Cancelled".
        return status.name();
    }

    public Date getCreatedAt() {
        return m_source.getCreatedAt();
    }

    public Date getStartedAt() {
        return m_source.getStartedAt();
    }

    public Integer getPriority() {
        return m_source.getPriority();
    }

    public String getJobType() {
        String jobTypeStr = m_source.getJobTypeStr();
        // Colons are stripped, so "a:b" becomes "ab". A missing job type yields the literal string
        // "null", not a null reference.
        return (jobTypeStr != null) ? jobTypeStr.replace(":", "") : "null";
    }

    public String getTitle() {
        return m_source.getTitle();
    }

    public String getSubtitle() { return m_source.getSubtitle(); }

    public Date getEndedAt() {
        // Null progress counts as 0. Only progress exactly 100 returns the update time, so
        // progress above 100 gives null even though getStatus reports the job as finished.
        final Integer progress = Optional.ofNullable(m_source.getProgress()).orElse(0);
        return progress == 100 ? m_source.getUpdatedAt() : null;
    }
}
