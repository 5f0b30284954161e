/*
 * Background job that moves one datasource's files to the separate TDS store. It reads the site
 * and datasource ids from the job args and loads the datasource as that site's service process
 * user. It then asks TdsServiceTransferHelper whether to separate the datasource, and only after
 * that whether to delete its legacy files. This order ensures legacy files are removed only once a
 * separated copy exists. A job note records the start and each step taken.
 */
package com.elverel.domain.content.datasources.tdsservice.workers;

import com.newrelic.api.agent.Trace;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.publishing.separateddatasource.IDatasourceSeparatingService;
import com.elverel.domain.publishing.separateddatasource.ISeparatedDatasourcePublishingService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.workgroup.workers.AbstractWorker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class TdsServiceTransferWorker extends AbstractWorker {

  private static final Logger LOGGER = LoggerFactory.getLogger(TdsServiceTransferWorker.class);

  private final TdsServiceTransferHelper m_transferHelper;
  private final IDatasourceService m_datasourceService;
  private final IAuthorizationService m_authorizationService;
  private final IDatasourceSeparatingService m_datasourceSeparatingService;

  public TdsServiceTransferWorker(
      IBackgroundJobService backgroundJobService,
      ILocalizedStrings localizedStrings,
      IInternationalizationService i18nService,
      TdsServiceTransferHelper transferHelper,
      IDatasourceService datasourceService,
      IAuthorizationService authorizationService,
      IDatasourceSeparatingService datasourceSeparatingService) {
    super(backgroundJobService, localizedStrings, i18nService);
    this.m_transferHelper = transferHelper;
    this.m_datasourceService = datasourceService;
    this.m_authorizationService = authorizationService;
    this.m_datasourceSeparatingService = datasourceSeparatingService;
  }

  @Instrumented("worker.tdsServiceTransfer.execute")
  @Trace(dispatcher = true, metricName = "worker.tdsServiceTransfer.execute")
  @Override
  public void execute(Object... args) throws Exception {
    // The untyped job arguments become the site and datasource ids before anything else runs, and
    // both ids appear in every log line and note below.
    final TdsServiceTransferArgs transferArgs = TdsServiceTransferArgs.fromArgs(args);
    final int siteId = transferArgs.getSiteId();
    final int datasourceId = transferArgs.getDatasourceId();
    LOGGER.debug("Starting to transfer tds to the TDS Service for data source: site={}, "
        + "datasource={}", siteId, datasourceId);

    addNote(String.format("Starting transfer on site %d for data source %d.", siteId, datasourceId));

    // The service process user for the site stands in for a requesting user, so the lookup below
    // works even though no person started the job.
    final IAuthenticatedUser user = m_authorizationService.getAuthenticatedServiceProcessUser
        (siteId);

    final IDatasource datasource = m_datasourceService.getDatasource(user, datasourceId);

    // The separation decision is kept in a local so the delete step can count a separation done in
    // this run without relying on the datasource object loaded before it.
    final boolean separating = m_transferHelper.shouldSaveSeparatedTdsFile(datasource);
    if (separating) {
      addNote("Separating data source.");
      // Works from the datasource id alone, not from the object loaded above.
      m_datasourceSeparatingService.updateDatasourceWithSeparatedFiles(datasourceId);
    }

    // Runs after separating, and only when a separated copy exists, written just above or by an
    // earlier run. When both flags are on, the separated files are written before the legacy files
    // are removed. With only the delete flag on, a datasource never separated keeps its legacy files.
    if ((separating || ISeparatedDatasourcePublishingService.hasSeparatedRepositoryFile(datasource))
        && m_transferHelper.shouldDeleteLegacyDatasourceFile(datasource)) {
      addNote("Deleting old data source file.");
      m_datasourceSeparatingService.deleteLegacyUnseparatedFiles(datasourceId);
    }

    LOGGER.debug("Finished transferring tds to the TDS Service for data source: site={}, "
        + "datasource={}", siteId, datasourceId);
  }

  @Override
  public boolean runIfSiteSuspended(Object... args) {
    // Returning false keeps this job from running while its site is suspended, so no files are
    // separated or deleted for such a site.
    return false;
  }

  @Override
  public BackgroundJobType getImplementedJobType() {
    // Binds this worker to the TdsServiceTransfer job type, so jobs of that type are dispatched
    // here.
    return BackgroundJobType.TdsServiceTransfer;
  }
}
