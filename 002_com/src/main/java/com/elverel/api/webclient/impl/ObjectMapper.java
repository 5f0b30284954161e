package com.elverel.api.webclient.impl;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.elverel.api.shared.utils.UtilMethods;
import com.elverel.api.webclient.SortOrderClause;
import com.elverel.api.webclient.viewmodels.FlowParameterParamsViewModel;
import com.elverel.api.webclient.viewmodels.FlowRunSpecOutputStepViewModel;
import com.elverel.api.webclient.viewmodels.RunFlowParamsViewModel;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterClause.Operator;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.PagingParamsWithToken;
import com.elverel.domain.content.flows.FlowParameterParams;
import com.elverel.domain.content.flows.FlowRunSpecOutputStepParams;
import com.elverel.domain.content.flows.RunFlowParams;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/*
 * Maps webclient request objects (sorting, paging, filtering, flow runs) to their domain counterparts.
 */
@SuppressWarnings("checkstyle:HideUtilityClassConstructor")
public class ObjectMapper {

    /**
     * Filled once by the static initializer and only read afterwards. Lookups are case-sensitive,
     * unlike the clause finders below, which compare operators with equalsIgnoreCase.
     */
    private static final Map<String, FilterClause.Operator> OPERATOR_MAP = new HashMap<>();
    static {
        OPERATOR_MAP.put(Operator.MATCHES.getShortName(), Operator.MATCHES);
        OPERATOR_MAP.put(Operator.IN.getShortName(), Operator.IN);
        OPERATOR_MAP.put(Operator.HAS.getShortName(),Operator.HAS);
        OPERATOR_MAP.put(Operator.EQUALS.getShortName(), Operator.EQUALS);
        OPERATOR_MAP.put(Operator.LESS_THAN.getShortName(), Operator.LESS_THAN);
        OPERATOR_MAP.put(Operator.LESS_THAN_OR_EQUALS.getShortName(), Operator.LESS_THAN_OR_EQUALS);
        OPERATOR_MAP.put(Operator.GREATER_THAN.getShortName(), Operator.GREATER_THAN);
        OPERATOR_MAP.put(Operator.GREATER_THAN_OR_EQUALS.getShortName(),
                Operator.GREATER_THAN_OR_EQUALS);
        // NOT_IN is registered under the literal "notIn" instead of its short name, so only that
        // spelling maps to it.
        OPERATOR_MAP.put("notIn", Operator.NOT_IN);
        OPERATOR_MAP.put(Operator.IS_NULL.getShortName(), Operator.IS_NULL);
    }

    /**
     * Maps from webclient sort order clauses to voyager sort order clauses.
     * @param sortOrderClauses the webclient clauses, may be null
     * @return the domain clauses, never null; a missing ascending flag means ascending
     */
    public static List<com.elverel.domain.SortOrderClause> mapSortOrderClauses(
        final List<SortOrderClause> sortOrderClauses) {
        // Never null. A null input list yields an empty list, not null.
        final List<com.elverel.domain.SortOrderClause> domainSortOrderClauses =
            new ArrayList<>();
        if (sortOrderClauses != null) {
            for (SortOrderClause sortOrderClause : sortOrderClauses) {
                final com.elverel.domain.SortOrderClause domainSortOrderClause =
                    new com.elverel.domain.SortOrderClause(sortOrderClause.field,
                        sortOrderClause.ascending != null ? sortOrderClause.ascending : true);
                domainSortOrderClauses.add(domainSortOrderClause);
            }
        }
        return domainSortOrderClauses;
    }

    /** Maps a webclient PagingParams object to a voyager-defined PagingParams object */
    public static PagingParams mapPagingParams(
        final com.elverel.api.webclient.PagingParams pagingParams) {

        // Null or negative inputs fall back to these defaults; zero is kept. For example,
        // startIndex -5 with maxItems 0 maps to (0, 0), and null params map to (0, 100).
        int startIndex = 0;
        int maxItems = 100;

        if (pagingParams != null) {
            if (pagingParams.startIndex != null && pagingParams.startIndex >= 0) {
                startIndex = pagingParams.startIndex;
            }
            if (pagingParams.maxItems != null && pagingParams.maxItems >= 0) {
                maxItems = pagingParams.maxItems;
            }
        }

        return new PagingParams(startIndex, maxItems);
    }

    /**
     * Maps webclient token paging to the domain form. A null token or a null or negative size
     * falls back to the defaults, and a size of zero is kept.
     */
    public static PagingParamsWithToken mapPagingParamsWithToken(
        final com.elverel.api.webclient.PagingParamsWithToken pagingParams) {
        // The default token is the decimal text of Integer.MAX_VALUE, "2147483647".
        String token = String.valueOf(Integer.MAX_VALUE);
        int pageSize = 100;

        if (pagingParams != null) {
            if (pagingParams.token != null) {
                token = pagingParams.token;
            }
            if (pagingParams.size != null && pagingParams.size >= 0) {
                pageSize = pagingParams.size;
            }
        }

        return new PagingParamsWithToken(pageSize, token);
    }

    /** Takes a webclient FilterParams object and returns a domain filter params object. */
    public static FilterParams mapFilterParams(
            final com.elverel.api.webclient.FilterParams filterParams) {
        return mapWebClientFilterParamsToDomain(filterParams, false);
    }

    /** Takes a webclient FilterParams object and returns a domain filter params object, uppercasing
     *  the filter field and values so they can be compared case insensitively.
     */
    public static FilterParams mapFilterParamsConvertingToUpper(
        final com.elverel.api.webclient.FilterParams filterParams) {
        return mapWebClientFilterParamsToDomain(filterParams, true);
    }

    private static FilterParams mapWebClientFilterParamsToDomain(
            final com.elverel.api.webclient.FilterParams filterParams,
            final boolean convertToUpper) {
        boolean operatorAnd = true;

        final List<com.elverel.domain.FilterClause> filterClauses;
        if (filterParams == null) {
            filterClauses = new ArrayList<>();
        } else {
            // Only the exact lowercase "or" gives OR. Null, "OR", "and" or any other text gives
            // AND.
            operatorAnd = !"or".equals(filterParams.operator);
            // Field and values are uppercased together or not at all.
            filterClauses = mapFilterClauses(filterParams.clauses, convertToUpper, convertToUpper);
        }

        return new FilterParams(operatorAnd, filterClauses);
    }

    /** Maps a list of webclient FilterClause objects to a list of voyager-defined FilterClause objects
     * @param convertFieldToUpper whether the filter field is converted to uppercase
     * @param convertValuesToUpper whether the filter value and values are converted to uppercase
     * */
    static List<com.elverel.domain.FilterClause> mapFilterClauses(
        final List<com.elverel.api.webclient.FilterClause> filterClauses,
        final boolean convertFieldToUpper, final boolean convertValuesToUpper) {

        final List<com.elverel.domain.FilterClause> domainFilterClauses = new ArrayList<>();
        // A null clause list maps to an empty list, never null.
        if (null == filterClauses) {
            return domainFilterClauses;
        }

        // Keeps nulls as null. toUpperCase() follows the JVM default locale.
        Function<String, String> upperFunc = s -> s == null ? null : s.toUpperCase();
        for (com.elverel.api.webclient.FilterClause filterClause : filterClauses) {
            // A null or unregistered operator is rejected here, before any clause is built, so one
            // bad clause fails the whole list.
            if (!OPERATOR_MAP.containsKey(filterClause.operator)) {
                throw new InvalidParameterException(CommonErrorCode.INVALID_FILTER_OPERATOR,
                        "Unknown filterClause.operator: " + filterClause.operator);
            }

            final String field = convertFieldToUpper
                ?
                upperFunc.apply(filterClause.field)
                :
                filterClause.field;
            final String value = convertValuesToUpper
                ?
                upperFunc.apply(filterClause.value)
                :
                filterClause.value;

            // Null values stay null. Without uppercasing, the list is copied, so later changes to
            // the request list do not reach the domain clause. With uppercasing, Guava's
            // Lists.transform returns a live view that re-applies upperFunc on each read and
            // follows the source list.
            final List<String> values = filterClause.values == null
                    ?
                    null
                    :
                    convertValuesToUpper
                        ?
                        Lists.transform(filterClause.values, upperFunc)
                        :
                        Lists.newArrayList(filterClause.values);

            final FilterClause domainFilterClause = new FilterClause(
                field,
                OPERATOR_MAP.get(filterClause.operator),
                value,
                values);

            domainFilterClauses.add(domainFilterClause);
        }

        return domainFilterClauses;
    }

    /** Maps a list of webclient FlowRunSpecOutputStepViewModel objects to a map of voyager server FlowRunSpecOutputStepParams keyed by output step id**/
    static Map<Integer, FlowRunSpecOutputStepParams> mapFlowRunSpecOutput(
        final List<FlowRunSpecOutputStepViewModel> flowRunSpecOutputStepParams) {
        // Unlike the filter mapping, a null list maps to null, not to an empty map.
        if(flowRunSpecOutputStepParams == null) {
            return null;
        }

        // Collectors.toMap throws IllegalStateException if two steps share an output step id.
        return flowRunSpecOutputStepParams.stream()
            .collect(Collectors.toMap(
                step -> step.flowOutputStepId,
                step -> new FlowRunSpecOutputStepParams(step.isIncremental)
            ));
    }

    /**
     * Maps a list of webclient RunFlowParamsViewModel objects to a map of voyager server RunFlowParams keyed by id
     **/
    static Map<Integer, RunFlowParams> mapRunFlowParams(List<RunFlowParamsViewModel> runFlowParamsViewModels) {
        // A null list maps to null. Collectors.toMap throws IllegalStateException on a repeated
        // id.
        if(runFlowParamsViewModels == null) {
            return null;
        }

        return runFlowParamsViewModels.stream()
            .collect(Collectors.toMap(
                runFlowParams -> runFlowParams.getId(),
                runFlowParams -> new RunFlowParams(
                    runFlowParams.getId(),
                    mapFlowParametersParams(runFlowParams.getFlowParameterParamsViewModel())
                )
            ));
    }

    /**
     * Maps a list of webclient FlowParameterParamsViewModel objects to a set of voyager server FlowParameterParams
     **/
    static Set<FlowParameterParams> mapFlowParametersParams(List<FlowParameterParamsViewModel> flowParameterParamsViewModels) {
        // A null list maps to null. Entries that FlowParameterParams treats as equal collapse into
        // one set member.
        if(flowParameterParamsViewModels == null) {
            return null;
        }

        return flowParameterParamsViewModels.stream()
            .map(parameter -> new FlowParameterParams(
                parameter.getId(),
                parameter.getOverrideValue()
            ))
            .collect(Collectors.toSet());
    }

    /**
     * Searches a FilterParams and returns Filter Clause that contains name of the tab of host page
     * for SSO Authentication*
     */
    public static com.elverel.api.webclient.FilterClause getAuthenticationFilterClause(
            final com.elverel.api.webclient.FilterParams filterParams) {
        if (filterParams == null || filterParams.clauses == null) {
            return null;
        }
        // The field and operator match ignoring case, and the first matching clause wins. The
        // value is not checked.
        for (com.elverel.api.webclient.FilterClause filterClause : filterParams.clauses) {
            if ("isTabId".equalsIgnoreCase(filterClause.field) &&
                    Operator.EQUALS.getShortName().equalsIgnoreCase(filterClause.operator)) {
                return filterClause;
            }
        }
        return null;
    }

    /** Searches a FilterParams and searches for filter clause "isRecent" and returns the first one found */
    public static com.elverel.api.webclient.FilterClause getRecentlyUsedFilterClause(
            final com.elverel.api.webclient.FilterParams filterParams) {
        if (filterParams == null || filterParams.clauses == null) {
            return null;
        }
        for (com.elverel.api.webclient.FilterClause filterClause : filterParams.clauses) {
            // Matches only when the value is "true" in any case. A clause with value "false" is
            // skipped, so the result is null rather than a false filter.
            if ("isRecent".equalsIgnoreCase(filterClause.field) &&
                    Operator.EQUALS.getShortName().equalsIgnoreCase(filterClause.operator) &&
                    "true".equalsIgnoreCase(filterClause.value)) {
                return filterClause;
            }
        }
        return null;
    }

    /** Searches a FilterParams and searches for filter clause "isFavorite" and returns it if found */
    public static com.elverel.api.webclient.FilterClause getIsFavoritedFilterClause(
            final com.elverel.api.webclient.FilterParams filterParams) {
        if (filterParams == null || filterParams.clauses == null) {
            return null;
        }
        for (com.elverel.api.webclient.FilterClause filterClause : filterParams.clauses) {
            if ("isFavorite".equalsIgnoreCase(filterClause.field) &&
                    Operator.EQUALS.getShortName().equalsIgnoreCase(filterClause.operator) &&
                    "true".equalsIgnoreCase(filterClause.value)) {
                return filterClause;
            }
        }
        return null;
    }

    /**
     * Searches a FilterParams and searches for filter clause of type matches and returns the first one found.
     * It further tries to ensure that the filter searching for has some value assigned to it.
     */
    public static com.elverel.api.webclient.FilterClause getMatchesFilterClause(
            final com.elverel.api.webclient.FilterParams filterParams) {
        if (filterParams == null || filterParams.clauses == null) {
            return null;
        }
        for (com.elverel.api.webclient.FilterClause filterClause : filterParams.clauses) {
            // Matches on operator alone, for any field. A null or empty value is skipped, and the
            // search moves on to the next clause.
            if (Operator.MATCHES.getShortName().equalsIgnoreCase(filterClause.operator) &&
                filterClause.value != null && !filterClause.value.isEmpty()) {
                return filterClause;
            }
        }
        return null;
    }

    /** Returns project id filter clause and first one if found on filter params */
    public static com.elverel.api.webclient.FilterClause getProjectIdFilter(
            final com.elverel.api.webclient.FilterParams filterParams) {
        if (filterParams == null || filterParams.clauses == null) {
            return null;
        }
        for (com.elverel.api.webclient.FilterClause filterClause : filterParams.clauses) {
            if (Operator.EQUALS.getShortName().equalsIgnoreCase(filterClause.operator) &&
                "projectId".equalsIgnoreCase(filterClause.field)) {
                return filterClause;
            }
        }
        return null;
    }

    /** Searches a FilterParams and searches for filter clause "contentType" in operator and returns it if found.
     * The value may be a single value "types":"workbook", in which case the values field will be null, or multiple values
     * in the values field "types": "workbook, view, customView". */
    static com.elverel.api.webclient.FilterClause getTypesFilterClause(
            final com.elverel.api.webclient.FilterParams filterParams) {
        if (filterParams == null || filterParams.clauses == null) {
            return null;
        }
        for (com.elverel.api.webclient.FilterClause filterClause : filterParams.clauses) {
            // Only an IN clause matches. The EQUALS clause written by replaceTypeFilterClause is
            // not found here.
            if ("contentType".equalsIgnoreCase(filterClause.field) &&
                    Operator.IN.getShortName().equalsIgnoreCase(filterClause.operator)) {
                return filterClause;
            }
        }
        return null;
    }

    /**
     * Removes the first filter parameter clause on the contentType field and, if a content type is given,
     * adds an equals clause for it. Returns the same FilterParams passed in.
     */
    static com.elverel.api.webclient.FilterParams replaceTypeFilterClause(
            final com.elverel.api.webclient.FilterParams filterParams,
                                                String contentTypeToUse) {

        com.elverel.api.webclient.FilterClause filterClauseToRemove = null;
        // Requires non-null filterParams and a mutable clause list. The caller's object is changed
        // in place.
        for (com.elverel.api.webclient.FilterClause filterClause : filterParams.clauses) {
            // The operator is ignored here, so an IN or EQUALS contentType clause is removed
            // alike. Only the first one is removed; any later contentType clauses stay.
            if ("contentType".equalsIgnoreCase(filterClause.field)) {
                filterClauseToRemove = filterClause;
                break;
            }
        }
        if (filterClauseToRemove != null) {
            // List.remove takes out the first element equal to this clause.
            filterParams.clauses.remove(filterClauseToRemove);
        }

        // With a null content type the method only removes the old clause.
        if (contentTypeToUse != null) {
            final com.elverel.api.webclient.FilterClause idFilterClause =
                    new com.elverel.api.webclient.FilterClause(
                    "contentType",
                    Operator.EQUALS.getShortName(), contentTypeToUse, null);

            filterParams.clauses.add(idFilterClause);
        }
        return filterParams;
    }

    /** Searches a FilterParams and searches for filter clause "workbookId" in operator and returns it if found.
     */
    public static Integer getFilterWorkbookId(final com.elverel.api.webclient.FilterParams filterParams) {
        if (filterParams == null || filterParams.clauses == null) {
            return null;
        }
        // Only the first matching clause counts. Later workbookId clauses are ignored, even if the
        // first value does not convert.
        for (com.elverel.api.webclient.FilterClause filterClause : filterParams.clauses) {
            if ("workbookId".equalsIgnoreCase(filterClause.field) &&
                Operator.EQUALS.getShortName().equalsIgnoreCase(filterClause.operator)) {
                return UtilMethods.fromString(filterClause.value);
            }
        }
        return null;
    }

    /** Searches a FilterParams and searches for filter clause "publishedconnectionId" in operator and returns it if found.
     */
    public static Integer getFilterPublishedConnectionId(
            final com.elverel.api.webclient.FilterParams filterParams) {
        if (filterParams == null || filterParams.clauses == null) {
            return null;
        }
        for (com.elverel.api.webclient.FilterClause filterClause : filterParams.clauses) {
            if ("publishedconnectionId".equalsIgnoreCase(filterClause.field) &&
                Operator.EQUALS.getShortName().equalsIgnoreCase(filterClause.operator)) {
                return UtilMethods.fromString(filterClause.value);
            }
        }
        return null;
    }

    /** Searches a FilterParams and searches for filter clause "datasourceId" in operator and returns its value if found.
     */
    static Integer getFilterDatasourceId(final com.elverel.api.webclient.FilterParams filterParams) {
        if (filterParams == null || filterParams.clauses == null) {
            return null;
        }
        for (com.elverel.api.webclient.FilterClause filterClause : filterParams.clauses) {
            if ("datasourceId".equalsIgnoreCase(filterClause.field) &&
                Operator.EQUALS.getShortName().equalsIgnoreCase(filterClause.operator)) {
                return UtilMethods.fromString(filterClause.value);
            }
        }
        return null;
    }

    /**
     * Searches a FilterParams and searches for filter clause "flowId" and returns it if found.
     */
    public static Integer getFilterFlowId(final com.elverel.api.webclient.FilterParams filterParams) {
        if (filterParams == null || filterParams.clauses == null) {
            return null;
        }
        for (com.elverel.api.webclient.FilterClause filterClause : filterParams.clauses) {
            if ("flowId".equalsIgnoreCase(filterClause.field) &&
                Operator.EQUALS.getShortName().equalsIgnoreCase(filterClause.operator)) {
                return UtilMethods.fromString(filterClause.value);
            }
        }
        return null;
    }

    /**
     * Searches a FilterParams and searches for filter clause "scheduleId" and returns it if found.
     */
    public static Integer getFilterScheduleId(final com.elverel.api.webclient.FilterParams filterParams) {
        if (filterParams == null || filterParams.clauses == null) {
            return null;
        }
        for (com.elverel.api.webclient.FilterClause filterClause : filterParams.clauses) {
            if ("scheduleId".equalsIgnoreCase(filterClause.field) &&
                Operator.EQUALS.getShortName().equalsIgnoreCase(filterClause.operator)) {
                return UtilMethods.fromString(filterClause.value);
            }
        }
        return null;
    }

    /** Searches a FilterParams and searches for filter clause "taskType" and returns it if found */
    public static com.elverel.api.webclient.FilterClause getTaskTypeFilterClause(
            final com.elverel.api.webclient.FilterParams filterParams) {
        if (filterParams == null || filterParams.clauses == null) {
            return null;
        }
        for (com.elverel.api.webclient.FilterClause filterClause : filterParams.clauses) {
            if ("taskType".equalsIgnoreCase(filterClause.field) &&
                Operator.EQUALS.getShortName().equalsIgnoreCase(filterClause.operator)) {
                return filterClause;
            }
        }
        return null;
    }

    /**
     * Replaces the FilterParams clause containing the provided filter clause with a new clause
     * that filters by an 'id' field where the value is one of the elements in the provided list of objectIds.
     */
    public static com.elverel.api.webclient.FilterParams rewriteFilterClauseWithIdsInClause (
            final List<Integer> objectIds, final com.elverel.api.webclient.FilterClause filterClause,
            com.elverel.api.webclient.FilterParams filterParams) {

        // Mutates the passed object. The clause list must be mutable, and the id clause is
        // appended at the end whether or not the removal matched anything.
        filterParams.clauses.remove(filterClause);

        final com.elverel.api.webclient.FilterClause idFilterClause = getFilterClauseForIds(objectIds);

        filterParams.clauses.add(idFilterClause);

        return filterParams;
    }

    private static com.elverel.api.webclient.FilterClause getFilterClauseForIds(final List<Integer> objectIds) {
        // Converts each id to its decimal text; for example, [3, 7] becomes ["3", "7"]. A null
        // element becomes "null", and a null list throws NullPointerException.
        final List<String> objectIdss = new ArrayList<>();
        for (Integer objectId : objectIds) {
            objectIdss.add(String.valueOf(objectId));
        }

        final com.elverel.api.webclient.FilterClause idFilterClause =
                new com.elverel.api.webclient.FilterClause(
                "id", Operator.IN.getShortName(), objectIdss);
        return idFilterClause;
    }

    /**
     * Add the provided ids to the FilterParams object so that only those objects ids are included in the result set.
     */
    static com.elverel.api.webclient.FilterParams addIdsToIncludeInFilterParams(final List<Integer> recentObjectIds,
                                                      com.elverel.api.webclient.FilterParams filterParams) {
        // A null filterParams is replaced by a new AND filter holding only the id clause. A
        // non-null one must have a mutable, non-null clause list.
        if (filterParams == null) {
            filterParams = new com.elverel.api.webclient.FilterParams();
            filterParams.clauses = new ArrayList<>();
            filterParams.operator = "and";
        }


        final com.elverel.api.webclient.FilterClause idFilterClause = getFilterClauseForIds(recentObjectIds);

        // The id clause narrows results only when the operator maps to AND. Under "or" it is one
        // more alternative.
        filterParams.clauses.add(idFilterClause);

        return filterParams;
    }

     /**
      * Reports whether any clause sorts by one of the content count fields. A null list gives
      * false.
      */
     static boolean isSortByContentsCounts(final List<SortOrderClause> sortOrderClauses) {

        if (sortOrderClauses == null) {
            return false;
        }

        for (SortOrderClause sortOrderClause : sortOrderClauses) {
            // A clause with a null field throws NullPointerException, since switch on a null
            // string does.
            switch(sortOrderClause.field) {
                case "workbookCount" :
                case "viewCount" :
                case "datasourceCount" :
                case "childProjectCount" :
                    return true;
            }
        }

        return false;
    }

    /**
     * makes a copy of the filter params so callers can change the clause list without
     * side-effects on the original.
     */
    static com.elverel.api.webclient.FilterParams makeCopy(
            final com.elverel.api.webclient.FilterParams filterParams) {
        // In these cases the same instance is returned, not a copy.
        if (filterParams == null || filterParams.clauses == null) {
            return filterParams;
        }

        final List<com.elverel.api.webclient.FilterClause> clauses = new ArrayList<>();
        for (com.elverel.api.webclient.FilterClause filterClause : filterParams.clauses) {
            // Each clause is a new object, but its values list is the same instance as in the
            // original. Replacing clauses in the copy is isolated; editing a values list is not.
            com.elverel.api.webclient.FilterClause copyFilterClause =
                    new com.elverel.api.webclient.FilterClause(
                    filterClause.field,
                    filterClause.operator,
                    filterClause.value,
                    filterClause.values);
            clauses.add(copyFilterClause);
        }

        // The operator text is carried over unchanged.
        return new com.elverel.api.webclient.FilterParams(filterParams.operator, clauses);
    }
}
