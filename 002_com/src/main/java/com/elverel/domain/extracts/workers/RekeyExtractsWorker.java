/*
 * Runs extract rekey jobs of the RekeyExtracts background job type as a Spring component. It
 * supplies only the job type and the entry point, while the ExtractEncryptionWorker base class
 * receives all collaborators and does the rekey work when execute is called with that type.
 */
package com.elverel.domain.extracts.workers;

import com.newrelic.api.agent.Trace;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.extracts.DataEngineService;
import com.elverel.domain.extracts.IExtractActionService;
import com.elverel.domain.extracts.observers.ExtractChangeObservationSupport;
import com.elverel.domain.site.ISiteService;
import com.elverel.instrumentation.Instrumented;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * Background worker for rekeying extracts.
 * This worker processes the jobs of {@link BackgroundJobType#RekeyExtracts}
 */
@Component
public class RekeyExtractsWorker extends ExtractEncryptionWorker {

    @Autowired
    public RekeyExtractsWorker(final IBackgroundJobService backgroundJobService, final IWorkbookService workbookService,
    		final IDatasourceService datasourceService, final IExtractActionService extractActionService, final DataEngineService dataEngineService,
    		final ILocalizedStrings localizedStrings, final IAppConfig app, final IAuthorizationService authorizationService,
    		final ISiteService siteService, final IInternationalizationService i18nService,
    		@Lazy final ExtractChangeObservationSupport extractChangeObserver) {
        super(backgroundJobService, workbookService, datasourceService, extractActionService, dataEngineService, localizedStrings,
				app, authorizationService, siteService, i18nService, extractChangeObserver);
    }

    /**
     * The annotations record each call under worker.RekeyExtracts.execute, and New Relic treats
     * each call as a transaction start.
     */
    @Override
    @Instrumented("worker.RekeyExtracts.execute")
    @Trace(dispatcher = true, metricName = "worker.RekeyExtracts.execute")
    public void executeWithDataengine(final Object... job)
    {
        // Forwards the unchanged job arguments to the inherited execute, tagged as RekeyExtracts,
        // so the base class decides how the rekey is carried out.
        execute(BackgroundJobType.RekeyExtracts, job);
    }

    /**
     * Reports the same type that executeWithDataengine passes to the base class.
     */
    @Override
    public BackgroundJobType getImplementedJobType()
    {
        return BackgroundJobType.RekeyExtracts;
    }
}
