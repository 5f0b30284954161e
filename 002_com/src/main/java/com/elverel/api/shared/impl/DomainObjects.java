package com.elverel.api.shared.impl;

import com.google.common.collect.Lists;
import com.vallalor.core.config.IAppConfig;
import com.elverel.api.shared.utils.ConfigOptions;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Defines common constants and utilities shared between API objects associated to domain objects
 */
public class DomainObjects {
    // Field ID constants
    public static final String FIELD_ID = "id";
    /**
     * These names are the field keys used in filter and sort clauses.
     */
    public static final String NAME = "name";
    public static final String DISPLAY_NAME = "displayName";
    public static final String OWNER_NAME = "ownerName";
    public static final String CONNECTION_TYPE = "connectionType";
    public static final String CONNECTION_TYPE_DISPLAY_NAME = "connectionTypeDisplayName";
    public static final String TAGS = "tags";
    public static final String FLOW_ID = "flowId";
    public static final String TASK_TYPE = "taskType";

    /**
     * A new mutable list is returned on each call, so callers may add clauses without affecting
     * each other.
     */
    public static List<SortOrderClause> emptySortClause() {
        return new ArrayList<>();
    }

    /**
     * Limit the number of items returned to the max value specified in configuration.
     */
    public static PagingParams createPagingParamsWithMaxPageSize(IAppConfig appConfig) {
        int maxPageSize = ConfigOptions.getMaxPageSize(appConfig);

        // Starts at 0 with the configured maximum as the page size.
        return new PagingParams(0, maxPageSize);
    }

    /**
     * Generates a new FilterParams object combining the specified filter and filterParams,
     * both of which will default to an empty value if not specified.  This will never
     * return null.
     */
    public static FilterParams combineFilterParams(FilterParams filterParams, FilterClause filter) {
        // The clauses are copied into a new list, so the caller's filterParams is never modified.
        // Example: OR params with [a] plus filter b give OR over [a, b]. A null filterParams and a
        // null filter give AND over an empty list.
        List<FilterClause> existing = (filterParams != null && filterParams.clauses != null) ?
                filterParams.clauses :
                Lists.<FilterClause>newArrayList();
        // Keep the existing operator; default to AND when no filter params are specified.
        boolean operandAnd = filterParams == null || filterParams.operatorAnd;
        List<FilterClause> clauses = Lists.newArrayList(existing);

        // A null filter adds no clause.
        if (filter != null) {
            clauses.add(filter);
        }
        return new FilterParams(operandAnd, clauses);
    }

    /**
     * Generates {@link FilterParams} to filter objects that match the given text.
     *
     * A blank string does not generate a filter.
     */
    public static FilterParams createFilterParamsForMatchText(String textToMatch) {
        List<FilterClause> domainFilterClauses;
        // Whitespace-only text counts as blank and produces an empty clause list.
        if (!StringUtils.isBlank(textToMatch)) {
            FilterClause domainFilterClause = new FilterClause(textToMatch);
            domainFilterClauses = Lists.newArrayList(domainFilterClause);
        } else {
            domainFilterClauses = new ArrayList<FilterClause>();
        }
        return new FilterParams(true, domainFilterClauses);
    }

    /**
     * Both clauses are ANDed, so a datasource must be in the URL list and also published.
     */
    public static FilterParams createFilterParamsForPublishedDatasourcesWithRepositoryUrl(List<String> repositoryUrls) {
        List<FilterClause> domainFilterClauses = new ArrayList<>();
        domainFilterClauses.add(new FilterClause("repositoryUrl", FilterClause.Operator.IN, repositoryUrls));
        domainFilterClauses.add(new FilterClause("isPublished", FilterClause.Operator.EQUALS, "true"));
        return new FilterParams(true, domainFilterClauses);
    }

    /**
     * Adds a new filter clause to the provided filterParams to match any of the provided IDs.
     */
    public static void addIdsToFilterParam(List<String> ids, FilterParams filterParams) {
        // This and the other add methods change filterParams.clauses in place. The list must be
        // non-null and mutable, such as the one from combineFilterParams.
        FilterClause clause = new FilterClause(DomainObjects.FIELD_ID, FilterClause.Operator.IN, ids);
        filterParams.clauses.add(clause);
    }

    /**
     * Adds a new filter clause to the provided filterParams to match the provided tags.
     */
    public static void addTagsToFilterParam(FilterParams filterParams, List<String> tags) {
        FilterClause clause = new FilterClause(DomainObjects.TAGS, FilterClause.Operator.IN, tags);
        filterParams.clauses.add(clause);
    }

    /**
     * Adds a new filter clause to the provided filterParams to match the provided connection types.
     */
    public static void addConnectionTypesToFilterParam(FilterParams filterParams, List<String> connectionTypes) {
        String fieldName = DomainObjects.CONNECTION_TYPE;
        FilterClause clause = new FilterClause(fieldName, FilterClause.Operator.IN, connectionTypes);
        filterParams.clauses.add(clause);
    }

    public static void addTaskTypeToFilterParam(FilterParams filterParams, String taskType) {
        FilterClause clause = new FilterClause(DomainObjects.TASK_TYPE, FilterClause.Operator.EQUALS, taskType);
        filterParams.clauses.add(clause);
    }

    public static void addFlowIdToFilterParam(FilterParams filterParams, Integer flowId) {
        // flowId must be non-null. It is compared as a string, so 42 becomes "42".
        FilterClause clause = new FilterClause(DomainObjects.FLOW_ID, FilterClause.Operator.EQUALS, flowId.toString());
        filterParams.clauses.add(clause);
    }

    public static FilterClause generateOwnerNameMatchOrNotNullClause(String matchText) {
        FilterClause filterClause;

        // blank match text matches any non-null owner name
        if (StringUtils.isBlank(matchText)) {
            // Whitespace-only text also takes this branch.
            filterClause = new FilterClause(OWNER_NAME, FilterClause.Operator.NOT_NULL, null, null);
        } else {
            filterClause = new FilterClause(OWNER_NAME, FilterClause.Operator.MATCHES, matchText);
        }
        return filterClause;
    }

    /**
     * Factory method to generate a sort on names. This will sort by name and ID.
     */
    public static List<SortOrderClause> createSortOrderClausesForNames() {
        // ID is the second key so that rows with equal names still get a fixed order.
        SortOrderClause domainSortOrderClauseName = new SortOrderClause(NAME, true);
        SortOrderClause domainSortOrderClauseId = new SortOrderClause(FIELD_ID, true);
        return Lists.newArrayList(domainSortOrderClauseName, domainSortOrderClauseId);
    }

    /**
     * Factory method to generate a sort on user friendly names. This will sort by display name and ID.
     */
    public static List<SortOrderClause> createSortOrderClausesForDisplayNames() {

        SortOrderClause domainSortOrderClauseName = new SortOrderClause(DISPLAY_NAME, true);
        SortOrderClause domainSortOrderClauseId = new SortOrderClause(FIELD_ID, true);
        return Lists.newArrayList(domainSortOrderClauseName, domainSortOrderClauseId);
    }

    /**
     * Factory method to generate a sort on owner names. This will sort by ownerName.
     */
    public static List<SortOrderClause> createSortOrderClausesForOwnerNames() {
        // Sorts by owner name only. Rows sharing an owner name get no ID ordering.
        SortOrderClause domainSortOrderClauseName = new SortOrderClause(OWNER_NAME, true);
        return Lists.newArrayList(domainSortOrderClauseName);
    }


    /**
     * Factory method to generate a sort on connection type names. This will sort by connectionTypeDisplayName and ID.
     */
    public static List<SortOrderClause> createSortOrderClausesForConnectionTypeNames() {
        SortOrderClause domainSortOrderClauseName = new SortOrderClause(CONNECTION_TYPE_DISPLAY_NAME, true);
        SortOrderClause domainSortOrderClauseId = new SortOrderClause(FIELD_ID, true);
        return Lists.newArrayList(domainSortOrderClauseName, domainSortOrderClauseId);
    }
}
