/*
 * Background worker that deletes cached workbook exports older than a configured age and records a
 * localized note with the cutoff time. Spring builds it with its services. execute reads the age
 * setting, computes the cutoff, calls the export service's cleanUp and then adds the note.
 * addTaskToBackgroundJobQueue queues the matching job type, and runIfSiteSuspended rejects every
 * call because this job carries no site.
 */
package com.elverel.domain.vizexport.workers;

import com.newrelic.api.agent.Trace;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.vizexport.IWorkbookExportService;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.workgroup.workers.AbstractWorker;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.Date;

import org.apache.commons.lang.time.DateUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Issue background cleanup tasks for workbook export API
 */
@Component
public class CleanWorkbookExportCacheWorker extends AbstractWorker {

    private IWorkbookExportService m_workbookExportService;

    private IAppConfig m_app;
    
    private final ILocalizedStrings m_localizedStrings;

    @Autowired
    public CleanWorkbookExportCacheWorker(IBackgroundJobService backgroundJobService, IWorkbookExportService workbookExportService, 
            ILocalizedStrings localizedStrings, IAppConfig app, IInternationalizationService i18nService) {
        super(backgroundJobService, i18nService);
        
        // Also set here because addTaskToBackgroundJobQueue queues through this field, which is
        // not declared in this class.
        m_backgroundJobService = backgroundJobService;
        m_workbookExportService = workbookExportService;
        m_localizedStrings = localizedStrings;
        m_app = app;
    }

    @Override
    @Instrumented("worker.cleanWorkbookExportCache.execute")
    @Trace(dispatcher = true, metricName = "worker.cleanWorkbookExportCache.execute")
    public void execute(Object... args) throws Exception {
        // The age is read on each run, so a config change takes effect on the next job; the
        // arguments are ignored.
        int expiryMinutesOld = m_app.getInt("backgrounder.workbook_export_api.cache_expiry_age");

        // Subtracting the age from now gives the cutoff: with a setting of 60, a run at 10:30
        // cleans entries from before 9:30.
        Date olderThan = DateUtils.addMinutes(new Date(), -expiryMinutesOld);

        m_workbookExportService.cleanUp(olderThan);
        
        // The cutoff is passed as the message argument, so the note shows which age limit was
        // applied.
        String msg = m_localizedStrings.get("backgrounder.messages.confirmation.deleted_cached_workbooks", getLanguageCode(), olderThan);
        addNote(msg);
    }

    /* (non-Javadoc)
     * @see com.elverel.model.workgroup.workers.AbstractWorker#runIfSiteSuspended(java.lang.Object[])
     */
    @Override
    public boolean runIfSiteSuspended(Object... args) {
        // Always throws, so this worker never runs in a suspended-site context.
        throw new TableauRuntimeException("Bad method call. CleanWorkbookExportCache job should have" +
        "no site associated with it.", new ServerStatusInfo(new TableauErrorCode(-2047174866),
                TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
    }

    @Override
    public void addTaskToBackgroundJobQueue(ITask task) {
        // Only checked when JVM assertions are enabled; the task is otherwise unused, since only
        // the job type is queued.
        assert (task.getType() == ITask.TaskType.CleanWorkbookExportCacheTask);
        m_backgroundJobService.queueJob(BackgroundJobType.CleanWorkbookExportCache);
    }

    @Override
    public BackgroundJobType getImplementedJobType() {
        return BackgroundJobType.CleanWorkbookExportCache;
    }

}
