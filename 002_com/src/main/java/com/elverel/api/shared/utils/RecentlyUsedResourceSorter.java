/*
 * Sorts recently used resources in place by up to three caller-chosen fields, each ascending or
 * descending and named by a short name. sort checks the clause count, then hands a
 * RecentlyUsedResourceComparator to Collections.sort. The comparator walks the clauses in order
 * and returns the first non-zero field comparison. When every clause ties, it falls back to the
 * resource id, so tied resources still get a fixed order.
 */
package com.elverel.api.shared.utils;

import com.google.common.collect.Maps;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Helper class for sorting instances of IComparableRecentlyUsedResource
 */
public class RecentlyUsedResourceSorter {
    
    /**
     * Passing more clauses than this makes sort throw InvalidParameterException before any
     * comparison runs.
     */
    private static final int MAX_NUMBER_OF_ORDER_CLAUSES = 3;

    /**
     * Encapsulates the list of fields which can be used to sort recently used resources, looked up by their short names.
     */
    private static enum Field {
        NAME("name"),
        TYPE("type"),
        PROJECT_NAME("projectName"),
        OWNER_NAME("ownerName"),
        LAST_ACCESSED_AT("lastAccessedAt"),
        MODIFIED_AT("modifiedAt"),
        HITCOUNT("hitCount"),
        WORKBOOK_NAME("workbookName"),
        CONTAINER_NAME("containerName");

        /**
         * Guava's uniqueIndex builds an immutable map keyed by short name, and it fails during
         * class initialization if two constants share a short name.
         */
        static final Map<String, Field> FIELD_BY_SHORT_NAME = Maps.uniqueIndex(
                 Arrays.asList(values()), field -> field.m_shortName);

        /**
         * Short names match exactly, case included; an unknown name throws
         * InvalidParameterException.
         */
        static Field forShortName(String shortName){
            Field field = FIELD_BY_SHORT_NAME.get(shortName);
            if (field == null) {
                throw new InvalidParameterException(CommonErrorCode.INVALID_SORT_CLAUSE_FIELD_NAME, "Unknown order field: " + shortName);
            }
            return field;
        }

        private final String m_shortName;
        Field(String shortName) {
            m_shortName = shortName;
        }
    }

    private static class RecentlyUsedResourceComparator implements Comparator<IComparableRecentlyUsedResource> {
        /**
         * Parses timestamps that carry milliseconds and a literal Z suffix; text in any other
         * shape makes parseDateTime throw IllegalArgumentException during sorting.
         */
        private static final DateTimeFormatter DATE_FORMAT_ISO8601 = DateTimeFormat.forPattern(
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

        /**
         * The clause list is held by reference, not copied, and its order sets the priority of
         * each field.
         */
        private List<SortOrderClause> m_sortOrderClauses;
    
        public RecentlyUsedResourceComparator(List<SortOrderClause> sortOrderClauses) {
            m_sortOrderClauses = sortOrderClauses;
        }

        @Override
        public int compare(IComparableRecentlyUsedResource resource1, IComparableRecentlyUsedResource resource2) {
            // Example with clauses name ascending then hitCount descending. Names "report" and
            // "Report" compare equal when case is ignored. Hit counts 5 and 9 then give
            // Long.compare -1, which is negated to 1, so the resource with 9 hits comes first.
            for (SortOrderClause sortOrderClause : m_sortOrderClauses) {
                int result = compare(sortOrderClause, resource1, resource2);
                if (result != 0) {
                    return result;
                }
            }
            // When all attributes are equivalent, compare based on ID
            int id1 = resource1.getId();
            int id2 = resource2.getId();
            return id1 - id2;
        }

        private int compare(SortOrderClause sortOrderClause, IComparableRecentlyUsedResource resource1, IComparableRecentlyUsedResource resource2) {
            int result = 0;

            // Field names are resolved on every comparison, so an unknown name only throws once
            // two resources are actually compared.
            switch (Field.forShortName(sortOrderClause.fieldShortName)) {
            case NAME:
            {
                String value1 = resource1.getName();
                String value2 = resource2.getName();
                result = String.CASE_INSENSITIVE_ORDER.compare(value1, value2);
                break;
            }
            case OWNER_NAME:
            {
                String value1 = resource1.getOwnerName();
                String value2 = resource2.getOwnerName();
                result = String.CASE_INSENSITIVE_ORDER.compare(value1, value2);
                break;
            }
            case PROJECT_NAME:
            {
                String value1 = resource1.getProjectName();
                String value2 = resource2.getProjectName();
                result = String.CASE_INSENSITIVE_ORDER.compare(value1, value2);
                break;
            }
            case CONTAINER_NAME:
            {
                String value1 = resource1.getContainerName();
                String value2 = resource2.getContainerName();
                // Container names may be null, and a null sorts before any name in ascending
                // order, the opposite of the workbook name rule below.
                if (value1 == null && value2 == null) {
                    result = 0;
                } else if (value1 == null) {
                    result = -1;
                } else if (value2 == null) {
                    result = 1;
                } else {
                    result = String.CASE_INSENSITIVE_ORDER.compare(value1, value2);
                }
                break;
            }
            case TYPE:
            {
                String value1 = resource1.getType();
                String value2 = resource2.getType();
                result = String.CASE_INSENSITIVE_ORDER.compare(value1, value2);
                break;
            }
            case LAST_ACCESSED_AT:
            {
                DateTime date1 = DATE_FORMAT_ISO8601.parseDateTime(resource1.getLastUsed());
                DateTime date2 = DATE_FORMAT_ISO8601.parseDateTime(resource2.getLastUsed());
                // Equal instants leave result at 0, so the next clause decides the order.
                if (date1.isBefore(date2)) {
                    result = -1;
                } else if (date2.isBefore(date1)) {
                    result = 1;
                }
                break;
            }
            case MODIFIED_AT:
            {
                DateTime date1 = DATE_FORMAT_ISO8601.parseDateTime(resource1.getModifiedAt());
                DateTime date2 = DATE_FORMAT_ISO8601.parseDateTime(resource2.getModifiedAt());
                if (date1.isBefore(date2)) {
                    result = -1;
                } else if (date2.isBefore(date1)) {
                    result = 1;
                }
                break;
            }
            case HITCOUNT:
                // Hit counts are unboxed to long before they are compared.
                long hitCount1 = resource1.getHitCount();
                long hitCount2 = resource2.getHitCount();
                result = Long.compare(hitCount1, hitCount2);
                break;
            case WORKBOOK_NAME:
            {
                String value1 = resource1.getWorkbookName();
                String value2 = resource2.getWorkbookName();
                if (value1 == null && value2 == null) {
                    result = 0;
                } else if (value1 == null) {
                    // Resources without a workbook name sort after those with one
                    result = 1;
                } else if (value2 == null) {
                    result = -1;
                } else {
                    result = String.CASE_INSENSITIVE_ORDER.compare(value1, value2);
                }
                break;
            }
            default:
                throw new InvalidParameterException(CommonErrorCode.INVALID_SORT_CLAUSE_FIELD_NAME, "Unknown order field: " + sortOrderClause.fieldShortName);
            }
            // Descending order comes from negating the field result, which also flips where null
            // container or workbook names fall.
            return sortOrderClause.ascending ? result : -result;
        }
    }

    public static void sort(List<IComparableRecentlyUsedResource> resources, List<SortOrderClause> sortOrderClauses) {
        if (sortOrderClauses.size() > MAX_NUMBER_OF_ORDER_CLAUSES) {
            throw new InvalidParameterException(CommonErrorCode.INVALID_NUMBER_ORDER_CLAUSES, "There can be at most " + MAX_NUMBER_OF_ORDER_CLAUSES + " order clauses");
        }

        RecentlyUsedResourceComparator comparator = new RecentlyUsedResourceComparator(sortOrderClauses);
        // Collections.sort is stable and reorders the caller's list in place; nothing is returned.
        Collections.sort(resources, comparator);
    }
}
