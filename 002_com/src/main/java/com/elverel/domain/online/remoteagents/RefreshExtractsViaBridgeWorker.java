/*
 * Background worker for full extract refreshes sent through the bridge, guarded by the
 * saas.bridge.enabled configuration key. It passes all its collaborators straight to the parent
 * ExtractsViaBridgeWorker and holds no state of its own apart from a logger. Tasks are queued
 * through addTaskToBackgroundJobQueue or its job-returning twin, which accept only
 * RefreshExtractViaBridgeTask. Both build job parameters with the parent's helper and hand them to
 * the background job service. When the job runs, execute forwards the raw arguments to the parent
 * tagged as a full refresh, and cancellation is passed up unchanged.
 */
package com.elverel.domain.online.remoteagents;

import com.google.common.base.Preconditions;
import com.newrelic.api.agent.Trace;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.encryption.IEncryptedAttributesService;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobParams;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.datasources.IDatasourceEmbeddedAndAssetKeyProvider;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.keychain.IKeychainService;
import com.elverel.domain.site.ISiteService;
import com.elverel.instrumentation.Instrumented;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnAppConfiguration(key = "saas.bridge.enabled")
public class RefreshExtractsViaBridgeWorker extends ExtractsViaBridgeWorker {

    private static final Logger S_LOGGER = LoggerFactory.getLogger(RefreshExtractsViaBridgeWorker.class);

    /**
     * Forwards every dependency unchanged, in the same order the parent constructor expects.
     */
    @Autowired
    public RefreshExtractsViaBridgeWorker(IAppConfig app, IBackgroundJobService backgroundJobService,
                                          IInternationalizationService i18nService, ILocalizedStrings localizedStrings,
                                          IAuthorizationService authorizationService, IDatasourceService dataSourceService,
                                          ISiteService siteService, IEncryptedAttributesService encryptedAttributesService,
                                          IKeychainService keyChainService, RemoteExtractRefreshJobRunner remoteExtractRefreshJobRunner,
                                          ISchedulingService schedulingService, IDatasourceEmbeddedAndAssetKeyProvider datasourceEmbeddedAndAssetKeyProvider) {
        super(app, backgroundJobService, i18nService, localizedStrings, authorizationService, dataSourceService, siteService,
            encryptedAttributesService, keyChainService, remoteExtractRefreshJobRunner, schedulingService,
            datasourceEmbeddedAndAssetKeyProvider);
    }

    @Instrumented("worker.refreshExtractsViaBridge.execute")
    @Trace(dispatcher = true, metricName = "worker.refreshExtractsViaBridge.execute")
    public void execute(Object... args) throws Exception {
        S_LOGGER.info("RefreshExtractsViaBridgeWorker:execute");
        super.execute(RemoteExtractRefreshType.FULL, args);
    }

    /**
     * Adds a log line and its own metric name; the actual cancel behaviour stays in the parent.
     */
    @Override
    @Instrumented("worker.refreshExtractsViaBridge.executeOnCancel")
    public void executeOnCancel() {
        S_LOGGER.info("RefreshExtractsViaBridgeWorker:executeOnCancel");
        super.executeOnCancel();
    }

    /**
     * Names this worker's job kind as RefreshExtractsViaBridge, distinct from the
     * IncrementExtractsViaBridge kind returned by the incremental worker.
     */
    public BackgroundJobType getImplementedJobType() {
        return BackgroundJobType.RefreshExtractsViaBridge;
    }

    /**
     * Discards the job returned by the method below; wrong task types still throw from there.
     */
    public void addTaskToBackgroundJobQueue(ITask task) {
        S_LOGGER.info("RefreshExtractsViaBridgeWorker:addTaskToBackgroundJobQueue");
        addTaskToBackgroundJobQueueAndReturnJob(task);
    }

    public IBackgroundJob addTaskToBackgroundJobQueueAndReturnJob(ITask task) {
        S_LOGGER.info("RefreshExtractsViaBridgeWorker:addTaskToBackgroundJobQueueAndReturnJob");
        // An IncrementExtractViaBridgeTask passed here throws IllegalArgumentException before
        // anything is queued. This keeps incremental tasks off the full-refresh job type.
        Preconditions.checkArgument(task.getType() == ITask.TaskType.RefreshExtractViaBridgeTask,
                "Task was not of type RefreshExtractViaBridgeTask");
        BackgroundJobParams backgroundJobParams = buildBackgroundJobParamsFromTask(task);
        // Uses the background job service field inherited from the parent and returns the job it
        // reports.
        IBackgroundJob job = m_backgroundJobService.queueJob(backgroundJobParams);
        return job;
    }
}
