/*
 * Declares the data access contract for Subscription entities on top of IBaseDao: lookups by
 * schedule, user, site, target and luid, bulk deletes, counts, and queries that pair subscriptions
 * with job run details. The getSubscriptionsWithJobRunDetails variants for plain, flow and
 * workbook subscriptions return ISubscriptionWithJobRunDetails values rather than entities. Every
 * parameter named as a filter is a boxed Integer, so callers can pass null, while siteId and the
 * ids in plain lookups are primitive int.
 */
package com.elverel.domain.subscription.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.FilterParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.subscription.ISubscription;
import com.elverel.domain.subscription.ISubscriptionWithJobRunDetails;
import com.elverel.domain.subscription.entity.Subscription;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface ISubscriptionDao extends IBaseDao<Subscription>
{
	public List<Subscription> findAllByScheduleId(int scheduleId);

	public Subscription findByLuid(int siteId, String luid);

	public List<Subscription> findAllByUserId(int userId);

	/**
	 * Returns a long count, whereas getSubscriptionCount and its flow and workbook variants return
	 * int.
	 */
	public long countAllCreatedByUserId(int userId);

	public List<Subscription> getAllCreatedByUserId(int userId, int siteId);

	public List<Subscription> findByUserIdAndTargetType(int userId, ISubscription.TargetType targetType, FilterParams params);

	public List<Subscription> findBySiteIdAndTargetType(int siteId, ISubscription.TargetType targetType);

	/**
	 * Result is keyed by Integer target id with a Long count per key.
	 */
	public Map<Integer, Long> countPerTargetIdBySiteIdAndTargetType(int siteId, ISubscription.TargetType targetType);

	public List<Subscription> findAllByUserScheduleSubject(int userId, int scheduleId, String subject);

	public List<Subscription> findAllByScheduleIdInSite(int scheduleId, int siteId);

	public List<Subscription> findAllByTarget(int targetId, ISubscription.TargetType targetType);

	public List<Integer> findExtractBasedBySiteIdTargetIdsAndTargetType(List<Integer> targetIds, ISubscription.TargetType targetType, int siteId);

	/**
	 * Overload whose scheduleId, userId and targetId are boxed, so null can be passed for each.
	 */
	public List<Subscription> findBySiteAndUser(int siteId, Integer scheduleId, Integer userId, Integer targetId);

	/**
	 * Shorter overload taking only the site and a boxed target id.
	 */
	public List<Subscription> findBySiteAndUser(int siteId, Integer targetId);

	public int deleteSubscriptionByIds(Collection<Integer> subscriptionIds);

	/**
	 * Get the list of subscriptions that are using the passed in collection of customized view ids.
	 */
	public List<Integer> getSubscriptionsIdsByCustomizedViews(Set<Integer> customizedViewIds);

	/**
	 * Unlike the flow and workbook variants, this one takes asfssIdFilter and no extra content id;
	 * all three accept a list of specific subscription ids.
	 */
	public List<ISubscriptionWithJobRunDetails> getSubscriptionsWithJobRunDetails(int siteId,
																				  Integer empIdFilter,
																				  List<SortOrderClause> sortOrderClauseList,
																				  Integer asfssIdFilter,
																				  Integer scheIdFilter,
																				  Integer empIdFilterForSystemSubs,
																				  List<Integer> specificSubscriptionIds);

	/**
	 * Flow variant: adds boxed flowId and taskId to the filters.
	 */
	public List<ISubscriptionWithJobRunDetails> getSubscriptionsWithJobRunDetailsForFlow(int siteId,
																						 Integer empIdFilter,
																						 List<SortOrderClause> sortOrderClauseList,
																						 Integer flowId,
																						 Integer scheIdFilter,
																						 Integer empIdFilterForSystemSubs,
																						 Integer taskId,
																						 List<Integer> specificSubscriptionIds);

	/**
	 * Workbook variant: adds boxed workbookId and viewId to the filters.
	 */
	public List<ISubscriptionWithJobRunDetails> getSubscriptionsWithJobRunDetailsForWorkbook(int siteId,
																							 Integer empIdFilter,
																							 List<SortOrderClause> sortOrderClauseList,
																							 Integer workbookId,
																							 Integer scheIdFilter,
																							 Integer empIdFilterForSystemSubs,
																							 Integer viewId,
																							 List<Integer> specificSubscriptionIds);

	public int getSubscriptionCount(Integer empIdFilter, Integer scheIdFilter, Integer mgroupIdFilterForSystemSubs);

	public int getSubscriptionCountForFlow(Integer empIdFilter, Integer scheIdFilter, Integer mgroupIdFilterForSystemSubs, Integer flowRunSpecIdFilterForSystemSubs);

	public int getSubscriptionCountForWorkbook(Integer empIdFilter, Integer scheIdFilter, Integer mgroupIdFilterForSystemSubs, Integer viewIdFilterForSystemSubs);

	/**
	 * Scoped by site and, unlike getById, declares no NotFoundException.
	 */
	public Subscription findById(int siteId, int subscriptionId);

	public List<Subscription> findByIds(int siteId, List<Integer> subscriptionIds);

	public void deleteBySchedule(int scheduleId);

	/**
	 * Declares the checked NotFoundException, which callers must handle or rethrow.
	 */
	public Subscription getById(int subscriptionId) throws NotFoundException;

	public List<Subscription> getByIds(Collection<Integer> subscriptionIds) throws NotFoundException;

	/**
	 * Takes subscription ids and returns Integer ids, declaring NotFoundException like getById and
	 * getByIds.
	 */
	public List<Integer> getMessageIds(Collection<Integer> subscriptionIds) throws NotFoundException;
}
