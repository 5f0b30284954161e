/*
 * Runs a background job that checks one data alert, either for every recipient or for a single
 * one, and reports the outcome through the job's progress notes and structured log lines. execute
 * reads positional arguments from a list passed as the first vararg, gets the site's
 * service-process user, hands the check to the data alert service, then writes counts and an
 * optional edit link as notes. An exception carried in the results is wrapped with error metadata,
 * logged and rethrown, while a success is logged with job timing and site details. Separate
 * success and failure callbacks record the run in the alert history from the same arguments, and
 * all paths read the inherited m_currentJob for the site id.
 */
package com.elverel.domain.content.dataalerts.workers;

import com.google.common.base.Strings;
import com.newrelic.api.agent.Trace;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.domain.asyncjobs.IJobProgressHandler;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.dataalerts.DataAlertCheckResults;
import com.elverel.domain.content.dataalerts.IDataAlertService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.workgroup.workers.AbstractWorker;
import com.elverel.nativeapi.exceptionutils.ExceptionTransformer;
import com.elverel.utils.logging.StructuredLogging;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang.NotImplementedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * CheckDataAlertWorker that executes the CheckDataAlert job.
 */
@Component
public class CheckDataAlertWorker extends AbstractWorker
{
    private final IDataAlertService m_dataAlertService;

    private final IAuthorizationService m_authorizationService;

    private final ISiteService m_siteService;

    protected Logger m_logger = LoggerFactory.getLogger(CheckDataAlertWorker.class);

    /**
     * Positions of the job arguments inside the argument list; callers must build the list in this
     * order: dependent flag at 0, alert id at 1, optional recipient id at 2.
     */
    private enum ArgIndex
    {
        DependentAlert(0),
        DataAlert(1),
        RecipientId(2);

        int m_index;
        ArgIndex(int index)
        {
            m_index = index;
        }
        int getIndex()
        {
            return m_index;
        }
    }

    @Autowired
    public CheckDataAlertWorker(IBackgroundJobService backgroundJobService,
                                IDataAlertService dataAlertService,
                                IAuthorizationService authorizationService,
                                ISiteService siteService,
                                IInternationalizationService i18nService)
    {
        super(backgroundJobService, i18nService);
        m_dataAlertService = dataAlertService;
        m_authorizationService = authorizationService;
        m_siteService = siteService;
    }

    /**
     * The whole argument list arrives as args[0], not as the varargs themselves, so an empty
     * varargs array throws ArrayIndexOutOfBoundsException. An index past the list's end yields the
     * default: for the list [true, 42], index 2 fails the size check (2 > 2 is false) and returns
     * the default. The cast is unchecked, so a wrong element type only shows up as a
     * ClassCastException when the caller unboxes it.
     */
    @SuppressWarnings("unchecked")
    private <T> T getArgOrDefault(final int index, final T defaultVal, final Object ... args)
    {
        List<Object> argsAsList = ((List<Object>)args[0]);
        return (argsAsList.size() > index) ? (T)argsAsList.get(index) : defaultVal;
    }

    private boolean getDependentAlert(final Object ... args)
    {
        // Defaults to false when the list is empty; a null element at this position throws
        // NullPointerException on unboxing to boolean.
        return getArgOrDefault(ArgIndex.DependentAlert.getIndex(), false, args);
    }

    private int getDataAlertId(final Object ... args)
    {
        // Defaults to 0 when the list holds only the dependent flag.
        return getArgOrDefault(ArgIndex.DataAlert.getIndex(), 0, args);

    }

    private int getRecipientId(final Object ... args)
    {
        // -1 is the sentinel for all recipients; execute's messages test for exactly -1, so a
        // two-element list means the alert is checked for all users.
        return getArgOrDefault(ArgIndex.RecipientId.getIndex(), -1, args);
    }

    /**
     * Executes the CheckDataAlert background job.
     * @param args - list of args to pass to the job. Requires boolean (dependent on other alert),
     *               int (alert id for the job), optionally int (recipient id){@link AbstractWorker#execute(Object...)}
     */
    @Override
    @Instrumented("worker.checkDataAlert.execute")
    @Trace( dispatcher = true,
            metricName = "worker.checkDataAlert.execute" )
    @StructuredLogging("CheckDataAlertWorker.execute")
    public void execute(final Object ... args) throws Exception
    {
        boolean dependentAlert = getDependentAlert(args);

        int dataAlertId = getDataAlertId(args);

        int recipientId = getRecipientId(args);

        int siteId = m_currentJob.getSiteId();

        // This site-scoped service user drives both the progress handler and the alert check
        // itself.
        IAuthenticatedUser authenticatedUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);

        IJobProgressHandler progressHandler = getJobProgressHandler(authenticatedUser);

        // For alert 42 this reads "Checking Data Alert Id: 42 for all users" when the recipient is
        // -1, or "... for User Id: 7" when it is 7.
        String infoMessage = "Checking Data Alert Id: " + dataAlertId + (recipientId == -1 ? " for all users" : " for User Id: " + recipientId);
        progressHandler.setNotes(infoMessage);
        m_logger.info(infoMessage);
        DataAlertCheckResults checkResults = m_dataAlertService.checkDataAlert(authenticatedUser, dependentAlert, dataAlertId,
                                                                               recipientId, progressHandler);

        String message = "Data Alert Id: " + dataAlertId + (recipientId == -1 ? " for all users" : " for User Id: " + recipientId) + " - " +  checkResults.title + "\n";
        String formatStringRecepientsTrue = "Evaluated true for %d recipient(s)";
        String truveRecepientsMessage = String.format(formatStringRecepientsTrue, checkResults.evaluatedTrueRecipientsCount);
        String formatStringEmailSent = "Emails sent to %d recipient(s)";
        String emailMessage = String.format(formatStringEmailSent, checkResults.notificationSentCount);
        String formatStringRecepientsFalse = "Evaluated false for %d recipient(s)";
        String falseRecepientsMessage = String.format(formatStringRecepientsFalse, checkResults.evaluatedFalseRecipientsCount);
        String formatStringNotEvaluated = "Not evaluated for %d recipient(s)";
        String notEvaluatedMessage = String.format(formatStringNotEvaluated, checkResults.evaluationSkippedRecipientsCount);
        // The summary header goes through setNotes, as the opening message did, and the four
        // counts follow through addNote in a fixed order: evaluated true, emails sent, evaluated
        // false, not evaluated.
        progressHandler.setNotes(message);
        progressHandler.addNote(truveRecepientsMessage);
        progressHandler.addNote(emailMessage);
        progressHandler.addNote(falseRecepientsMessage);
        progressHandler.addNote(notEvaluatedMessage);
        // The details line is added only when the edit link is neither null nor empty.
        if(!Strings.isNullOrEmpty(checkResults.alertEditLink))
        {
            String formatStringDetails = "Alert Details: %s";
            String alerttDetails = String.format(formatStringDetails, checkResults.alertEditLink);
            progressHandler.addNote(alerttDetails);
        }

        // Built before the exception check so that the success and the failure log lines both
        // carry it; it also looks up the site, so a failure there is thrown before the alert's own
        // exception is reported.
        String toLog = getFormattedLogMessage(dataAlertId, checkResults, siteId);

        if(checkResults.exception != null)
        {
            // Wrapping attaches error metadata to the check's exception; the notes and the failure
            // log line are written first, and throwing it makes execute itself end in failure.
            Exception throwable = ExceptionTransformer.getExceptionWithErrorMetadata(checkResults.exception,
                                                                                     -1758101720);

            String errorDetails = ExceptionTransformer.getErrorDetails(throwable);
            progressHandler.addNote(errorDetails);
            m_logger.info(String.format("|status=CheckDataAlertFailure|%s|%s", errorDetails, toLog));
            throw throwable;
        }

        m_logger.info("|status=CheckDataAlertSuccess|" + toLog);
    }

    @StructuredLogging("CheckDataAlertWorker.getFormattedLogMessage")
    private String getFormattedLogMessage(final int dataAlertId, final DataAlertCheckResults checkResults, final int siteId)
    {
        // Job timestamps are converted to local time in the system zone. createdAt and startedAt
        // must be set, and only completedAt falls back to the current time, as it does while
        // execute is still running.
        LocalDateTime createdAtDateTime = LocalDateTime.ofInstant(m_currentJob.getCreatedAt().toInstant(), ZoneId.systemDefault());
        LocalDateTime startedAtDateTime = LocalDateTime.ofInstant(m_currentJob.getStartedAt().toInstant(), ZoneId.systemDefault());
        Date completedAt = Optional.ofNullable(m_currentJob.getCompletedAt()).orElse(new Date());
        LocalDateTime completedAtDateTime = LocalDateTime.ofInstant(completedAt.toInstant(), ZoneId.systemDefault());
        // Example: queued at 10:00:00, started at 10:00:30 and completed at 10:02:00 give
        // totalTimeSeconds=120 and runTimeSeconds=90, as whole seconds.
        Duration totalTimeDuration = Duration.between(createdAtDateTime, completedAtDateTime);
        Duration runTimeDuration = Duration.between(startedAtDateTime, completedAtDateTime);
        // This uses the overload without a site id, unlike execute, and serves only to fetch the
        // site name.
        IAuthenticatedUser user = m_authorizationService.getAuthenticatedServiceProcessUser();
        ISite site = m_siteService.getSite(user, siteId);

        // Pipe-delimited key=value pairs with string values quoted; correlation and serial ids go
        // through Objects.toString, so a missing id prints as null rather than failing.
        return String.format("alertId=%d|jobId=%d|siteName=\"%s\"|subject=\"%s\"||" +
                             "jobName=\"%s\"|jobType=\"%s\"|totalTimeSeconds=%d|runTimeSeconds=%d|" +
                             "queuedTime=\"%s\"|startedTime=\"%s\"|endTime=\"%s\"|" +
                             "correlationId=%s|priority=%s|" +
                             "serialId=%s",
                             dataAlertId, m_currentJob.getId(), site.getName(), checkResults.title,
                             m_currentJob.getJobName(), m_currentJob.getJobType(), totalTimeDuration.getSeconds(), runTimeDuration.getSeconds(),
                             createdAtDateTime.toString(), startedAtDateTime.toString(), completedAtDateTime.toString(),
                             Objects.toString(m_currentJob.getCorrelationId()), m_currentJob.getPriority(),
                             Objects.toString(m_currentJob.getSerialCollectionId() ));
    }

    /**
     * Records a successful run of the CheckDataAlert background job in the data alert history.
     *
     * @param args - list of args that are passed into the job {@link AbstractWorker#execute(Object...)}
     */
    public void sendNotificationOnSuccess(final Object ... args) throws Exception
    {
        updateDataAlertHistory(true, args);
    }

    /**
     * Records a failed run of the CheckDataAlert background job in the data alert history.
     *
     * @param args - list of args that are passed into the job {@link AbstractWorker#execute(Object...)}
     */
    public void sendNotificationOnFailure(final Object ... args) throws Exception
    {
        updateDataAlertHistory(false, args);
    }

    /**
     * Both callbacks end here and read the same positional arguments as execute, ignoring the
     * dependent flag; a missing recipient id passes -1 through to the history update.
     */
    private void updateDataAlertHistory(final boolean isSuccess, final Object... args)
    {
        int dataAlertId = getDataAlertId(args);
        int recipientId = getRecipientId(args);

        int siteId = m_currentJob.getSiteId();
        IAuthenticatedUser user = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);

        m_dataAlertService.updateDataAlertHistory(user, dataAlertId, recipientId, isSuccess);
    }
    /**
     * This worker never skips execution when the site is suspended.
     * @return always false, so the worker continues execution
     */
    @StructuredLogging("CheckDataAlertWorker.runIfSiteSuspended")
    public boolean runIfSiteSuspended(final Object ... args)
    {
        return false;
    }

    /**
     * Not supported by this worker.
     * @param task - defined sub-task to run
     */
    @StructuredLogging("CheckDataAlertWorker.addTaskToBackgroundJobQueue")
    public void addTaskToBackgroundJobQueue(final ITask task)
    {
        throw new NotImplementedException();
    }

    /**
     * Returns the BackgroundJobType associated with this task worker.
     * @return BackgroundJobType - type of worker task
     */
    @StructuredLogging("CheckDataAlertWorker.getImplementedJobType")
    public BackgroundJobType getImplementedJobType()
    {
        return BackgroundJobType.CheckDataAlert;
    }
}
