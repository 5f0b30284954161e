/*
 * Reads and deletes FlowEvent rows through JPA. The listing methods share one query builder setup
 * that selects FlowEvent as "flowEvent", maps API field names through FlowEventFieldMapper and
 * applies sorting and paging. The non-hidden variant adds a left join on Flow and a "hidden"
 * IS_NULL filter, so that only events whose flow is not joined as hidden are returned.
 */
package com.elverel.domain.content.flows.jpa;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.common.jpa.FieldInfo;
import com.elverel.domain.common.jpa.FilterSortPageQueryBuilder;
import com.elverel.domain.common.jpa.IFieldMapper;
import com.elverel.domain.content.flows.dao.IFlowEventDao;
import com.elverel.domain.content.flows.entity.Flow;
import com.elverel.domain.content.flows.entity.FlowEvent;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Query;

import org.springframework.stereotype.Repository;

@Repository
public class FlowEventDaoJpa extends BaseDaoJpa<FlowEvent> implements IFlowEventDao {
	protected FlowEventDaoJpa() {
		super(FlowEvent.class);
	}


	/**
	 * Turns API field names into query paths and types; a name missing from MAP makes convert
	 * return null.
	 */
	private static class FlowEventFieldMapper implements IFieldMapper {
		private static final Map<String, FieldInfo> MAP;

		static {
			Map<String, FieldInfo> map = new HashMap<>();
			map.put("id", new FieldInfo("flowEvent.id", Integer.class));
			map.put("eventCreatedAt", new FieldInfo("flowEvent.eventCreatedAt", Date.class));
			// The path flow.hidden refers to the "flow" alias, which only
			// getFlowEventsForNonHiddenFlows joins.
			map.put("hidden", new FieldInfo("flow.hidden", Boolean.class));
			MAP = ImmutableMap.copyOf(map);
		}

		@Override
		public FieldInfo convert(String apiField) {
			return MAP.get(apiField);
		}
	}

	@Override
	public int deleteByCreationDate(Date earliestCreationDate) {
		if (earliestCreationDate == null) {
			return 0;
		}

		Query query = m_entityManager.createQuery("DELETE FROM FlowEvent fe WHERE fe.eventCreatedAt < :earliestCreationDate");
		query.setParameter("earliestCreationDate", earliestCreationDate);

		return query.executeUpdate();
	}

	@Override
	public List<FlowEvent> getFlowEvents(FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {
		// The builder already carries sorting and paging, and filtering is added last before the
		// typed query runs.
		return this.getFilterSortPageQueryBuilder(sortOrderClauses, pagingParams)
				.withFiltering(filterParams)
				.buildTypedQuery(FlowEvent.class, m_entityManager)
				.getResultList();
	}

	/**
	 * Builds a fresh builder on each call, so the left join and filters that one query adds never
	 * reach another.
	 */
	private FilterSortPageQueryBuilder getFilterSortPageQueryBuilder(List<SortOrderClause> sortOrderClauses, PagingParams pagingParams)
	{
		return new FilterSortPageQueryBuilder()
				.select("flowEvent")
				.fromEntity(FlowEvent.class.getName(), "flowEvent")
				.withFieldMapper(new FlowEventFieldMapper())
				.withSorting(sortOrderClauses)
				.withPaging(pagingParams);
	}

	@Override
	public List<FlowEvent> getFlowEventsForNonHiddenFlows(FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams)
	{
		// A null filterParams is replaced by an empty clause list so that the hidden clause can
		// still be added.
		if (filterParams == null)
		{
			filterParams = new FilterParams(Lists.newArrayList());
		}

		//only add the null-hidden filter if it doesn't already exist in the filter set
		if (!filterParams.clauses.stream().anyMatch(a -> a.fieldShortName.equalsIgnoreCase("hidden") && a.operator == FilterClause.Operator.IS_NULL))
		{
			// The IS_NULL clause has no values, so both value arguments are null.
			FilterClause hiddenClause = new FilterClause("hidden", FilterClause.Operator.IS_NULL, null, null);
			filterParams.clauses.add(hiddenClause);
		}

		// The join matches only flows with hidden = TRUE, so flow.hidden IS NULL keeps events
		// whose flow is not hidden or has no matching row; for example, an event of a flow with
		// hidden = FALSE gets no joined row and is kept.
		return  this.getFilterSortPageQueryBuilder(sortOrderClauses, pagingParams)
				.withLeftJoin(Flow.class.getName() + " flow ON flowEvent.flowId = flow.id AND flow.hidden = TRUE")
				.withFiltering(filterParams)
				.buildTypedQuery(FlowEvent.class, m_entityManager)
				.getResultList();
	}
}
