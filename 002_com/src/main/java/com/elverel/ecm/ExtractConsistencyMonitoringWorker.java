/*
 * Runs the extract consistency check as a background job and records its outcome.
 * addTaskToBackgroundJobQueue validates the incoming task, consults configuration and queues a job
 * of this worker's type. When that job runs, execute calls the checker once and turns the
 * resulting report into structured log fields and a readable note. A shutdown during the check
 * ends the job with only a note, and a disabled report records its reason instead of counts.
 */
package com.elverel.ecm;

import static com.elverel.ecm.Constants.S_DATASOURCE_COUNT;
import static com.elverel.ecm.Constants.S_DOCS_WITH_MISSING_EXTRACTS_COUNT;
import static com.elverel.ecm.Constants.S_DOCS_WITH_PRE_SOS_EXTRACTS_COUNT;
import static com.elverel.ecm.Constants.S_EXTRACT_COUNT;
import static com.elverel.ecm.Constants.S_FAILED_CHECK_COUNT;
import static com.elverel.ecm.Constants.S_WORKBOOK_COUNT;

import com.google.common.base.Preconditions;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.domain.backgroundjobs.BackgroundJobParams;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.model.workgroup.workers.AbstractWorker;
import com.elverel.utils.logging.StructuredLogger;
import com.elverel.utils.logging.StructuredLogging;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ExtractConsistencyMonitoringWorker extends AbstractWorker {

    private final Logger m_logger = LoggerFactory.getLogger(ExtractConsistencyMonitoringWorker.class);

    private final ExtractConsistencyChecker m_extractConsistencyChecker;
    private final IAppConfig m_appConfig;

    @Autowired
    ExtractConsistencyMonitoringWorker(
            final ExtractConsistencyChecker extractConsistencyChecker,
            final IAppConfig appConfig,
            final IBackgroundJobService backgroundJobService,
            final ILocalizedStrings localizedStrings,
            final IInternationalizationService i18nService) {
        super(backgroundJobService, localizedStrings, i18nService);
        m_extractConsistencyChecker = extractConsistencyChecker;
        m_appConfig = appConfig;
    }

    /**
     * Counts are logged both as structured fields under the shared Constants keys and in the note.
     * For example, 3 workbooks, 2 data sources, 5 extracts, no failures, one document missing
     * extracts and none pre-SOS give "Checked 3 workbooks, 2 data sources, 5 extracts. Failed: 0.
     * Documents with missing extracts: 1, documents with pre-SOS extracts: 0."
     */
    @StructuredLogging("ExtractConsistencyMonitoringWorker.execute")
    @Override
    public void execute(final Object... args) {
        final Report report;
        try {
            report = m_extractConsistencyChecker.check();
        } catch (ExtractConsistencyChecker.ShutdownException ex) {
            StructuredLogger.addData("backgrounder-shutdown", true);
            addNote("Extract check is aborted because backgrounder is going down");
            return;
        }

        final List<?> docsWithMissingExtracts = report.getResourcesWithMissingExtracts();

        // A disabled report contributes only its reason, and no counts are logged in that case.
        if (report.isDisabled()) {
            StructuredLogger.addData(
                    "disabled", true,
                    "disabledReason", report.getDisabledReason());
            addNote("Extract check could not run: " + report.getDisabledReason());
        } else {
            StructuredLogger.addData(
                    S_WORKBOOK_COUNT, report.getWorkbookCount(),
                    S_DATASOURCE_COUNT, report.getDatasourceCount(),
                    S_EXTRACT_COUNT, report.getExtractFileCount(),
                    S_FAILED_CHECK_COUNT, report.getFailedCheckCount(),
                    S_DOCS_WITH_MISSING_EXTRACTS_COUNT, docsWithMissingExtracts.size(),
                    S_DOCS_WITH_PRE_SOS_EXTRACTS_COUNT, report.getPreSOSResources().size());

            addNote(String.format(
                    "Checked %d workbooks, %d data sources, %d extracts. Failed: %d." +
                            " Documents with missing extracts: %d, documents with pre-SOS extracts: %d.",
                    report.getWorkbookCount(),
                    report.getDatasourceCount(),
                    report.getExtractFileCount(),
                    report.getFailedCheckCount(),
                    docsWithMissingExtracts.size(),
                    report.getPreSOSResources().size()));
        }
    }

    /**
     * Returning true lets this job run even while its site is suspended.
     */
    @Override
    public boolean runIfSiteSuspended(final Object... args) {
        return true;
    }

    @Override
    public BackgroundJobType getImplementedJobType() {
        return BackgroundJobType.ExtractConsistencyMonitoring;
    }

    /**
     * A task of any other type throws IllegalArgumentException from Preconditions before
     * configuration is read, so nothing is queued.
     */
    @Override
    public void addTaskToBackgroundJobQueue(final ITask task) {

        Preconditions.checkArgument(
                task.getType() == ITask.TaskType.ExtractConsistencyMonitoringTask,
                "Task was not of type ExtractConsistencyMonitoringTask");

        // ecm.job_enabled overrides saas.enabled when set. With saas.enabled true and
        // ecm.job_enabled unset, a job is queued. With ecm.job_enabled false, queueing is skipped
        // whatever saas.enabled says.
        final boolean defaultEnabled = m_appConfig.getBool("saas.enabled");
        if (!m_appConfig.getProperty("ecm.job_enabled", Boolean.class).orElse(defaultEnabled)) {
            m_logger.info("ExtractConsistencyMonitoringJob is disabled by config, not queueing a job");
            return;
        }

        // The job carries the type's own name and default priority and no arguments, which matches
        // execute never reading its args.
        final BackgroundJobParams jobParams = BackgroundJobParams.builder(BackgroundJobType.ExtractConsistencyMonitoring)
                .withTitle(BackgroundJobType.ExtractConsistencyMonitoring.getJobName())
                .withPriority(BackgroundJobType.ExtractConsistencyMonitoring.getDefaultPriority())
                .withArgs().build();

        m_backgroundJobService.queueJob(jobParams);
    }

}
