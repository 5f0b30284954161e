package com.elverel.recommendations.datamonitoring.selection;

import com.newrelic.api.agent.Trace;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.workgroup.workers.AbstractWorker;
import com.elverel.recommendations.datamonitoring.DataMonitoringConfigsInMonolith;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.time.Duration;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * A worker class for updating the sheet selection of monitored sheets,
 * either for one site or for all sites.
 *
 * More details about implementation and the resulting selection can be found in {@link SheetSelector}.
 */
@Component
public class UpdateMonitoredSheetsWorker extends AbstractWorker {

    private static final Logger LOGGER = LoggerFactory.getLogger(UpdateMonitoredSheetsWorker.class);

    private final DataMonitoringConfigsInMonolith m_configs;
    private final MonitoredSheetInstrumentationHelper m_instrumentationHelper;
    private final SheetSelectionService m_sheetSelectionService;

    @Autowired
    public UpdateMonitoredSheetsWorker(@Nonnull IBackgroundJobService backgroundJobService,
                                       @Nonnull IInternationalizationService i18nService,
                                       @Nonnull DataMonitoringConfigsInMonolith configs,
                                       @Nonnull MonitoredSheetInstrumentationHelper instrumentationHelper,
                                       @Nonnull SheetSelectionService sheetSelectionService) {
        super(backgroundJobService, i18nService);
        m_configs = configs;
        m_instrumentationHelper = instrumentationHelper;
        m_sheetSelectionService = sheetSelectionService;
    }

    @Override
    public void addTaskToBackgroundJobQueue(ITask task) {
        // The assert only runs with JVM assertions enabled. Without them, any task type reaching
        // here queues this job.
        assert(task.getType() == ITask.TaskType.DataMonitoringUpdateMonitoredSheets);
        String jobName = getImplementedJobType().getJobType();
        // With the feature disabled for the server, nothing is queued and the task is dropped with
        // a warning.
        if (!m_configs.isDataMonitoringEnabledFromTSM()) {
            LOGGER.warn(jobName + " was not queued because the feature is disabled for the server");
            return;
        }

        LOGGER.debug(jobName + " is being queued.");
        // execute processes every site when the running job has no site id, and only that site
        // otherwise.
        m_backgroundJobService.queueJob(BackgroundJobType.DataMonitoringUpdateMonitoredSheets);
    }

    /**
     * Perform a check to see if two different jobs are equivalent. This helps to make sure
     * two jobs do not repeat the same job.
     */
    @Override
    public boolean compareJobs(IBackgroundJob job1, IBackgroundJob job2) {
        // Two jobs are equivalent if they are of the same job type.
        return job1.getJobType().equals(job2.getJobType());
    }

    /**
     * The actual DataMonitoringUpdateMonitoredSheets job.
     *
     * @throws Exception if job failed
     */
    @Override
    @Instrumented(value = "worker.dataMonitoringUpdateMonitoredSheets.execute")
    @Trace(dispatcher=true, metricName = "worker.dataMonitoringUpdateMonitoredSheets.execute")
    public void execute(Object ... args) throws Exception {
        LOGGER.debug("DataMonitoringUpdateMonitoredSheetsWorker.execute called.  args = " + objectsToString(args));
        // A null site id means all sites. Any other value restricts the run to that one site.
        Integer siteId = getCurrentJob().getSiteId();
        if(siteId == null) {
            executeForAllSites();
        } else {
            executeForSite(siteId);
        }
    }

    /**
     * Always throws, since this job has no site associated with it.
     */
    @Override
    public boolean runIfSiteSuspended(Object ... args) {
        throw new TableauRuntimeException(
                "Bad method call. DataMonitoringUpdateMonitoredSheets job should have no site associated with it.",
                new ServerStatusInfo(new TableauErrorCode(-2035191078), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
    }

    /**
     * The BackgroundJobType that this worker will be working on.
     */
    @Override
    public BackgroundJobType getImplementedJobType() {
        return BackgroundJobType.DataMonitoringUpdateMonitoredSheets;
    }

    /**
     * Logs the failure of the DataMonitoringUpdateMonitoredSheets job.
     */
    @Override
    public void sendNotificationOnFailure(Object ... args) {
        LOGGER.debug("DataMonitoringUpdateMonitoredSheetsWorker.sendNotificationOnFailure called.  args = " + objectsToString(args));
    }

    /**
     * Executes DataMonitoringUpdateMonitoredSheets job for all sites.
     */
    private void executeForAllSites() throws Exception {
        Instant startTime = Instant.now();
        try {
            // Left is the number of sites processed, right the number of sheets monitored, as
            // recorded below.
            Pair<Integer,Integer> numberOfSitesAndheets = m_sheetSelectionService.updateMonitoredSheets();
            Duration duration = Duration.between(startTime, Instant.now());
            LOGGER.debug("updateMonitoredSheets succeeded in " + duration.toMillis() + " milliseconds");
            // Processing finished successfully.
            // Add event properties to indicate how many sites were processed and how many sheets were monitored,
            // and then record an event for successful processing time.
            Map<String, Integer> eventProperties = new HashMap<>();
            eventProperties.put(MonitoredSheetsEventProperty.NUMBER_OF_SITES.toString(), numberOfSitesAndheets.getLeft());
            eventProperties.put(MonitoredSheetsEventProperty.NUMBER_OF_SHEETS.toString(), numberOfSitesAndheets.getRight());
            // toSeconds truncates. A run of 1999 ms is recorded as 1 second, and a run under one
            // second as 0.
            m_instrumentationHelper.recordSuccessfulUpdateMonitoredSheets(duration.toSeconds(), eventProperties);
        }
        catch(Exception ex) {
            Duration duration = Duration.between(startTime, Instant.now());
            LOGGER.error("updateMonitoredSheets failed in " + duration.toMillis() + " milliseconds with exception: " + ex);
            // Processing failed with an exception.
            // Record an event for processing time, and then propagate the exception back to Background Job system for tracking.
            m_instrumentationHelper.recordFailedUpdateMonitoredSheets(duration.toSeconds(), ex);
            // The same exception is rethrown after recording so the background job system sees the
            // failure. Errors are not caught here, so they skip the failure event.
            throw ex;
        }
    }

    /**
     * Executes DataMonitoringUpdateMonitoredSheets job for one site.
     */
    private void executeForSite(int siteId) throws Exception {
        Instant startTime = Instant.now();
        try {
            // Only the sheet count is recorded for a single site; there is no site count.
            int numberOfSheets = m_sheetSelectionService.updateMonitoredSheetsForSite(siteId);
            Duration duration = Duration.between(startTime, Instant.now());
            LOGGER.debug("updateMonitoredSheetsForSite succeeded in " + duration.toMillis() + " milliseconds");

            // Processing finished successfully.
            // Add event properties for how many sheets were monitored.  Then record an event for successful processing time.
            Map<String, Integer> eventProperties = new HashMap<>();
            eventProperties.put(MonitoredSheetsEventProperty.NUMBER_OF_SHEETS.toString(), numberOfSheets);
            // Seconds are truncated here as well, so a run of 999 ms is recorded as 0.
            m_instrumentationHelper.recordSuccessfulUpdateMonitoredSheetsForSite(duration.toSeconds(), eventProperties);
        }
        catch(Exception ex) {
            Duration duration = Duration.between(startTime, Instant.now());
            LOGGER.error("updateMonitoredSheetsForSite failed in " + duration.toMillis() + " milliseconds with exception: " + ex);

            // Processing failed with an exception.
            // Record an event for processing time, and then propagate the exception back to Background Job system for tracking.
            m_instrumentationHelper.recordFailedUpdateMonitoredSheetsForSite(duration.toSeconds(), ex);
            // Rethrown so the background job system records the failure; Errors bypass this
            // handler and the failure event.
            throw ex;
        }
    }

    /**
     * Returns the concatenated toString values of a variable length argument list of objects.
     */
    private static String objectsToString(Object ... args) {
        // No separator is added, and null elements are appended as "null". For example, args ("a",
        // null, 2) give "anull2", and no args give an empty string.
        StringBuffer buf = new StringBuffer();
        for (Object argelem : args) buf.append(argelem); // concatenates toString value
        return buf.toString();
    }

}
