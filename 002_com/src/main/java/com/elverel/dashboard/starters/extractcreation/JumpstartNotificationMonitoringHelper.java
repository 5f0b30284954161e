/*
 * Collects attributes about one jumpstart extract job in a map and sends them as a single
 * "JumpstartExtractCompleted" monitoring event. Subclasses set the success flag and any extra
 * fields first, then call monitor, which adds the job timing and workbook fields and sends the
 * map. The map belongs to the instance and is never cleared, so a repeated monitor call sends
 * everything gathered so far.
 */
package com.elverel.dashboard.starters.extractcreation;

import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.content.IContentItemWithSize;
import com.elverel.frameworks.monitoringshim.Monitoring;

import java.time.Duration;
import java.time.temporal.ChronoUnit;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JumpstartNotificationMonitoringHelper
{
    private final Logger m_logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Holds every attribute; a key added twice keeps its last value.
     */
    private Map<String, Object> m_attributes = new HashMap<String, Object>();

    /**
     * Read-only view backed by the live map, so later additions show through it.
     */
    Map<String, Object> getAttributes()
    {
        return Collections.unmodifiableMap(m_attributes);
    }

    /**
     * Job fields are added first, then workbook fields, then the event is sent. Any runtime error,
     * such as one from a null publishedResource, is logged and stops the send, so no event goes
     * out for that run.
     */
    public void monitor(IBackgroundJob backgroundJob, IContentItemWithSize publishedResource)
    {
        try
        {
            addBackgrounJobAttributes(backgroundJob);

            addWorkbookAttributes(publishedResource);

            sendEvent();
        }
        catch (RuntimeException e)
        {
            m_logger.error("Could not monitor jumpstart extract refresh",e);
        }
    }

    /**
     * Null keys and null values are dropped without notice, so a missing date or duration simply
     * leaves its key out of the event.
     */
    public void addAttribute(String key, Object value)
    {
        if ((key != null) && (value != null))
        {
            m_attributes.put(key, value);
        }
    }

    void flagSuccessful()
    {
        addAttribute("success", Boolean.TRUE);
    }

    void flagFailed()
    {
        addAttribute("success", Boolean.FALSE);
    }

    private void addWorkbookAttributes(IContentItemWithSize publishedResource)
    {
        addAttribute("workbookId", publishedResource.getId());
        addAttribute("workbookOwnerId", publishedResource.getOwnerId());
    }

    private void addBackgrounJobAttributes(IBackgroundJob backgroundJob)
    {
        // A null job skips all job and timing fields, but the workbook fields and the event still
        // go through.
        if (backgroundJob == null)
        {
            m_logger.error("backgroundJob is null!");
            return;
        }

        addAttribute("jobPriority", backgroundJob.getPriority());
        addAttribute("jobType", backgroundJob.getJobType());
        addAttribute("siteId", backgroundJob.getSiteId());

        addBackgroundJobDurations(backgroundJob);
    }

    /**
     * Durations are whole seconds; the completion time falls back to the current time when the job
     * has no completedAt.
     */
    private void addBackgroundJobDurations(IBackgroundJob backgroundJob)
    {
        addAttribute("creationDate", backgroundJob.getCreatedAt());
        addAttribute("startDate", backgroundJob.getStartedAt());
        addAttribute("updateDate", backgroundJob.getUpdatedAt());
        addAttribute("completionDate", getEndDateOrNow(backgroundJob));
        addAttribute("jobPriority", backgroundJob.getPriority());

        addAttribute("queueDuration",   getQueueDuration(backgroundJob));
        addAttribute("extractDuration", getExtractDuration(backgroundJob));
        addAttribute("totalDuration",   getTotalDuration(backgroundJob));
    }

    /**
     * Time spent waiting in the queue, from creation to start; null if either date is missing.
     */
    private Long getQueueDuration(IBackgroundJob backgroundJob)
    {
        return calculateDuration(backgroundJob.getCreatedAt(), backgroundJob.getStartedAt());
    }

    /**
     * Run time from the start to completion, or to the current time if the job has not completed.
     */
    private Long getExtractDuration(IBackgroundJob backgroundJob)
    {
        return calculateDuration(backgroundJob.getStartedAt(), getEndDateOrNow(backgroundJob));
    }

    private Long getTotalDuration(IBackgroundJob backgroundJob)
    {
        return calculateDuration(backgroundJob.getCreatedAt(), getEndDateOrNow(backgroundJob));
    }

    /**
     * Falling back to the current time lets jobs with no completion date still get an end date and
     * durations.
     */
    private Date getEndDateOrNow(IBackgroundJob backgroundJob)
    {
        if (backgroundJob.getCompletedAt() != null)
        {
            return backgroundJob.getCompletedAt();
        }

        return new Date();
    }

    /**
     * Returns the signed number of whole seconds between the dates, or null if either date is
     * missing. For example, creation at 10:00:00.000 and start at 10:00:45.900 gives 45, because
     * the fraction is dropped; an end before the start gives a negative value.
     */
    private Long calculateDuration(Date startDate, Date endDate)
    {
        Duration duration = null;

        if (startDate != null && endDate != null)
        {
            duration = Duration.between(startDate.toInstant(), endDate.toInstant());
        }

        return duration == null ? null : new Long(duration.get(ChronoUnit.SECONDS));
    }

    /**
     * Sends the live map itself under a fixed event name.
     */
    private void sendEvent()
    {
        Monitoring.addEvent("JumpstartExtractCompleted", m_attributes);
    }
}
