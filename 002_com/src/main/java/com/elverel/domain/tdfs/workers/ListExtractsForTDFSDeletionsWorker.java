/*
 * Runs the orphaned-extract reaping as a site-independent background job. Each run first checks a
 * global setting that can postpone reaping until a future time. Otherwise it calls
 * ExtractFileStoreService.reapDeletedItems, which deletes orphans from the database and lists
 * unshared ones for deletion from the file store. It then records the returned count as a
 * localized note. Queuing requires both ha2 flags and that the registry reports the extract
 * service as disabled.
 */
package com.elverel.domain.tdfs.workers;

import com.newrelic.api.agent.Trace;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.configuration.GlobalSetting;
import com.elverel.core.configuration.IGlobalSettingService;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.tdfs.service.ExtractFileStoreService;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.workgroup.workers.AbstractWorker;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.sos.IRegistry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Reaps orphaned extracts and lists them for deletion from TDFS.
 * 
 * NOTE : This job is not site specific.
 */
@Component
public class ListExtractsForTDFSDeletionsWorker extends AbstractWorker {

    /**
     * A protected per-instance logger, so subclasses can log through the same logger.
     */
    protected Logger m_logger = LoggerFactory.getLogger(ListExtractsForTDFSDeletionsWorker.class);
    private final IGlobalSettingService m_globalSettingService;
    private final ILocalizedStrings m_localizedStrings;
    private final ExtractFileStoreService m_extractFileStoreService;
    private final IAppConfig m_app;
    private final IRegistry m_registry;

    @Autowired
    public ListExtractsForTDFSDeletionsWorker(
            IBackgroundJobService backgroundJobService,
            IGlobalSettingService globalSettingService,
            ILocalizedStrings localizedStrings,
            ExtractFileStoreService extractFileStoreService,
            IAppConfig app,
            IRegistry registry,
            IInternationalizationService i18nService) {

        // localizedStrings is not passed to the base class here. The worker keeps its own copy and
        // formats the note text itself with addNote.
        super(backgroundJobService, i18nService);
        m_globalSettingService = globalSettingService;
        m_localizedStrings = localizedStrings;
        m_extractFileStoreService = extractFileStoreService;
        m_app = app;
        m_registry = registry;
    }

    @Override
    @Instrumented("worker.listExtractsForTDFSDeletions.execute")
    @Trace(dispatcher = true, metricName = "worker.listExtractsForTDFSDeletions.execute")
    public void execute(Object... args) throws Exception {

        // While DO_NOT_REAP_EXTRACTS_BEFORE holds a time later than now, the run returns early.
        // Nothing is deleted, nothing is uploaded, and no note is added.
        if (m_globalSettingService.isSettingLaterThanNow(GlobalSetting.Setting.DO_NOT_REAP_EXTRACTS_BEFORE)) {
            // Nothing to do while this is true
            m_logger.info("Temporarily skipping extract list generation.");
            return;
        }

        // number of orphaned extracts listed for deletion from the Filestore
        int count = m_extractFileStoreService.reapDeletedItems();

        // The count covers only unshared orphans whose database delete succeeded; shared orphans
        // and failed deletes are excluded. A count of 0 still produces a note. If reapDeletedItems
        // throws, no note is added and the exception propagates.
        addNote(m_localizedStrings.get("backgrounder.messages.list_extracts_for_tdfs_deletions",
                getLanguageCode(), count));
    }

    @Override
    public boolean runIfSiteSuspended(Object... args) {
        // Always throws, because this job has no site associated with it.
        throw new TableauRuntimeException(
                "Bad method call. ListExtractsForTDFSDeletionsWorker job should have no site associated with it.",
                new ServerStatusInfo(
                        new TableauErrorCode(231059964),
                        TableauErrorSource.NeedsClassification,
                        TableauStatusCode.UNKNOWN));
    }

    @Override
    public void addTaskToBackgroundJobQueue(ITask task) {
        // Enforced only when assertions are enabled; otherwise any task type reaches the
        // configuration checks.
        assert (task.getType() == ITask.TaskType.ListExtractsForTDFSDeletionsTask);

        // don't queue on a config that doesn't even use TDFS
        if (m_app.getBool("ha2.enabled") &&
                m_app.getBool("ha2.filestore.enabled")) {

            // If the extract service is enabled, don't queue the worker
            if (m_registry.isEnabled("extract")) {
                // An enabled extract service in the registry stops queuing, even when both ha2
                // flags are set.
                return;
            }
            m_backgroundJobService.queueJob(BackgroundJobType.ListExtractsForTDFSDeletions);
        }
    }

    public BackgroundJobType getImplementedJobType() {
        // This is the same job type that addTaskToBackgroundJobQueue queues.
        return BackgroundJobType.ListExtractsForTDFSDeletions;
    }
}
