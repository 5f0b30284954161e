/*
 * Puts every job run behind a readiness check on the local Hyper data engine. execute wraps the
 * engine service in one checker and asks DependentServiceChecker to wait for it, using a
 * configured retry count and delay. If the wait returns false, it throws
 * DataengineUnavailableException. Otherwise it logs a warning when the current job lacks a serial
 * collection id, then passes the original parameters to the subclass's executeWithDataengine.
 * Subclasses therefore implement only executeWithDataengine and get the wait from execute.
 */
package com.elverel.domain.extracts.workers;

import com.newrelic.api.agent.Trace;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.service.DependentServiceChecker;
import com.elverel.core.service.IServiceChecker;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.extracts.exception.DataengineUnavailableException;
import com.elverel.domain.nativeapi.IDataEngineService;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.workgroup.workers.AbstractWorker;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract helper class to make sure dataengine will be available 
 * for the worker in execution
 */
public abstract class DataengineDependentWorker extends AbstractWorker {
    private static final Logger LOGGER = LoggerFactory.getLogger(DataengineDependentWorker.class);
    /**
     * Used only to build the readiness checker in execute.
     */
    private final IDataEngineService m_dataEngineService;
    /**
     * Protected so subclasses read their own settings from the same configuration.
     */
    protected final IAppConfig m_app;

    public DataengineDependentWorker(IBackgroundJobService backgroundJobService,
                                    IDataEngineService dataEngineService,
                                    IAppConfig app,
                                    IInternationalizationService internationalizationService) {
        super(backgroundJobService, internationalizationService);
        m_dataEngineService = dataEngineService;
        m_app = app;
    }

    @Instrumented("worker.dataengineDependent.execute")
    @Trace(dispatcher=true, metricName="worker.dataengineDependent.execute")
    public void execute(Object... params) throws Exception {
        // Both settings are read on each run, not at construction, and go straight to
        // waitForServices as its retry count and delay.
        int numberOfRetries = m_app.getInt("backgrounder.ping_dataengine.num_retries");
        long millisToWait = m_app.getLong("backgrounder.ping_dataengine.millis_to_wait");
        List<IServiceChecker> serviceCheckers = new ArrayList<>();
        serviceCheckers.add(new DataEngineServiceChecker(m_app, m_dataEngineService));
        
        // A false result aborts the run before any subclass work starts, so executeWithDataengine
        // never runs without a ready engine.
        if (!DependentServiceChecker.waitForServices(serviceCheckers, numberOfRetries, millisToWait)) {
            throw new DataengineUnavailableException();
        }

        // getCurrentJob may return null; the null test keeps the warning step from failing then,
        // and this step only logs, never stopping the job.
        IBackgroundJob job = getCurrentJob();
        if (job != null && job.getSerialCollectionId() == null
                && job.getJobType() != BackgroundJobType.CreateExtractsWebAuth) {
            // Jobs other than web auth extract jobs are expected to carry a serial collection id;
            // only warn in the logs when one is missing.
            LOGGER.warn("missing-extract-job-serial-collection-id: {} {} {}", new Object[]{job.getJobType(),
                                                                                           job.getTitle(),
                                                                                           job.getSubtitle()});
        }

        // The varargs received by execute are passed on unchanged.
        executeWithDataengine(params);
    }

    protected abstract void executeWithDataengine(Object... params) throws Exception;

    /**
     * Adapter that lets the generic service-checker wait probe the data engine. Each isReady call
     * is a single ping with no retry of its own, so repetition is left to the caller.
     */
    static class DataEngineServiceChecker implements IServiceChecker {
        private final IDataEngineService m_dataEngineService;

        public DataEngineServiceChecker(IAppConfig app, IDataEngineService dataEngineService) {
            m_dataEngineService = dataEngineService;
        }

        @Override
        public boolean isReady() {
            return m_dataEngineService.pingLocalHyper();
        }
    }
}
