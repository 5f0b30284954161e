/*
 * Runs a background job that, depending on a feature flag, either arms a stored notifier flag or,
 * once that flag is armed, clears it and emails the site admins of Slack-connected sites.
 * addTaskToBackgroundJobQueue checks the task type and queues the job only when the saas.enabled
 * setting is true, and the queued job later reaches execute. The only state is what
 * ISlackVersionService keeps, so the flag armed by a run with the feature off is what a later run
 * with the feature on reads.
 */
package com.elverel.domain.slackversioning;

import com.google.common.base.Preconditions;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.workgroup.workers.AbstractWorker;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SlackVersionWorker extends AbstractWorker
{

  /**
   * Feature name checked at the start of execute to choose between arming the flag and notifying
   * admins.
   */
  public static final String SLACK_APP_VERSIONING_NOTIFICATION = "SlackAppVersioningNotification";
  private final IFeatureActivationService m_featureActivationService;
  private final Logger m_logger = LoggerFactory.getLogger(getClass());
  private final IAppConfig m_app;
  private final ISlackVersionService m_slackVersionService;
  private final IAuthorizationService m_authorizationService;
  private final SlackVersionEmailNotifier m_emailNotifier;
  /**
   * The job and localization services are passed to AbstractWorker, which supplies the
   * m_backgroundJobService used when queueing.
   */
  @Autowired
  public SlackVersionWorker(IBackgroundJobService backgroundJobService,
    IInternationalizationService i18nService, IFeatureActivationService featureActivationService,
    IAppConfig app, ISlackVersionService slackVersionService, IAuthorizationService authService,
    SlackVersionEmailNotifier emailNotifier)
  {
    super(backgroundJobService, i18nService);
    m_featureActivationService = featureActivationService;
    m_app = app;
    m_slackVersionService = slackVersionService;
    m_authorizationService = authService;
    m_emailNotifier = emailNotifier;
  }

  @Override
  @Instrumented("worker.slackAppNewVersionNotify.execute")
  @com.newrelic.api.agent.Trace(dispatcher=true, metricName = "worker.slackAppNewVersionNotify.execute")
  public void execute(Object... args)
  {
    /*
    FF context:
      - when FF is OFF: flip the DB flag to the "new deploy" ready-to-be-notified state
      - when FF is ON and the DB flag is in the ready-to-be-notified state:
        reset the flag and notify the admins
    */

    if (m_featureActivationService.isFeatureActive(SLACK_APP_VERSIONING_NOTIFICATION))
    {
      // Any Throwable, Errors included, is caught and logged as a warning, so a failed run never
      // propagates out of execute.
      try
      {
        if(m_slackVersionService.isNotifierActive())
        {
          IAuthenticatedUser processUser = m_authorizationService.getAuthenticatedServiceProcessUser();

          // fetch the site admins of all sites that have Slack connected
          Collection admins = m_slackVersionService.getAdminsOfSlackConnectedSites(processUser);

          // reset the DB flag before notifying, regardless of whether the notification succeeds
          m_slackVersionService.deactivateNotifier();

          m_logger.info("DB flag changed to deactivated");
          // notify via email
          m_emailNotifier.notifyViaEmail(admins);

          // The count is the size of the admin collection handed to the notifier, not a count of
          // delivered emails.
          m_logger.info("Successfully notified to {} admins about new Slack version.", admins.size());
        }
      }
      catch (Throwable e)
      {
        m_logger.warn("Failed to notify about slack version upgrade. Error message:{}\nstacktrace:{}\n", e.getMessage(), e.getStackTrace());
      }

    } else {
      // With the feature off the job only arms the flag: no admins are fetched and no email is
      // sent.
      activateNotifierWhenFFisOFF();
    }
  }

  /**
   * The check comes first, so the flag is written only when it is not already active, and repeated
   * runs leave it active.
   */
  private void activateNotifierWhenFFisOFF()
  {
    // flip the DB flag to "new deploy" ready-to-be-notified state
    if (!m_slackVersionService.isNotifierActive())
    {
      m_slackVersionService.activateNotifier();
    }
  }

  /**
   * Answers false whatever the arguments, so this job is declared not to run for suspended sites.
   */
  @Override
  public boolean runIfSiteSuspended(Object... args)
  {
    return false;
  }

  @Override
  public BackgroundJobType getImplementedJobType()
  {
    return BackgroundJobType.SlackAppNewVersionNotify;
  }

  /**
   * The type check comes first, so a task of the wrong type throws IllegalArgumentException even
   * when SaaS is disabled.
   */
  @Override
  public void addTaskToBackgroundJobQueue(ITask task)
  {
    Preconditions.checkArgument(task.getType() == ITask.TaskType.SlackAppNewVersionNotify, "Task was not of type SlackAppNewVersionNotify");

    // Outside SaaS the method returns without queueing anything.
    if (!m_app.getBool("saas.enabled"))
    {
      return;
    }
    m_logger.info("Adding slack_app_new_version_notify job to job queue.");

    m_backgroundJobService.queueJob(BackgroundJobType.SlackAppNewVersionNotify);
  }
}
