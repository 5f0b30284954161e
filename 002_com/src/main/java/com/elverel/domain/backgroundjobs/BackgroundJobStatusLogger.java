/*
 * Turns a background job, its lifecycle status, optional timing inputs and an optional exception
 * into one key=value log line at info level. The public entry point gathers the fields from the
 * job, works out latency and time spent in the last state, and classifies the exception by the
 * error interface it implements. It then hands every field to the inner entry class, which renders
 * them joined by "&". Nothing is kept between calls apart from the logger, so each call yields
 * exactly one log line.
 */
package com.elverel.domain.backgroundjobs;

import com.elverel.nativeapi.error.ErrorCode;
import com.elverel.nativeapi.error.IErrorInfo;
import com.elverel.nativeapi.error.IErrorInfoSource;
import com.elverel.server.status.reporting.IStatusException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import java.util.Date;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BackgroundJobStatusLogger
{
    /**
     * Lifecycle events a caller can report; only the constant's name reaches the log, as the
     * jobStatus value.
     */
    public enum BackgroundJobLoggingStatus
    {
        JobThrottled,
        JobQueued,
        JobOverflowQueued,
        JobOverflowPromoted,
        JobOverflowFallbackPromoted,
        JobStarted,
        JobFinished,
        JobCanceled,
        JobDeadJobRetried,
        JobDeadJobCleanedUp
    }

    private Logger m_logger = LoggerFactory.getLogger( BackgroundJobStatusLogger.class );

    /**
     * Convenience overload for events with no failure; it passes a null exception, so the entry
     * records succeeded=true.
     */
    public void logBackgroundJobStatus(IBackgroundJob backgroundJob,
                                       BackgroundJobLoggingStatus status,
                                       long startTimeMs,
                                       Date lastStateStartDate)
    {
        logBackgroundJobStatus( backgroundJob, status, startTimeMs, lastStateStartDate, null );
    }

    /**
     * Every value that cannot be worked out stays null and is printed as the text "null" rather
     * than being omitted. For example, a null job with status JobQueued still logs
     * jobStatus=JobQueued and jobId=null.
     */
    public void logBackgroundJobStatus(IBackgroundJob backgroundJob,
                                       BackgroundJobLoggingStatus status,
                                       long startTimeMs,
                                       Date lastStateStartDate,
                                       Exception exception)
    {
        // calculate latency only if the input start time is non-zero (e.g. if the caller did not record the start time
        // the start time would be zero by default)
        final Long latencyInMs = startTimeMs != 0 ? System.currentTimeMillis() - startTimeMs : null;

        // calculate time spent in last state
        long dateNowInMs = new Date().getTime();
        // A null date gives -1, and the next check turns any negative value into null. A start
        // date later than the current clock is also dropped, rather than logged as a negative
        // duration.
        Long timeInLastStateInMs = (lastStateStartDate != null) ? (dateNowInMs - lastStateStartDate.getTime()) : -1;
        if(timeInLastStateInMs < 0)
            timeInLastStateInMs = null;

        Integer siteId = null;
        Integer jobId = null;
        Integer taskId = null;
        Integer serialCollectionId = null;
        String jobStatus = null;
        String jobType = null;
        String exceptionClassName = null;
        String exceptionErrorCategory = null;
        String exceptionErrorLogsite = null;
        String exceptionErrorStatusCode = null;
        Boolean isRunNow = null;
        // Starts as true and becomes false only when an exception is supplied; the status value
        // itself never affects it.
        boolean succeeded = true;

        if(backgroundJob != null)
        {
            siteId = backgroundJob.getSiteId();
            jobId = backgroundJob.getId();
            taskId = backgroundJob.getTaskId();
            // A job with no type logs jobType=null instead of failing on name().
            jobType = (backgroundJob.getJobType() != null) ? backgroundJob.getJobType().name() : null;
            isRunNow = backgroundJob.isRunNow();
            serialCollectionId = backgroundJob.getSerialCollectionId();
        }

        if(status != null)
            jobStatus = status.name();

        // Assume that if there's an exception then the job failed
        if(exception != null)
        {
            succeeded = false;
            Throwable exceptionForLogging = exception;

            // ExecutionException wraps the exception that was thrown in the Callable, so log its cause instead.
            if (exception instanceof ExecutionException && exception.getCause() != null)
            {
                // Only the direct cause is unwrapped, one level deep; an ExecutionException with
                // no cause is classified as itself.
                exceptionForLogging = exception.getCause();
            }

            // Extract relevant info if exception is of a type we know how to dissect
            if(exceptionForLogging instanceof IStatusException)
            {
                final ServerStatusInfo ssi = ((IStatusException)exceptionForLogging).getServerStatusInfo();
                if(ssi != null)
                {
                    exceptionErrorStatusCode = (ssi.getTableauStatusCode() != null) ? ssi.getTableauStatusCode().name() : null;
                    exceptionErrorLogsite = ssi.getTableauErrorCode().toString();
                    exceptionErrorCategory = (ssi.getTableauErrorSource() != null) ? ssi.getTableauErrorSource().name() : null;
                }
            }
            else if(exceptionForLogging instanceof IErrorInfoSource)
            {
                final IErrorInfo ei = ((IErrorInfoSource)exceptionForLogging).getErrorInfo();
                if(ei != null)
                {
                    exceptionErrorStatusCode = (ei.getStatusCode() != null) ? ei.getStatusCode().name() : null;
                    // The error code is optional here; when it is absent the logsite stays null.
                    exceptionErrorLogsite = ei.getErrorCode().map(ErrorCode::getName).orElse(null);
                    exceptionErrorCategory = (ei.getErrorSource() != null) ? ei.getErrorSource().name() : null;
                }
            }


            // In this case, there's no generic way to get a category to group errors so we'll use the class name.
            exceptionClassName = (exceptionForLogging != null) ? exceptionForLogging.getClass().getCanonicalName() : null;

        }

        // The argument order differs from the field order in the output: exception class comes
        // before logsite here, and the entry reorders them when rendering.
        BackgroundJobStatusLogEntry logEntry = new BackgroundJobStatusLogEntry(jobId, siteId, jobType, taskId, isRunNow, jobStatus,
                exceptionClassName, exceptionErrorLogsite, exceptionErrorCategory, exceptionErrorStatusCode, serialCollectionId,
                succeeded, latencyInMs, timeInLastStateInMs);
        m_logger.info( logEntry.outputToKVPString() );
    }

    /**
     * Immutable holder for one log line; its fields are set once by the constructor.
     */
    class BackgroundJobStatusLogEntry
    {
        private Integer m_jobId;
        private Integer m_siteId;
        private String m_jobType;
        private Integer m_taskId;
        private Boolean m_isRunNow;
        private String m_jobStatus;
        private String m_exceptionErrorLogsite;
        private String m_exceptionClass;
        private String m_exceptionErrorCategory;
        private String m_exceptionErrorStatusCode;
        private Integer m_serialCollectionId;
        private boolean m_succeeded;
        private Long m_latencyInMs;
        private Long m_timeInLastStateInMs;

        BackgroundJobStatusLogEntry(Integer jobId, Integer siteId, String jobType, Integer taskId, Boolean isRunNow, String jobStatus,
                                    String exceptionClass, String exceptionErrorLogsite, String exceptionErrorCategory,
                                    String exceptionErrorStatusCode, Integer serialCollectionId, boolean succeeded, Long latencyInMs,
                                    Long timeInLastStateInMs)
        {
            this.m_jobId = jobId;
            this.m_siteId = siteId;
            this.m_jobType = jobType;
            this.m_taskId = taskId;
            this.m_isRunNow = isRunNow;
            this.m_jobStatus = jobStatus;
            this.m_exceptionClass = exceptionClass;
            this.m_exceptionErrorLogsite = exceptionErrorLogsite;
            this.m_exceptionErrorCategory = exceptionErrorCategory;
            this.m_exceptionErrorStatusCode = exceptionErrorStatusCode;
            this.m_serialCollectionId = serialCollectionId;
            this.m_succeeded = succeeded;
            this.m_latencyInMs = latencyInMs;
            this.m_timeInLastStateInMs = timeInLastStateInMs;
        }

        /**
         * Fixed order of fourteen keys, each separated by "&", with no trailing separator, e.g.
         * "jobId=5&siteId=1&jobType=null&...&timeInLastStateInMs=250". Values are inserted as-is,
         * without escaping.
         */
        String  outputToKVPString()
        {
            StringBuilder sb = new StringBuilder();
            sb.append(createKeyValuePairString("jobId", m_jobId) + "&");
            sb.append(createKeyValuePairString("siteId", m_siteId) + "&");
            sb.append(createKeyValuePairString("jobType", m_jobType) + "&");
            sb.append(createKeyValuePairString("taskId",  m_taskId) + "&");
            sb.append(createKeyValuePairString("isRunNow", m_isRunNow) + "&");
            sb.append(createKeyValuePairString("jobStatus", m_jobStatus) + "&");
            sb.append(createKeyValuePairString("exceptionClass", m_exceptionClass) + "&");
            sb.append(createKeyValuePairString("exceptionErrorLogsite", m_exceptionErrorLogsite) + "&");
            sb.append(createKeyValuePairString("exceptionErrorCategory", m_exceptionErrorCategory) + "&");
            sb.append(createKeyValuePairString("exceptionErrorStatusCode", m_exceptionErrorStatusCode) + "&");
            sb.append(createKeyValuePairString("serialCollectionId", m_serialCollectionId) + "&");
            sb.append(createKeyValuePairString("succeeded", m_succeeded) + "&");
            sb.append(createKeyValuePairString("latencyInMs", m_latencyInMs) + "&");
            sb.append(createKeyValuePairString("timeInLastStateInMs", m_timeInLastStateInMs));

            return sb.toString();
        }

        /**
         * Renders only ten of the fields, omitting logsite, category, status code and serial
         * collection id. Under String.format a null Integer or Long under %d prints "null", while
         * a null isRunNow under %b prints "false".
         */
        String outputToCSVString()
        {
            return String.format("%d,%d,%s,%d,%b,%s,%s,%b,%d,%d" , m_jobId, m_siteId, m_jobType, m_taskId, m_isRunNow,
                    m_jobStatus, m_exceptionClass, m_succeeded, m_latencyInMs, m_timeInLastStateInMs);
        }

        /**
         * String concatenation turns a null value into "null".
         */
        private String createKeyValuePairString(String key, Object value)
        {
            return key + "=" + value;
        }
    }
}
