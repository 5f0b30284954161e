/*
 * Holds static helpers that adapt acceleration-status filter clauses.
 * translateAccelerationStatusFilterClause rewrites a dataAccelerationStatus clause in place into
 * canBeAccelerated / isAccelerated clauses. addFilterClausesToQuery appends status.state
 * conditions for accelerationStatus clauses onto a caller's query builder. The static map links
 * the grouped admin statuses to lists of materialized-view state integers. Both entry points
 * change their arguments instead of returning copies.
 */
package com.elverel.domain.materializedviews.util;

import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterClause.Operator;
import com.elverel.domain.FilterParams;
import com.elverel.domain.materializedviews.service.IMaterializedViewService.AdminAccelerationStatus;
import com.elverel.domain.materializedviews.service.IMaterializedViewService.MaterializedViewStateForResource;
import com.elverel.domain.solr.PublicField;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataAccelerationSortAndFilterHelper {
	private static final Logger S_LOGGER = LoggerFactory.getLogger (DataAccelerationSortAndFilterHelper.class);

	/**
	 * Filled once by the static block below. Pending and Error each map to two states. Unknown
	 * lists all six states and is used with NOT IN, so it matches only states outside those six.
	 * Active and Suspended have no entry and are compared against a single state instead.
	 */
	private static HashMap<AdminAccelerationStatus, List<Integer>> s_adminAccelerationStatusToMaterializedStateMap =
			new HashMap<>();

	static {
        s_adminAccelerationStatusToMaterializedStateMap.put(
				AdminAccelerationStatus.Pending,
				Arrays.asList(
						MaterializedViewStateForResource.JobSubmitted.getValue(),
						MaterializedViewStateForResource.Enabled.getValue()
				));
        s_adminAccelerationStatusToMaterializedStateMap.put(
				AdminAccelerationStatus.Error,
				Arrays.asList(
						MaterializedViewStateForResource.JobFailed.getValue(),
						MaterializedViewStateForResource.MaterializationNotUseful.getValue()
				));
        s_adminAccelerationStatusToMaterializedStateMap.put(
                AdminAccelerationStatus.Unknown,
                Arrays.asList(
                        MaterializedViewStateForResource.JobFailed.getValue(),
                        MaterializedViewStateForResource.MaterializationNotUseful.getValue(),
                        MaterializedViewStateForResource.JobSubmitted.getValue(),
                        MaterializedViewStateForResource.Enabled.getValue(),
                        MaterializedViewStateForResource.Materialized.getValue(),
                        MaterializedViewStateForResource.AdminDisallowed.getValue()
                ));
	}

	/**
	 * valueOf is case-sensitive, so the filter value must match a constant name exactly. For
	 * example, "canBeAccelerated" throws IllegalArgumentException.
	 */
	enum DataAccelerationStatus {
		CanBeAccelerated,
		Accelerated,
		CannotBeAccelerated;
	}

	/**
	 * isValidEnumIgnoreCase checks the constant name, while the later check compares against the
	 * value exactly. "accelerationStatus" passes both checks, but "ACCELERATIONSTATUS" passes only
	 * the first and adds nothing.
	 */
	enum ValidFilterArgument {
		AccelerationStatus ("accelerationStatus");

		private String m_value;
		ValidFilterArgument(String value) { m_value = value; }
		public String getValue() { return m_value; }
	}
	
	enum DataAccelerationField {
		DataAccelerationStatus ("dataAccelerationStatus");
		
		private String m_value;		
		DataAccelerationField(String value) { m_value = value; }
		public String getValue() { return m_value; }
	}

	/*
	 * Translate the dataAccelerationStatus filter into canBeAccelerated / isAccelerated filter clauses
	 */
	public static FilterParams translateAccelerationStatusFilterClause(FilterParams filterParams) {
		// A null params object or a null clause list is returned unchanged.
		if (filterParams == null || filterParams.clauses == null)
			return filterParams;

		String dataAccelerationStatus = null;
		Operator operator = null;
		
		String dataAccelerationStatusFilterField = DataAccelerationField.DataAccelerationStatus.getValue();
		
		Iterator<FilterClause> filterIterator = filterParams.clauses.iterator();
		// Removes every clause on the status field. If there are several, the value and operator
		// of the last one win.
		while (filterIterator.hasNext()) {
			FilterClause filter = filterIterator.next();
			
			if (StringUtils.equals(filter.fieldShortName, dataAccelerationStatusFilterField)) {
				dataAccelerationStatus = filter.value;
				operator = filter.operator;
				filterIterator.remove();
			}
		}
		
		// Nothing to do
		if (dataAccelerationStatus == null)
			return filterParams;
		
		// Any operator other than EQUALS is rejected, including a null operator.
		if (operator != Operator.EQUALS) {
			throw new IllegalArgumentException(String.format("invalid operator for field %s: %s, only EQUALS is supported",dataAccelerationStatusFilterField, operator));
		}
		
		// An unrecognised value throws from valueOf. For example, "CanBeAccelerated" appends
		// canBeAccelerated = "true" and isAccelerated = "false" to the end of the clause list.
		switch (DataAccelerationStatus.valueOf(dataAccelerationStatus)) {
			case CanBeAccelerated:
				filterParams.clauses.add(new FilterClause(PublicField.CAN_BE_ACCELERATED.getName(),
					Operator.EQUALS, "true", null));

				filterParams.clauses.add(new FilterClause(PublicField.IS_ACCELERATED.getName(),
					Operator.EQUALS, "false", null));
				break;
			case Accelerated:
				filterParams.clauses.add(new FilterClause(PublicField.IS_ACCELERATED.getName(),
					Operator.EQUALS, "true", null));
				break;
			case CannotBeAccelerated:
				filterParams.clauses.add(new FilterClause(PublicField.CAN_BE_ACCELERATED.getName(),
					Operator.EQUALS, "false", null));
				break;
		}
		
		return filterParams;
	}

	/**
	 * Clauses contribute only if all fields are set, the operator has an SQL form, and the field
	 * is accelerationStatus. Each fragment starts with " and ", so it joins onto conditions
	 * already in the builder.
	 */
	public static void addFilterClausesToQuery(StringBuilder queryString, FilterParams filterParams) {
		if (filterParams == null || filterParams.clauses == null) {
			return;
		}

		for (FilterClause filterClause : filterParams.clauses) {
			if (validateFilterClause(filterClause)) {
				String operator = findEquivalentOperator(filterClause.operator);
				if (operator != null) {
					if (EnumUtils.isValidEnumIgnoreCase(ValidFilterArgument.class, filterClause.fieldShortName)) {
						if (filterClause.fieldShortName.equals(ValidFilterArgument.AccelerationStatus.getValue())) {
							appendQueryForAccelerationStatusFilterClause(
									queryString, operator, filterClause);
						}
					}
				}
			}
		}
	}

	/**
	 * Every later step reads operator, fieldShortName and value without null checks, and this
	 * guard is what allows that.
	 */
	private static boolean validateFilterClause(FilterClause filterClause) {
		return (filterClause != null && filterClause.operator != null
				&& filterClause.fieldShortName != null &&
				filterClause.value != null);
	}

	private static void appendQueryForAccelerationStatusFilterClause(
			StringBuilder queryString,
			String operator,
			FilterClause filterClause)
	{
		try {
			String filterClauseAccelerationStatus = filterClause.value;
			// The clause operator is used only for Active and Suspended. For example, NOT_EQUALS
			// with Active gives " and status.state <> " followed by the Materialized value.
			// Pending, Error and Unknown always use IN / NOT IN, whatever the operator. Values
			// that match no status append nothing.
			if (filterClauseAccelerationStatus.equals(
					AdminAccelerationStatus.Active.getValue())) {
				queryString
						.append(" and ")
						.append("status.state ")
						.append(operator)
						.append(MaterializedViewStateForResource.Materialized.getValue());
			} else if (filterClauseAccelerationStatus.equals(
					AdminAccelerationStatus.Suspended.getValue())) {
				queryString
						.append(" and ")
						.append("status.state ")
						.append(operator)
						.append(MaterializedViewStateForResource.AdminDisallowed.getValue());
			} else if (filterClauseAccelerationStatus.equals(
					AdminAccelerationStatus.Pending.getValue())) {
				queryString
						.append(" and status.state IN ")
						.append("(")
						.append(concatMaterializedViewsStates(
								s_adminAccelerationStatusToMaterializedStateMap.get(
										AdminAccelerationStatus.Pending), "," ))
						.append(")");
			} else if (filterClauseAccelerationStatus.equals(
					AdminAccelerationStatus.Error.getValue())) {
				queryString
						.append(" and status.state IN ")
						.append("(")
						.append(concatMaterializedViewsStates(
								s_adminAccelerationStatusToMaterializedStateMap.get(
										AdminAccelerationStatus.Error), "," ))
						.append(")");
			} else if (filterClauseAccelerationStatus.equals(
                    AdminAccelerationStatus.Unknown.getValue())) {
                queryString
                        .append(" and status.state NOT IN ")
                        .append("(")
                        .append(concatMaterializedViewsStates(
                                s_adminAccelerationStatusToMaterializedStateMap.get(
                                        AdminAccelerationStatus.Unknown ), "," ))
                        .append(")");
            }
		} catch (Exception ex) {
			// Exceptions are logged and swallowed, so the caller's query is built without this
			// clause's condition.
			S_LOGGER.error("tableau-materialized-views: Invalid acceleration status data.", ex);
		}
	}

	/**
	 * Each symbol ends with a space so the state number can follow directly. Any operator not
	 * listed returns null, and the caller then skips the clause.
	 */
	private static String findEquivalentOperator(Operator operator) {
		if (operator.equals(Operator.EQUALS)) {
			return "= ";
		} else if (operator.equals(Operator.NOT_EQUALS)) {
			return "<> ";
		} else if (operator.equals(Operator.GREATER_THAN)) {
			return "> ";
		} else if (operator.equals(Operator.GREATER_THAN_OR_EQUALS)) {
			return ">= ";
		} else if (operator.equals(Operator.LESS_THAN)) {
			return "< ";
		} else if (operator.equals(Operator.LESS_THAN_OR_EQUALS)) {
			return "<= ";
		}
		return null;
	}

	/**
	 * Joins with the given delimiter and no spaces. For Pending, the two state integers become
	 * "first,second", which sits inside the surrounding parentheses.
	 */
	private static String concatMaterializedViewsStates(List<Integer> materializedViewsStateList, String delimiter) {
		return materializedViewsStateList.stream()
				.map(String::valueOf)
				.collect(Collectors.joining(delimiter));
	}
}
