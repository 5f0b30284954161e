package com.elverel.domain.subscription.dao;

import com.elverel.core.basedao.IBaseSiteSpecificDao;
import com.elverel.domain.content.flows.subscriptions.ISubscriptionFlow;
import com.elverel.domain.content.flows.subscriptions.SubscriptionFlowEmailContent;
import com.elverel.domain.subscription.entity.SubscriptionFlow;

import java.util.List;
import java.util.Map;

/**
 * Site-specific DAO: every query here takes a siteId alongside its other keys.
 */
public interface ISubscriptionFlowDao extends IBaseSiteSpecificDao<SubscriptionFlow>
{
	public List<SubscriptionFlow> findAllByFlowRunSpecAndSchedule(int flowRunSpecId, int siteId, int scheduleId);

	public List<SubscriptionFlow> findBySubscriptionIds(List<Integer> ids, int siteId);

	/**
	 * These are SubscriptionFlow ids, not subscription ids; findBySubscriptionIds matches on the
	 * subscription instead.
	 */
	public int deleteByIds(List<Integer> subscriptionFlowIds, int siteId);

	public SubscriptionFlow findOneByFlowRunSpecIdAndScheduleId(int flowRunSpecId, int siteId, int scheduleId);

	public int getCountByFlowRunSpecIdAndScheduleId(int flowRunSpecId, int siteId, int scheduleId);

	/**
	 * Returns one entry for each distinct combination of subject, message and output settings.
	 */
	public List<SubscriptionFlowEmailContent> getDistinctEmailContentsByFlowRunSpecIdScheduleId(int flowRunSpecId, int siteId, int scheduleId);

	/**
	 * Takes one of the entries returned above and finds the users whose subscriptions have exactly
	 * that content.
	 */
	public List<Integer> getUserIdsByFlowRunSpecIdScheduleIdEmailContent(int flowRunSpecId,
																		 int siteId,
																		 int scheduleId,
																		 SubscriptionFlowEmailContent emailContent);

	/**
	 * Gets all the AttachedOutputFormats for any flow runs are using the passed in taskId and are using a outputStepId from the outputStepIds list
	 * @param flowRunSpecId
	 * @param siteId
	 * @param taskId
	 * @param outputStepIds
	 * @return Map of <outputStepId, List<Format>> of attachedOutputFormats
	 */
	public Map<Integer, List<ISubscriptionFlow.AttachedOutputFormat>> getDistinctAttachmentOutputFormatByFlowRunSpecIdTaskId(int flowRunSpecId,
																										   int siteId, int taskId,
																										   List<Integer> outputStepIds);
}
