package com.elverel.model.workgroup.workers;

import com.google.common.base.Preconditions;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.localization.LocaleCode;
import com.elverel.domain.asyncjobs.IJobProgressHandler;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.SystemUserId;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 *
 * A worker is the object that knows how to do the work of a ITask.
 * The background job worker which is the class in charge of selecting
 * the ITask then picks the appropriate worker object and executes it.
 *
 * The worker is composed with objects that have the knowledge to do the job,
 * held in protected fields:
 *    ie. IBackgroundJobService
 *
 */
@Component
public abstract class AbstractWorker {

    /**
     * m_logger used for logging
     */
    protected Logger m_logger = LoggerFactory.getLogger(getClass());

    /**
     * Null until setCurrentJob is called. addNote, getLanguageCode, getLocaleCode and the progress
     * handler all dereference it, so they need a job set first.
     */
    protected IBackgroundJob m_currentJob;

    protected IBackgroundJobService m_backgroundJobService;

    /**
     * Null when the two-argument constructor is used. addLocalizedNote checks for this before use.
     */
    protected ILocalizedStrings m_localizedStrings;

    protected IInternationalizationService m_i18nService;

    public AbstractWorker(IBackgroundJobService backgroundJobService,
                          IInternationalizationService i18nService) {
        // Leaves m_localizedStrings null, so addLocalizedNote fails its state check on workers
        // built this way.
        this(backgroundJobService, null, i18nService);
    }

    public AbstractWorker(IBackgroundJobService backgroundJobService,
            ILocalizedStrings localizedStrings, IInternationalizationService i18nService) {
        m_backgroundJobService = backgroundJobService;
        m_localizedStrings = localizedStrings;
        m_i18nService = i18nService;
    }

    public void setCurrentJob(IBackgroundJob currentJob) {
        m_currentJob = currentJob;
    }

    public IBackgroundJob getCurrentJob() {
        return m_currentJob;
    }

    /**
     * If we have any custom logic for handling a job that has been cancelled
     */
    public void executeOnCancel() {
        // Default implementation is a no-op.
    }

    /**
     * Every Worker should implement this method.
     */
    public abstract void execute(Object ... args) throws Exception;

    public abstract boolean runIfSiteSuspended(Object ... args);

    /**
     * Jobs match when their types are equal and their args are equal, with two null args counting
     * as equal. A null job type on job1 throws.
     */
    public boolean compareJobs(IBackgroundJob job1, IBackgroundJob job2) {
        return job1.getJobType().equals(job2.getJobType()) &&
               (job1.getArgs() == null ? job2.getArgs() == null : job1.getArgs().equals(job2.getArgs()));
    }

    /**
     * Add string note to background job
     * @param note
     */
    public void addNote(String note) {
        m_backgroundJobService.addNote(m_currentJob.getId(), note);
    }

    /**
     * Get the message for the pattern formatted with any args, and add it as a job note.
     *
     * @param pattern pattern to substitute args
     * @param args parameters for pattern
     */
    protected void addLocalizedNote(String pattern, Object ... args) {
        // Fails with IllegalStateException before any note is written.
        Preconditions.checkState(m_localizedStrings != null, "localizedStrings not set");
        addNote(m_localizedStrings.get(pattern, getLanguageCode(), args));
    }

    /**
     * Queue the task as a background job. By default this delegates to
     * addTaskToBackgroundJobQueueAndReturnJob, which throws unless overridden.
     * @param task
     */
    public void addTaskToBackgroundJobQueue(ITask task) {
        // The returned job is discarded. With neither method overridden, this call throws.
        addTaskToBackgroundJobQueueAndReturnJob(task);
    }

    public IBackgroundJob addTaskToBackgroundJobQueueAndReturnJob(ITask task) {
        // A subclass must override one of the two queue methods. Overriding only
        // addTaskToBackgroundJobQueue leaves this returning variant throwing.
        throw new TableauRuntimeException(
                "Worker: "+toString() + " needs to implement addTaskToBackgroundJobQueue or addTaskToBackgroundJobQueueAndReturnJob",
                new ServerStatusInfo(new TableauErrorCode(-596702849), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
    }

    /**
     * @return the current job's language, or the default language if the job has none
     */
    protected LanguageCode getLanguageCode() {
        String languageCode = m_currentJob.getLanguage();
        // An empty language string is treated like null, so the default language is used.
        if (languageCode != null && !languageCode.isEmpty()) {
            return new LanguageCode(m_currentJob.getLanguage());
        } else {
            return m_i18nService.getDefaultLanguage();
        }
    }

    protected LocaleCode getLocaleCode() {
        String locale = m_currentJob.getLocale();
        // As with the language, an empty locale falls back to the default locale.
        if (locale != null && !locale.isEmpty()) {
            return new LocaleCode(locale);
        } else {
            return m_i18nService.getDefaultLocale();
        }
    }

    protected IJobProgressHandler getJobProgressHandler(final IAuthenticatedUser user) {
        // The handler reads m_currentJob on each call, not when it is created. A later
        // setCurrentJob redirects progress and notes to the new job.
        return new IJobProgressHandler() {

            @Override
            public void setProgress(int progress) {
                m_backgroundJobService.setProgressById(user, m_currentJob.getId(), progress);
            }

            @Override
            public void setNotes(String notes) {
                m_backgroundJobService.setNote(m_currentJob.getId(), notes);
            }

            @Override
            public void setNotes(String format, Object... args) {
                // The format is applied before the service call, so a bad pattern or arguments
                // throw before anything is stored.
                m_backgroundJobService.setNote(m_currentJob.getId(), String.format(format, args));
            }

            @Override
            public void setDetailedStatus(String status) {
                // Always throws, so background job code must not call setDetailedStatus on this
                // handler.
                throw new TableauRuntimeException("setDetailedStatus is not supported for background job",
                        new ServerStatusInfo(new TableauErrorCode(-955186551), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
            }

            @Override
            public void addNote(String note) {
                m_backgroundJobService.addNote(m_currentJob.getId(), note);
            }

            @Override
            public void addNote(String note, Object... args) {
                m_backgroundJobService.addNote(m_currentJob.getId(), String.format(note, args));
            }

        };
    }

    /**
     * WorkerRegistry selects workers by this value. Returning null makes the registry's lookup
     * throw when it reaches this bean.
     */
    public abstract BackgroundJobType getImplementedJobType();

    /**
     * Send an email if the task failed.
     *
     * @param args additional args to be used by the implementor
     * @throws Exception
     */
    public void sendNotificationOnFailure(Object ... args) throws Exception {
        // Do nothing by default
    }

    /**
     * Send an email if the task succeeded.
     *
     * @param args additional args to be used by the implementor
     * @throws Exception
     */
    public void sendNotificationOnSuccess(Object ... args) throws Exception {
        // Do nothing by default
    }

    /**
     * Send an email if the task was cancelled
     * @param systemUserToNotifyId user to notify
     * @param systemUserCancellingId user who cancelled the job
     * @param cancellationReason reason for the cancellation
     * @param scheduleName name of the schedule the job belongs to
     * @param task the cancelled task
     */
    public void sendNotificationOnCancel(
            SystemUserId systemUserToNotifyId, SystemUserId systemUserCancellingId, String cancellationReason, String scheduleName, ITask task) throws Exception {
        // Do nothing by default
    }

    /**
     * Send an email when the job was throttled.
     *
     * @throws Exception
     */
    public void sendNotificationOnThrottle(SystemUserId creatorId, Set<SystemUserId> systemUserIdsToNotify, String contentName,
            String projectName, String scheduleName) throws Exception {
        // Do nothing by default
    }

    /**
     * Check running the task.  The default implementation allows the task to run.
     *
     * @param task task to check
     * @return whether the task may run
     */
    public boolean precheckAndAuditHistoricalFailure(ITask task) {
        return true;
    }

    /**
     * Return the id of the owner of the project this job is related to.
     * @return null by default unless this worker uses this functionality
     */
    public Integer getProjectOwnerForJob() {
        return null;
    }
}
