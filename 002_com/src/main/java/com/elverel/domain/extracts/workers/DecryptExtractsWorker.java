/*
 * Spring-managed worker for the DecryptExtracts background job, built on ExtractEncryptionWorker.
 * The constructor passes its injected services to the superclass in the order received, with the
 * change-observation support injected lazily. executeWithDataengine hands the arguments to
 * execute, preceded by the DecryptExtracts job type. getImplementedJobType reports that same type.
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
import com.elverel.domain.extracts.IExtractActionService;
import com.elverel.domain.extracts.observers.ExtractChangeObservationSupport;
import com.elverel.domain.nativeapi.IDataEngineService;
import com.elverel.domain.site.ISiteService;
import com.elverel.instrumentation.Instrumented;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
public class DecryptExtractsWorker extends ExtractEncryptionWorker {
    @Autowired
    public DecryptExtractsWorker(IBackgroundJobService backgroundJobService,
            IWorkbookService workbookService,
            IDatasourceService datasourceService,
            IExtractActionService extractActionService,
            IDataEngineService dataEngineService,
            ILocalizedStrings internationalizedStrings,
            IAppConfig appConfig,
            IAuthorizationService authorizationService,
            ISiteService siteService,
            IInternationalizationService i18nService,
            @Lazy ExtractChangeObservationSupport observationSupport) {
        super(backgroundJobService,
                workbookService,
                datasourceService,
                extractActionService,
                dataEngineService,
                internationalizedStrings,
                appConfig,
                authorizationService,
                siteService,
                i18nService,
                observationSupport);
    }


    /**
     * The instrumentation and trace annotations record each call under the decrypt-extracts metric
     * name. dispatcher=true marks the call as a New Relic transaction start.
     */
    @Override
    @Instrumented("worker.decryptExtracts.execute")
    @Trace(dispatcher=true, metricName="worker.decryptExtracts.execute")
    public void executeWithDataengine(Object... args) {
        // The DecryptExtracts type goes ahead of the arguments so the inherited execute logic
        // knows which encryption job it is running.
        execute(BackgroundJobType.DecryptExtracts, args);
    }

    /**
     * Must match the type passed in executeWithDataengine, so the job this worker claims and the
     * job it runs are the same.
     */
    @Override
    public BackgroundJobType getImplementedJobType() {
        return BackgroundJobType.DecryptExtracts;
    }
}
