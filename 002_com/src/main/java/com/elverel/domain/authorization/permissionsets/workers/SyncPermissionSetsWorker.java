/*
 * Runs server-wide permission set synchronization as a background job of type SyncPermissionSets,
 * gated by the server-level PermissionSets feature flag. Queuing goes through
 * addTaskToBackgroundJobQueue, which enqueues by job type only; execute later runs as the
 * service-process user and hands that user, plus a progress handler built for it, to the
 * authorization service. The flag is checked both at enqueue and at execute, so a job queued while
 * the feature was on does nothing if the feature is off by run time. The job has no site, so the
 * site-suspension hook always throws.
 */
package com.elverel.domain.authorization.permissionsets.workers;

import com.newrelic.api.agent.Trace;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.featureflag.IFeatureFlagService;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.domain.asyncjobs.IJobProgressHandler;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.frameworks.monitoringshim.Monitoring;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.workgroup.workers.AbstractWorker;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SyncPermissionSetsWorker extends AbstractWorker {

  /**
   * The feature flag service is assigned here and is also a field-injection target further down,
   * so it is set before any method can run.
   */
  @Autowired
  public SyncPermissionSetsWorker(IAppConfig app, IBackgroundJobService backgroundJobService, IAuthorizationService authorizationService,
      IInternationalizationService i18nService, IFeatureFlagService featureFlagService) {
    super(backgroundJobService, i18nService);

    m_app = app;
    m_authorizationService = authorizationService;
    m_featureFlagService = featureFlagService;
  }

  @Override
  @Instrumented("worker.SyncPermissionSetsWorker.execute")
  @Trace(metricName = "worker.SyncPermissionSetsWorker.execute", dispatcher = true)
  public void execute(Object... args) throws Exception {
    // Returning instead of throwing ends the job normally when the flag is off.
    if (!m_featureFlagService.isEnabledForServer("PermissionSets")) {
      m_logger.debug(String.format("PermissionSets feature is disabled. Skipping '%s'...", getImplementedJobType().getJobName()));
      return;
    }
    Monitoring.setAttribute("permissionTransactionName", "component.SyncPermissionSetsWorker.execute");

    // So the feature is enabled. Now we create an auth-user associated with this background job
    IAuthenticatedUser svcProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser();

    // The progress handler is tied to the same service-process user that the sync runs as.
    IJobProgressHandler jobProgressHandler = getJobProgressHandler(svcProcessUser);

    m_authorizationService.syncPermissionSetsForEntireServer(svcProcessUser, jobProgressHandler);
  }

  @Override
  public boolean runIfSiteSuspended(Object... args) {
    throw new TableauRuntimeException("Bad method call. SyncPermissionSetsWorker should have no site associated.",
        new ServerStatusInfo(new TableauErrorCode(-915328480), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
  }

  @Override
  public void addTaskToBackgroundJobQueue(ITask task) {
    if (!m_featureFlagService.isEnabledForServer("PermissionSets")) {
      m_logger.debug(String.format("PermissionSets feature is disabled. Skip enqueuing '%s'...", getImplementedJobType().getJobName()));
      return;
    }
    // The task argument is not passed on; only the job type is queued.
    m_backgroundJobService.queueJob(getImplementedJobType());
  }

  @Override
  public BackgroundJobType getImplementedJobType() {
    return BackgroundJobType.SyncPermissionSets;
  }

  private final IAuthorizationService m_authorizationService;
  private final Logger m_logger = LoggerFactory.getLogger(SyncPermissionSetsWorker.class);

  @Autowired
  private IFeatureFlagService m_featureFlagService;

  private final IAppConfig m_app;
}
