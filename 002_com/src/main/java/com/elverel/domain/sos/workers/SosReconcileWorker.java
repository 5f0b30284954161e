/*
 * Runs one reconcile pass for a single type name. doExecute loads the type's complete
 * configuration from the registry and fails fast if any required setting is missing. It then binds
 * a Reconciler built from the type's providers and cache, and runs it over the site contexts with
 * a batch size picked by the "ReducedLoadMigration" feature flag. The same result counters are
 * then reported three ways: a log line, a job note and per-type instrumentation samples.
 */
package com.elverel.domain.sos.workers;

import com.google.common.base.Preconditions;
import com.newrelic.api.agent.Trace;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.configuration.IGlobalSettingService;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.site.ISiteService;
import com.elverel.instrumentation.Instrumentation;
import com.elverel.instrumentation.Instrumented;
import com.elverel.sos.BindingSpec;
import com.elverel.sos.TypeConfiguration;
import com.elverel.sos.reconciler.ReconcileResult;
import com.elverel.sos.reconciler.Reconciler;

import java.util.List;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Reconcile the provider's copy with the tableau copy
 */
@Component
public class SosReconcileWorker extends SosWorker {

    /**
     * Read only to choose between a plain and a localized job note at the end of doExecute, via
     * "sos.reconciler.detailedNote".
     */
    private final IAppConfig m_app;
    /**
     * Consulted once per run for "ReducedLoadMigration", which decides both the batch size and
     * whether reducedBatchSize must be configured.
     */
    private final IFeatureActivationService m_featureActivationService;

    @Autowired
    public SosReconcileWorker(IBackgroundJobService backgroundJobService, ILocalizedStrings localizedStrings,
                              IGlobalSettingService gss, IAppConfig app,
                              IFeatureActivationService featureActivationService,
                              IInternationalizationService i18nService,
                              IAuthorizationService authorizationService, ISiteService siteService)
    {
        // The base class holds the shared services; getRegistry, getLogger, getSiteContexts,
        // addNote and addLocalizedNote used below come from it.
        super(backgroundJobService, localizedStrings, gss, i18nService, authorizationService, siteService);

        m_app = app;
        m_featureActivationService = featureActivationService;
    }

    @Override
    public BackgroundJobType getImplementedJobType() {
        // SosSchedulerWorker queues jobs of this type when a type configuration's "reconcile"
        // trigger comes due.
        return BackgroundJobType.SosReconcile;
    }

    @Override
    @Instrumented("worker.sosReconcileWorker.execute.{typeName}")
    @Trace(dispatcher = true, metricName = "worker.sosReconcileWorker.execute.{typeName}")
    protected void doExecute(String typeName) throws Exception {
        // Read once into a local, so the precondition and the batch-size branch below see the same
        // value even if the flag changes mid-run.
        boolean isReducedLoadMigrationOn = m_featureActivationService.isFeatureActive("ReducedLoadMigration");

        TypeConfiguration typeConf = getRegistry().getCompleteTypeConfiguration(typeName);

        // ensure all config values are specified - fail hard if not
        Preconditions.checkState(typeConf.getBatchSize() != null,
                "no batchSize specified for " + typeName);
        // The grace period is later passed to minusMillis, which takes an int, so a null here
        // would unbox into a NullPointerException only after the reconciler is bound; checking
        // first fails before any work starts.
        Preconditions.checkState(typeConf.getGracePeriod() != null,
                "no gracePeriod specified for " + typeName);
        // Feeds the numOfBuckets argument of reconcile; the error text names it listBucketNum.
        Preconditions.checkState(typeConf.getNumOfBuckets() != null,
                "no listBucketNum specified for " + typeName);
        Preconditions.checkState(typeConf.getListPageSize() != null,
                "no listPageSize specified for " + typeName);
        // When the flag is off, the left operand is true and reducedBatchSize may be null.
        // Example: flag off with no reducedBatchSize passes; flag on with no reducedBatchSize
        // throws IllegalStateException.
        Preconditions.checkState(!isReducedLoadMigrationOn ||  (isReducedLoadMigrationOn && typeConf.getReducedBatchSize() != null),
          "no reducedBatchSize specified for " + typeName + " flag:" + isReducedLoadMigrationOn);

        // Both flags go unchanged into the last two reconcile arguments.
        boolean deleteFromSecondary = typeConf.getReconcilerShouldDeleteFromSecondary();
        boolean writeToSecondaries = typeConf.getWriteToSecondaries();

        // Asks the registry for every provider of the type plus its cache; the lambda below reads
        // exactly these through input.getAllProviders and input.getCache.
        BindingSpec spec = new BindingSpec.Builder(typeName).wantAllProviders().wantCache().build();

        // The bound value is the Reconciler that the factory lambda creates from the bound type,
        // providers and cache.
        Reconciler reconciler = getRegistry().bind(spec, input ->
                new Reconciler(input.getType(), input.getAllProviders(), input.getCache(),
                        getRegistry().getVirtualFolderManager()));

        /* Execute the reconcile proper! */
        Integer batchSize = 0;
        // Example: with batchSize 1000 and reducedBatchSize 100, the run uses 100 when the flag is
        // on and 1000 when it is off.
        if(isReducedLoadMigrationOn){
            batchSize = typeConf.getReducedBatchSize();
            getLogger().info("Reconciler running under reduced load for type: " + typeName + "with batch size: " + batchSize);
        }
        else{
            batchSize =  typeConf.getBatchSize();
        }

        // The site contexts come from the base class and are passed to reconcile as they are.
        List siteContexts = getSiteContexts();

        // The cutoff is now minus gracePeriod milliseconds. Example: a run at 12:00:00 with
        // gracePeriod 600000 passes 11:50:00 as the max modified date.
        ReconcileResult result = reconciler.reconcile(siteContexts, batchSize,
                  DateTime.now().minusMillis(typeConf.getGracePeriod()).toDate(), // max modified date
                  typeConf.getNumOfBuckets(),
                  typeConf.getListPageSize(),
                  deleteFromSecondary,
                  writeToSecondaries);

        // Uses SLF4J placeholders and leaves out the four virtual-folder counters, which appear
        // only in the note and the samples.
        getLogger().info(
                "Simple Object Storage reconciliation {} for {}; " +
                        "numItems:{}, numReconciled:{}, numConflicts:{}, " +
                        "numUploaded:{}, sizeOfUploaded:{}, numDeleted:{}, sizeOfDeleted:{}, numImported:{}, numErrors:{}, numProviderListFailure:{}",
                result.getInterrupted() ? "interrupted" : "completed", typeName,
                result.getNumItems(), result.getNumReconciled(), result.getNumConflicts(),
                result.getNumUploaded(), result.getSizeOfUploaded(), result.getNumDeleted(), result.getSizeOfDeleted(),
                result.getNumImported(), result.getNumErrors(), result.getNumProviderListFailure());

        // Builds the note text with String.format, so each %d needs a numeric getter; a null
        // counter would be written as "null", not cause a failure.
        String msg = String.format(
                "reconciliation %s for %s; " +
                        "numItems:%d, numReconciled:%d, numConflicts:%d, " +
                        "numUploaded:%d, sizeOfUploaded:%d, numDeleted:%d, sizeOfDeleted:%d, numImported:%d, numErrors:%d, numProviderListFailure:%d, " +
                        "numVirtualFolders:%d, numFilesInVirtualFolder:%d, numVirtualFoldersDeleted:%d, numVirtualFolderErrors:%d",
                result.getInterrupted() ? "interrupted" : "completed", typeName,
                result.getNumItems(), result.getNumReconciled(), result.getNumConflicts(),
                result.getNumUploaded(), result.getSizeOfUploaded(), result.getNumDeleted(), result.getSizeOfDeleted(),
                result.getNumImported(), result.getNumErrors(), result.getNumProviderListFailure(),
                result.getNumVirtualFolders(), result.getNumFilesInVirtualFolder(), result.getNumVirtualFoldersDeleted(), result.getNumVirtualFolderErrors());
        // Both branches add the same text; the config flag chooses only which note method receives
        // it.
        if (m_app.getBool("sos.reconciler.detailedNote")) {
            addNote(msg);
        } else {
            addLocalizedNote(msg);
        }

        // Metric names are scoped per type. Example: typeName "extract" yields
        // "worker.sosReconcileWorker.extract.numItems".
        String samplePrefix = "worker.sosReconcileWorker." + typeName + ".";

        // Each of the fourteen counters is sampled on every run, whether it completed or was
        // interrupted.
        Instrumentation.sample(samplePrefix + "numItems", result.getNumItems());
        Instrumentation.sample(samplePrefix + "numReconciled", result.getNumReconciled());
        Instrumentation.sample(samplePrefix + "numConflicts", result.getNumConflicts());
        Instrumentation.sample(samplePrefix + "numUploaded", result.getNumUploaded());
        Instrumentation.sample(samplePrefix + "sizeOfUploaded", result.getSizeOfUploaded());
        Instrumentation.sample(samplePrefix + "numDeleted", result.getNumDeleted());
        Instrumentation.sample(samplePrefix + "sizeOfDeleted", result.getSizeOfDeleted());
        Instrumentation.sample(samplePrefix + "numImported", result.getNumImported());
        Instrumentation.sample(samplePrefix + "numErrors", result.getNumErrors());
        Instrumentation.sample(samplePrefix + "numProviderListFailure", result.getNumProviderListFailure());
        Instrumentation.sample(samplePrefix + "numVirtualFolders", result.getNumVirtualFolders());
        Instrumentation.sample(samplePrefix + "numVirtualFoldersDeleted", result.getNumVirtualFoldersDeleted());
        Instrumentation.sample(samplePrefix + "numVirtualFolderErrors", result.getNumVirtualFolderErrors());
        Instrumentation.sample(samplePrefix + "numFilesInVirtualFolder", result.getNumFilesInVirtualFolder());

        // An interrupted run still returns normally, since no exception is thrown here; it is
        // marked only by this meter and the log line.
        if (result.getInterrupted()) {
            Instrumentation.meter(samplePrefix + "numInterrupted");
            getLogger().info("Simple Object Storage reconciliation was interrupted");
        }
    }
}
