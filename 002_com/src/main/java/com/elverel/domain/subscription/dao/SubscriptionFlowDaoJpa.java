/*
 * Spring repository for SubscriptionFlow entities, combining JPQL lookups through
 * BaseSiteSpecificDaoJpa helpers with native SQL over the subscriptions_flows, subscriptions,
 * subscription_messages and tasks tables. Every query filters by site id.
 * getDistinctEmailContentsByFlowRunSpecIdScheduleId groups subscriptions by their email settings,
 * and getUserIdsByFlowRunSpecIdScheduleIdEmailContent takes one such SubscriptionFlowEmailContent
 * back to find the users who share it. Private helpers read native result rows by column position,
 * so the SELECT column order and the helper reads must stay aligned.
 */
package com.elverel.domain.subscription.dao;

import com.google.common.collect.ImmutableMap;
import com.elverel.core.basedao.BaseSiteSpecificDaoJpa;
import com.elverel.domain.common.jpa.FieldInfo;
import com.elverel.domain.common.jpa.IFieldMapper;
import com.elverel.domain.content.flows.subscriptions.ISubscriptionFlow;
import com.elverel.domain.content.flows.subscriptions.SubscriptionFlowEmailContent;
import com.elverel.domain.subscription.entity.SubscriptionFlow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Query;

import org.springframework.stereotype.Repository;

@Repository
public class SubscriptionFlowDaoJpa extends BaseSiteSpecificDaoJpa<SubscriptionFlow> implements ISubscriptionFlowDao
{
	/**
	 * Translates an API field name to a column expression and type; only "id" and "siteId" are
	 * known, and any other name yields null from the map lookup.
	 */
	private static class SubscriptionFlowFieldMapper implements IFieldMapper
	{
		private static final Map<String, FieldInfo> MAP;

		/**
		 * Builds the map once at class initialisation and stores an ImmutableMap copy, so it
		 * cannot change afterwards.
		 */
		static
		{
			Map<String, FieldInfo> map = new HashMap<String, FieldInfo>();
			map.put("id", new FieldInfo("subscription_flow.id", Integer.class));
			map.put("siteId", new FieldInfo("subscription_flow.siteId", Integer.class));
			MAP = ImmutableMap.copyOf(map);
		}

		@Override
		public FieldInfo convert(String apiField)
		{
			return MAP.get(apiField);
		}
	}

	protected SubscriptionFlowDaoJpa()
	{
		super(SubscriptionFlow.class);
	}

	@Override
	public List<SubscriptionFlow> findAllByFlowRunSpecAndSchedule(int flowRunSpecId, int siteId, int scheduleId)
	{
		// Arguments go in as flowRunSpecId, scheduleId, siteId to match ?1, ?2 and ?3, an order
		// that differs from the method's own parameter order.
		return queryForMultipleResults("SELECT sf FROM SubscriptionFlow sf WHERE sf.flowRunSpecId = ?1 And sf.subscription.schedule.id = ?2 And sf.siteId = ?3 ",
				flowRunSpecId, scheduleId, siteId);
	}

	@Override
	public List<SubscriptionFlow> findBySubscriptionIds(List<Integer> subscriptionIds, int siteId)
	{
		// Returns an immutable empty list instead of querying, since an IN clause with no values
		// is not valid SQL.
		if (subscriptionIds == null || subscriptionIds.isEmpty())
		{
			return Collections.<SubscriptionFlow>emptyList();
		}

		final String jpql = "SELECT sf FROM SubscriptionFlow sf WHERE sf.subscription.id IN (?1) And sf.siteId = ?2 ";

		return queryForMultipleResults(jpql, subscriptionIds, siteId);
	}

	@Override
	public int deleteByIds(List<Integer> ids, int siteId)
	{

		// With no ids there is nothing to delete, so 0 is returned without touching the database.
		if (ids == null || ids.isEmpty())
		{
			return 0;
		}

		// Flushes pending changes so the bulk delete, which bypasses the persistence context, sees
		// them; the returned int is the number of rows deleted.
		m_entityManager.flush();
		return m_entityManager.createQuery("DELETE FROM SubscriptionFlow sf WHERE sf.id IN (:ids)And sf.siteId = :siteId ")
							  .setParameter("ids", ids)
							  .setParameter("siteId", siteId)
							  .executeUpdate();
	}

	@Override
	public SubscriptionFlow findOneByFlowRunSpecIdAndScheduleId(int flowRunSpecId, int siteId, int scheduleId)
	{
		// Same filter and argument-to-placeholder order as findAllByFlowRunSpecAndSchedule, but
		// yields a single entity through queryForTop1Result.
		return queryForTop1Result("SELECT sf FROM SubscriptionFlow sf WHERE sf.flowRunSpecId = ?1 AND sf.subscription.schedule.id = ?2 AND sf.siteId = ?3",
				flowRunSpecId, scheduleId, siteId);
	}

	@Override
	public int getCountByFlowRunSpecIdAndScheduleId(int flowRunSpecId, int siteId, int scheduleId)
	{
		String jpql = "SELECT count(*) FROM SubscriptionFlow sf WHERE sf.flowRunSpecId = ?1 AND sf.subscription.schedule.id = ?2 AND sf.siteId = ?3";
		// intValue() narrows the count returned by queryForCount to int.
		return queryForCount(jpql, flowRunSpecId, scheduleId, siteId).intValue();
	}

	@Override
	public List<SubscriptionFlowEmailContent> getDistinctEmailContentsByFlowRunSpecIdScheduleId(int flowRunSpecId, int siteId, int scheduleId)
	{
		// Grouping by all eight selected columns yields one row per distinct combination of email
		// settings; the LEFT JOIN keeps subscriptions with no message row, giving them a null
		// message_text.
		Query query = m_entityManager.createNativeQuery("SELECT subject, message_text, output_id, include_output_data, include_link_to_output_data, show_rows_in_email_body, attach_output_data, attached_output_data_format " +
								"FROM subscriptions_flows sf " +
								"JOIN subscriptions s ON sf.subscription_id = s.id " +
								"LEFT JOIN subscription_messages sm ON s.subscription_message_id = sm.id " +
								"WHERE sf.flow_run_spec_id = :flowRunSpecId AND sf.site_id = :siteId AND s.schedule_id = :scheduleId " +
								"GROUP BY s.subject, sm.message_text, sf.output_id, sf.include_output_data, " +
								"sf.include_link_to_output_data, sf.show_rows_in_email_body, sf.attach_output_data, sf.attached_output_data_format")
									.setParameter("flowRunSpecId", flowRunSpecId)
									.setParameter("siteId", siteId)
									.setParameter("scheduleId", scheduleId);

		return getDistinctEmailContents(query.getResultList());
	}

	/**
	 * Reads columns in SELECT order. The four Boolean columns are unboxed to boolean, so a null in
	 * any of them throws NullPointerException, while outputId stays an Integer and may be null.
	 * For example, a row (subject, null, 4, true, false, false, true, format) becomes content with
	 * a null message and output id 4.
	 */
	private List<SubscriptionFlowEmailContent> getDistinctEmailContents(List<Object[]> objects)
	{
        List<SubscriptionFlowEmailContent> emailList = new ArrayList<SubscriptionFlowEmailContent>();

        for (Object[] objs : objects)
		{
			int i = 0;
            String subject = (String) objs[i++];
			String message = (String) objs[i++];
			Integer outputId = (Integer) objs[i++];
			boolean includeOutputData = (Boolean) objs[i++];
			boolean includeLinkToOutputData = (Boolean) objs[i++];
			boolean showRowsInEmailBody = (Boolean) objs[i++];
			boolean attachOutputData = (Boolean) objs[i++];
			String attachedOutputDataFormat = (String) objs[i++];

			SubscriptionFlowEmailContent emailContent = new SubscriptionFlowEmailContent(subject, message, outputId, includeOutputData,
																				   includeLinkToOutputData, showRowsInEmailBody,
																				   attachOutputData, attachedOutputDataFormat);
			emailList.add(emailContent);
		}
		return emailList;
	}

	@Override
	public List<Integer> getUserIdsByFlowRunSpecIdScheduleIdEmailContent(int flowRunSpecId, int siteId, int scheduleId,
																		 SubscriptionFlowEmailContent emailContent)
	{
		StringBuilder stringBuilder = new StringBuilder();
		// Matches subscriptions whose settings equal one SubscriptionFlowEmailContent, such as one
		// returned by getDistinctEmailContentsByFlowRunSpecIdScheduleId. SQL equality never
		// matches NULL, so a null subject matches no rows.
		stringBuilder.append("SELECT s.user_id FROM subscriptions_flows sf " +
							 "JOIN subscriptions s ON s.id = sf.subscription_id " +
							 "LEFT JOIN subscription_messages sm ON sm.id = s.subscription_message_id " +
							 "WHERE sf.flow_run_spec_id = :flowRunSpecId AND s.schedule_id = :scheduleId AND sf.site_Id = :siteId " +
							 "AND s.subject = :subject AND sf.include_output_data = :includeOutputData AND sf.include_link_to_output_data = :includeLinkToOutputData " +
							 "AND sf.show_rows_in_email_body = :showRowsInEmailBody AND sf.attach_output_data = :attachOutputData " +
							 "AND sf.attached_output_data_format = :attachedOutputDataFormat ");

		// Message and output id can be null, so for them the condition switches to IS NULL instead
		// of comparing with a parameter.
		if (emailContent.getMessage() == null)
		{
			stringBuilder.append("AND sm.message_text is NULL ");
		}
		else
		{
			stringBuilder.append("AND sm.message_text = :message ");
		}

		if (emailContent.getOutputId() == null)
		{
			stringBuilder.append("AND sf.output_id is NULL ");
		}
		else
		{
			stringBuilder.append("AND sf.output_id = :outputId ");
		}

		Query query = m_entityManager.createNativeQuery(stringBuilder.toString());

		// Binds :message and :outputId only when their placeholders were appended, because JPA
		// rejects a parameter name the query does not contain.
		if (emailContent.getMessage() != null)
		{
			query.setParameter("message", emailContent.getMessage());
		}

		if (emailContent.getOutputId() != null)
		{
			query.setParameter("outputId", emailContent.getOutputId());
		}

		// getAttachedOutputDataFormat() must not return null, since toString() is called on it to
		// bind its text form.
		query.setParameter("flowRunSpecId", flowRunSpecId)
			 .setParameter("siteId", siteId)
			 .setParameter("scheduleId", scheduleId)
			 .setParameter("subject", emailContent.getSubject())
			 .setParameter("includeOutputData", emailContent.getIncludeOutputData())
			 .setParameter("includeLinkToOutputData", emailContent.getIncludeLinkToOutputData())
			 .setParameter("showRowsInEmailBody", emailContent.getShowRowsInEmailBody())
			 .setParameter("attachOutputData", emailContent.getAttachOutputData())
			 .setParameter("attachedOutputDataFormat", emailContent.getAttachedOutputDataFormat().toString());

		return getUserIds(query.getResultList());
	}

	/**
	 * A single-column native query returns each row as a plain value rather than an array, so each
	 * value is cast straight to Integer.
	 */
	private List<Integer> getUserIds(List<Object> objects)
	{
		List<Integer> userIds = new ArrayList<Integer>();
		for (Object obj : objects)
		{
			Integer userId = (Integer) obj;
			userIds.add(userId);
		}
		return userIds;
	}

	@Override
	public Map<Integer, List<ISubscriptionFlow.AttachedOutputFormat>> getDistinctAttachmentOutputFormatByFlowRunSpecIdTaskId(int flowRunSpecId, int siteId,
																											int taskId, List<Integer> outputStepIds)
	{
		// Returns a new, mutable empty map when there are no output step ids, so no query runs
		// with an empty IN list.
		if (outputStepIds == null || outputStepIds.isEmpty())
		{
			return new HashMap<Integer, List<ISubscriptionFlow.AttachedOutputFormat>>();
		}
		// The tasks join ties the flow run spec and its schedule to the given taskId. Only rows
		// with include_output_data TRUE count, and grouping leaves each (output_id, format) pair
		// once.
		Query query = m_entityManager.createNativeQuery("SELECT output_id, attached_output_data_format " +
														"FROM subscriptions_flows sf " +
														"INNER JOIN subscriptions s ON sf.subscription_id = s.id " +
														"INNER JOIN tasks t ON t.schedule_id = s.schedule_id AND t.obj_id = sf.flow_run_spec_id " +
														"WHERE t.id = :taskId AND sf.flow_run_spec_id = :flowRunSpecId AND sf.site_id = :siteId " +
														"AND sf.output_id IN (:outputStepIds) " +
														"AND sf.include_output_data = TRUE " +
														"GROUP BY output_id, attached_output_data_format")
												   .setParameter("flowRunSpecId", flowRunSpecId)
												   .setParameter("siteId", siteId)
												   .setParameter("taskId", taskId)
												   .setParameter("outputStepIds", outputStepIds);

		return getAttachmentOutputs(query.getResultList());
	}

	/**
	 * Groups the pairs by output id into lists of AttachedOutputFormat; valueOf throws
	 * IllegalArgumentException when the stored text names no constant. For example, rows (3, X),
	 * (3, Y), (7, X) give {3: [X, Y], 7: [X]}.
	 */
	private Map<Integer, List<ISubscriptionFlow.AttachedOutputFormat>> getAttachmentOutputs(List<Object[]> objects)
	{
		HashMap<Integer, List<ISubscriptionFlow.AttachedOutputFormat>> attachedOutputFormats = new HashMap<Integer, List<ISubscriptionFlow.AttachedOutputFormat>>();

		for (Object[] obj : objects)
		{
			int i = 0;
			Integer outputId = (Integer) obj[i++];
			String outputType = (String) obj[i++];

			if (!attachedOutputFormats.containsKey(outputId))
			{
				attachedOutputFormats.put(outputId, new ArrayList<ISubscriptionFlow.AttachedOutputFormat>());
			}

			attachedOutputFormats.get(outputId).add(ISubscriptionFlow.AttachedOutputFormat.valueOf(outputType));
		}

		return attachedOutputFormats;
	}
}
