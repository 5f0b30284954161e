package com.elverel.domain.publicservice.sharedview.workers;

import com.google.common.base.Stopwatch;
import com.newrelic.api.agent.Trace;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.workbooks.IWorkbookChecksumService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.workgroup.workers.AbstractWorker;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Background worker to clean expired checksums. See the execute method for details.
 */
@Component
public class CleanExpiredChecksumsWorker extends AbstractWorker
{
//region Private Member Variables

    private final IAuthorizationService m_authorizationService;
    private final IAppConfig            m_app;
    private final IWorkbookChecksumService m_workbookChecksumService;

//endregion

//region Static Member Variables

    /**
     * Configuration key for the wait time between deleting batches of checksums, used while more entries remain.
     */
    private static final String CLEANUP_WAIT_IN_SEC_CONFIG               = "backgrounder.expired_checksums.wait_in_sec";
    /**
     * Configuration key that controls whether worker is enabled, or not.
     */
    private static final String DOWNLOAD_WORKBOOK_CLEANUP_ENABLED_CONFIG = "vizportal.download_workbook_cleanup.enable";
    /**
     * Configuration key to determine the maximum number of entries to delete at one time.
     */
    private static final String MAX_ENTRIES_TO_DELETE_CONFIG             = "vizportal.checksum.max_entries_to_delete";
    /**
     * Logger for this class.
     */
    private static final Logger LOGGER                                   = LoggerFactory.getLogger(CleanExpiredChecksumsWorker.class);

//endregion

//region Constructors

    /**
     * Constructor for the class.
     *
     * @param backgroundJobService    The service to delegate background job infrastructure stuff to.
     * @param app                     Access to dynamic configuration strings and values.
     * @param authorizationService    The authorization service for generating Vizportal Service Process User.
     * @param workbookChecksumService service to lookup workbook checksums
     */
    @Autowired
    public CleanExpiredChecksumsWorker(
            final IBackgroundJobService backgroundJobService,
            final IAppConfig app,
            final IAuthorizationService authorizationService,
            final IWorkbookChecksumService workbookChecksumService,
            final IInternationalizationService i18nService)
    {
        super(backgroundJobService, i18nService);
        m_app = app;
        m_authorizationService = authorizationService;
        m_workbookChecksumService = workbookChecksumService;
    }

//endregion

//region Public Methods

    /**
     * Used to queue up the CleanExpiredChecksums task in the background job service.
     * @param task CleanExpiredChecksumsTask
     */
    @SuppressWarnings("UnusedDeclaration")
    public void addTaskToBackgroundJobQueue(final ITask task)
    {
        // Asserts are checked only when the JVM runs with -ea. Otherwise any task type is
        // accepted.
        assert task.getType() == ITask.TaskType.CleanExpiredChecksumsTask;

        // Check dynamic config system to make sure we want to run this
        if (!m_app.getBool(DOWNLOAD_WORKBOOK_CLEANUP_ENABLED_CONFIG))
        {
            return;
        }
        m_backgroundJobService.queueJob(BackgroundJobType.CleanExpiredChecksums);
    }

    /**
     * Removes expired checksums. This worker goes through workbook checksums and removes all checksums with an
     * expiration that is earlier than the time the request starts processing. Checksums are deleted in batches
     * of n so that a worker does not lock up the database. After each batch, the worker sleeps for some time.
     * The max number of items per batch and the amount of time to sleep are configurable values.
     *
     * @param backgroundArgs Unused.
     */
    @Instrumented("worker.cleanExpiredChecksums.execute")
    @Trace(dispatcher = true, metricName = "worker.cleanExpiredChecksums.execute")
    @Override
    public void execute(final Object... backgroundArgs) throws Exception
    {
        IWorkbookChecksumService.DeleteWorkbookChecksumsResult result;

        // Fetched once and reused for every batch, so all deletes run as the same service process
        // user.
        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser();

        // Caps the rows deleted in a single call so one batch does not hold the database for long.
        // It is read once per run, so a config change takes effect on the next run.
        int maxEntriesToDelete = m_app.getInt(MAX_ENTRIES_TO_DELETE_CONFIG);

        // The cutoff is taken once, before the loop, so every batch deletes against the same time.
        // Checksums that expire while the loop is running stay until the next run, which keeps the
        // loop from chasing new expirations.
        Date expirationTime = new Date();

        // Read once per run as well. It is only used between batches, never after the last one.
        int cleanupWaitInSec = m_app.getInt(CLEANUP_WAIT_IN_SEC_CONFIG);

        do
        {
            Stopwatch timer = Stopwatch.createStarted();
            result = m_workbookChecksumService.deleteExpiredWorkbookChecksums(serviceProcessUser, maxEntriesToDelete,
                    expirationTime);
            timer.stop();

            // %tD prints only month/day/year, so the time of day of the cutoff does not appear in
            // the log.
            LOGGER.info(String.format("Deleted %d expired entries with expiration time earlier than %tD. Time taken: %s",
                    result.getNumberOfEntriesDeleted(), result.getExpirationTimeUsedForSelectingExpiredEntries(),
                    timer));

            // The pause applies only when the service reports more entries remain, so a run that
            // finishes in one batch returns without sleeping.
            if (result.areMoreEntriesRemaining())
            {
                // Seconds are converted to milliseconds, e.g. 30 becomes 30000. A negative config
                // value makes Thread.sleep throw IllegalArgumentException.
                Thread.sleep(cleanupWaitInSec * 1000);
            }
        }
        while (result.areMoreEntriesRemaining());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean runIfSiteSuspended(final Object... args)
    {
        // This job is never tied to a site, so asking whether it runs for a suspended site is
        // treated as a caller error and always throws.
        throw new TableauRuntimeException("Bad method call. CleanExpiredChecksums " +
                "job should have no site associated with it.",
                new ServerStatusInfo(new TableauErrorCode(903049358),
                        TableauErrorSource.NeedsClassification,
                        TableauStatusCode.UNKNOWN));
    }

    /** {@inheritDoc} */
    @Override
    public BackgroundJobType getImplementedJobType()
    {
        return BackgroundJobType.CleanExpiredChecksums;
    }

//endregion
}
