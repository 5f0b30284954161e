package com.elverel.domain.content.flows.workers;

import com.newrelic.api.agent.Trace;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.flows.drafts.IFlowDraftService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.workgroup.workers.AbstractWorker;

import java.util.Date;

import org.apache.commons.lang.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The background worker for Reap Flow Drafts tasks. This reaps Flow drafts
 * that have not been updated in some amount of time.
 */
@Component
public class ReapFlowDraftsWorker extends AbstractWorker
{
	/**
	 * Constructor for the reap flow drafts worker.
	 */
	@Autowired
	public ReapFlowDraftsWorker (final IAppConfig app,
								 final IBackgroundJobService backgroundJobService,
								 final IInternationalizationService i18nService,
								 final IFlowDraftService flowDraftService,
								 final IAuthorizationService authorizationService)
	{
		super (backgroundJobService, i18nService);
		m_app = app;
		m_flowDraftService = flowDraftService;
		m_authorizationService = authorizationService;
	}

	/**
	 * Do the work for the Reap Flow Drafts tasks. Delete Flow drafts based on
	 * their updated at dates.
	 * <p/>
	 * Note: This does not leverage the callback methods to check for environment sanity
	 */
	@Instrumented("worker.reapFlowDrafts.execute")
	@Trace(dispatcher = true, metricName = "worker.reapFlowDrafts.execute")
	public void execute (final Object... args)
	{
		// The same service-process user runs both steps below. An exception from reapDrafts skips
		// removeOldSessionIds for this run.
		final IAuthenticatedUser svcProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser();

		reapDrafts (svcProcessUser);
		removeOldSessionIds (svcProcessUser);
	}

	private void reapDrafts (final IAuthenticatedUser svcProcessUser)
	{
		//Get the date used to reap Flow drafts.
		final int maxDraftAgeDays = m_app.getInt ("backgrounder.flow_drafts_retention_days");
		// Cutoff is now minus the retention days, at the same time of day. For example, 30 days
		// run at 10:00 gives 10:00 thirty days earlier. A value of 0 makes the cutoff now, and a
		// negative value puts it in the future.
		final Date earliestDraftUpdateDate = DateUtils.addDays (new Date(), -maxDraftAgeDays);

		//Get the date used to reap Virtual Flow drafts, which has its own retention setting.
		final int maxVirtualDraftAgeDays = m_app.getInt ("backgrounder.virtual_flow_drafts_retention_days");
		// Virtual drafts get their own cutoff from a separate clock read, so the two cutoffs can
		// differ by a few milliseconds even with equal settings.
		final Date earliestVirtualDraftUpdateDate = DateUtils.addDays (new Date(), -maxVirtualDraftAgeDays);

		LOGGER.info ("Reaping all flow drafts last updated before {}, and all virtual flow drafts last updated before {}", earliestDraftUpdateDate, earliestVirtualDraftUpdateDate);
		final int numDeleted = m_flowDraftService.reapFlowDrafts (svcProcessUser, earliestDraftUpdateDate, earliestVirtualDraftUpdateDate);
		LOGGER.info ("Deleted {} flow drafts", numDeleted);
	}

	/**
	 * Removes session ids from all flow drafts older than the maximum retention
	 * period. This method will no-op if either EAR or Live Extract
	 * Encryption is not enabled.
	 *
	 * @param svcProcessUser The authenticated service process user object
	 */
	private void removeOldSessionIds (final IAuthenticatedUser svcProcessUser)
	{
		// Both settings must be on. If either is off, nothing is changed and the method returns.
		if (!m_flowDraftService.isFlowDraftsEAREnabled() || !m_flowDraftService.isExtractEncryptionEnabled())
		{
			//Not EAR enabled, do not need to remove session ids
			LOGGER.info ("EAR not enabled, not removing old session ids.");
			return;
		}

		//Get the max session id retention
		final int maxSessionIdDays = m_app.getInt ("backgrounder.flow_drafts_max_session_id_retention");
		// A session-id retention of 7 days gives a cutoff of now minus 7 days. Drafts updated
		// before it lose their session ids but are not deleted.
		final Date earliestSessionIdUpdateDate = DateUtils.addDays (new Date(), -maxSessionIdDays);

		final int numUpdated = m_flowDraftService.removeOldSessionIds (svcProcessUser, earliestSessionIdUpdateDate);
		LOGGER.info ("Removed session ids from {} flow drafts with earliest updatedAt of {}", numUpdated, earliestSessionIdUpdateDate);
	}

	@Override
	public boolean runIfSiteSuspended (final Object... args)
	{
		// Returning true lets this run on suspended sites too.
		return true;
	}

	@Override
	public void addTaskToBackgroundJobQueue (final ITask task)
	{
		// The assert is only checked when assertions are enabled. Otherwise any task type queues a
		// ReapFlowDrafts job.
		assert task.getType() == ITask.TaskType.ReapFlowDraftsTask;
		LOGGER.debug ("Adding ReapFlowDrafts task to background worker queue.");
		// Only the job type is queued; nothing from the task is passed on.
		m_backgroundJobService.queueJob (BackgroundJobType.ReapFlowDrafts);
	}

	@Override
	public BackgroundJobType getImplementedJobType ()
	{
		return BackgroundJobType.ReapFlowDrafts;
	}

	//Instance data
	private final IAppConfig m_app;
	private final IFlowDraftService m_flowDraftService;
	private final IAuthorizationService m_authorizationService;

	private static final Logger LOGGER = LoggerFactory.getLogger (ReapFlowDraftsWorker.class);
}
