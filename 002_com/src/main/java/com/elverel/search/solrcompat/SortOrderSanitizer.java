package com.elverel.search.solrcompat;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.elverel.domain.SortOrderClause;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Stateless. Output is always an immutable list.
 */
public class SortOrderSanitizer {
    private static final String CONNECTION_TYPE_DISPLAY_FIELD = "connectionTypeDisplayName";
    private static final String RELEVANCY_FIELD = "relevancy";
    private static final String ID_FIELD = "id";
    private static final String HIT_COUNT_FIELD = "hitsTotal";

    /**
     * Modifies the given sort order clauses to be appropriate to send to Solr.
     * Solr does not expose certain fields that we want to support sorting on, so
     * we have to manipulate the incoming clauses to map to each document's
     * appropriate internal fields or a virtual field (i.e. relevancy). Clauses
     * without a field are dropped and an ascending id sort is appended.
     * <p>
     * This must be called prior to explicitly making a request to Solr for any
     * data connection request.
     * </p>
     *
     * @param originalOrderClauses The original order clauses
     * @return The sanitized ordering clauses
     */
    public static List<SortOrderClause> sanitize(@Nullable final List<SortOrderClause> originalOrderClauses) {
        return sanitize(originalOrderClauses, null);
    }

    /**
     * Modifies the given sort order clauses to be appropriate to send to Solr.
     * Solr does not expose certain fields that we want to support sorting on, so
     * we have to manipulate the incoming clauses to map to each document's
     * appropriate internal fields or a virtual field (i.e. relevancy). Clauses
     * without a field are dropped and an ascending id sort is appended.
     * <p>
     * This must be called prior to explicitly making a request to Solr for any
     * data connection request.
     * </p>
     *
     * @param originalOrderClauses The original order clauses
     * @param language The language to localize the ordering field for
     * @return The sanitized ordering clauses
     */
    public static List<SortOrderClause> sanitize(@Nullable final List<SortOrderClause> originalOrderClauses,
                                                 @Nullable final String language) {
        // A null list gets no id tie-breaker at all. An empty list gets just the ascending id
        // sort.
        if (originalOrderClauses == null) {
            return Collections.emptyList();
        }

        ImmutableList.Builder<SortOrderClause> listBuilder = new ImmutableList.Builder<>();
        for (SortOrderClause currentClause : originalOrderClauses) {
            // Clauses without a field are dropped, not rejected.
            if (currentClause.fieldShortName == null) {
                continue;
            }
            // With no language, the display name field falls through to the plain copy below.
            if (CONNECTION_TYPE_DISPLAY_FIELD.equals(currentClause.fieldShortName) &&
                !Strings.isNullOrEmpty(language)) {
                // E.g. "en_US" gives "connectionTypeDisplayNameENUS".
                String localizedField = createLocalizedFieldName(currentClause.fieldShortName, language);
                listBuilder.add(new SortOrderClause(localizedField, currentClause.ascending));
            }
            else if (RELEVANCY_FIELD.equals(currentClause.fieldShortName)) {
                // The requested direction is ignored. Relevancy always sorts by hits, descending.
                addRelevancySort(listBuilder);
            }
            else {
                // Copied into a new clause, so the caller's clause objects are not part of the
                // result.
                listBuilder.add(new SortOrderClause(currentClause.fieldShortName,
                                                    currentClause.ascending));
            }
        }
        // Add an ID sort as a final tie-breaker so paging is less likely to repeat results.
        listBuilder.add(new SortOrderClause(ID_FIELD, true));
        return listBuilder.build();
    }

    /**
     * Appends one clause per relevancy request, so repeated requests add repeated clauses.
     */
    private static void addRelevancySort(ImmutableList.Builder<SortOrderClause> orders) {
        // Relevancy is mapped to a descending sort on the hit count field.
        orders.add(new SortOrderClause(HIT_COUNT_FIELD, false));
    }

    /**
     * Underscores are removed and the result is upper-cased before it is appended.
     */
    private static String createLocalizedFieldName(final String fieldName, final String language) {
        return fieldName + language.replace("_", "").toUpperCase();
    }
}
