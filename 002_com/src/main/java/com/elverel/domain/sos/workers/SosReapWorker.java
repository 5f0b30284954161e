/*
 * For a given type name, builds a Reaper from the registry binding's providers, cache and virtual
 * folder manager, then runs it over the worker's site contexts. The ReapResult goes to the log, to
 * one job note and to per-type instrumentation samples. A config flag decides whether the note is
 * added as-is or through the localized path. An extra meter is recorded when the reap was
 * interrupted. getRegistry and getSiteContexts are inherited.
 */
package com.elverel.domain.sos.workers;

import com.newrelic.api.agent.Trace;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.configuration.IGlobalSettingService;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.site.ISiteService;
import com.elverel.instrumentation.Instrumentation;
import com.elverel.instrumentation.Instrumented;
import com.elverel.sos.BindingSpec;
import com.elverel.sos.reconciler.ReapResult;
import com.elverel.sos.reconciler.Reaper;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Worker that reaps items from the Simple Object Storage system.
 *
 * <p>The interesting functionality lies in {@code com.elverel.sos.reconciler.Reaper}. This class simply initiates
 * the reap for the given type, and then translates the result into a Note for the Background Job, and Instrumentation.</p>
 *
 */
@Component
public class SosReapWorker extends SosWorker {
  /**
   * Read only for the "sos.reaper.detailedNote" flag when choosing how the note is added.
   */
  private final IAppConfig m_app;

  /**
   * Every dependency except the app config is passed up to SosWorker.
   */
  @Autowired
  public SosReapWorker(IBackgroundJobService backgroundJobService,
                       ILocalizedStrings localizedStrings,
                       IGlobalSettingService gss,
                       IAppConfig app,
                       IInternationalizationService i18nService,
                       IAuthorizationService authorizationService,
                       ISiteService siteService) {
    super(backgroundJobService, localizedStrings, gss, i18nService, authorizationService, siteService);
    m_app = app;
  }

  /**
   * typeName also fills the {typeName} placeholder in the trace and instrumentation metric names,
   * giving each type its own metric.
   */
  @Override
  @Trace(dispatcher = true, metricName = "worker.sosReapWorker.execute.{typeName}")
  @Instrumented(value = "worker.sosReapWorker.execute.{typeName}")
  protected void doExecute(String typeName) throws Exception {

    // construct a reaper for the type they gave us.
    BindingSpec bspec = new BindingSpec.Builder(typeName).wantAllProviders().wantCache().build();

    // The spec asks for all providers and the cache, which the lambda then reads from the resolved
    // binding to build the Reaper.
    Reaper reaper = getRegistry().bind(bspec, binding ->
        new Reaper(binding.getType(),
                   binding.getAllProviders(),
                   binding.getCache(),
                   getRegistry().getVirtualFolderManager()));

    List sitecontextList = getSiteContexts();

    // An interrupted reap is still logged, noted and sampled. Only the "interrupted" word and the
    // extra meter differ.
    ReapResult result = reaper.reap(sitecontextList);

    // The log line leaves out the virtual folder counts, which appear only in the note and the
    // samples.
    getLogger().info("Simple Object Storage reap {} for {}; "
                             + "numItems:{}, numDeleted:{}, sizeOfDeleted:{}, numErrors:{}",
                     result.getInterrupted() ? "interrupted" : "completed",
                     typeName,
                     result.getNumItems(),
                     result.getNumDeleted(),
                     result.getSizeOfDeleted(),
                     result.getNumErrors());

    String detailedMsg = String.format("reap %s for %s; "
                                               + "numItems:%d, numDeleted:%d, sizeOfDeleted:%d, numErrors:%d, "
                                               + "numVirtualFolders:%d, numVirtualFoldersDeleted:%d, numVirtualFolderErrors:%d",
                                       result.getInterrupted() ? "interrupted" : "completed",
                                       typeName,
                                       result.getNumItems(),
                                       result.getNumDeleted(), result.getSizeOfDeleted(),
                                       result.getNumErrors(),
                                       result.getNumVirtualFolders(),
                                       result.getNumVirtualFoldersDeleted(),
                                       result.getNumVirtualFolderErrors());

    // When the flag is true the message is added unchanged; otherwise the same text goes through
    // addLocalizedNote.
    if (m_app.getBool("sos.reaper.detailedNote")) {
      addNote(detailedMsg);
    } else {
      addLocalizedNote(detailedMsg);
    }
    // Metric names are per type, so typeName "foo" gives "worker.sosReapWorker.foo.numDeleted".
    String prefix = "worker.sosReapWorker." + typeName + ".";
    Instrumentation.sample(prefix + "numItems", result.getNumItems());
    Instrumentation.sample(prefix + "numDeleted", result.getNumDeleted());
    Instrumentation.sample(prefix + "sizeOfDeleted", result.getSizeOfDeleted());
    Instrumentation.sample(prefix + "numErrors", result.getNumErrors());
    Instrumentation.sample(prefix + "numVirtualFolders", result.getNumVirtualFolders());
    Instrumentation.sample(prefix + "numVirtualFoldersDeleted", result.getNumVirtualFoldersDeleted());
    Instrumentation.sample(prefix + "numVirtualFolderErrors", result.getNumVirtualFolderErrors());
    // Recorded as a meter event rather than a sample, once per interrupted run.
    if (result.getInterrupted()) {
      Instrumentation.meter(prefix + "numInterrupted");
      getLogger().info("Simple Object Storage reap was interrupted");
    }
  }

  @Override
  public BackgroundJobType getImplementedJobType() {
    return BackgroundJobType.SosReap;
  }
}
