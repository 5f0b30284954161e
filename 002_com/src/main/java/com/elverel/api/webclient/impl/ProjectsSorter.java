/*
 * Sorts a list of project view models in place by up to three caller-given field clauses, using
 * the numeric project id as the last tie-breaker. The public sort method checks the clause count,
 * then hands Collections.sort a ProjectComparator. That comparator holds the clauses and an
 * optional map from user id to user view model, which is used only to resolve owner display names.
 * Each pairwise comparison walks the clauses in list order and stops at the first field that
 * differs; a descending clause negates that field's result.
 */
package com.elverel.api.webclient.impl;

import com.elverel.api.webclient.viewmodels.ProjectViewModel;
import com.elverel.api.webclient.viewmodels.UserViewModel;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

class ProjectsSorter
{

    private static final int MAX_NUMBER_OF_ORDER_CLAUSES = 3;

    private static class ProjectComparator implements Comparator<ProjectViewModel>
    {

        private static final String NAME = "name";

        private static final String OWNER_NAME = "ownerName";

        private static final String CREATED_AT = "createdAt";

        private static final String WORKBOOK_COUNT = "workbookCount";

        private static final String VIEW_COUNT = "viewCount";

        private static final String DATASOURCE_COUNT = "datasourceCount";

        private static final String CHILD_PROJECT_COUNT = "childProjectCount";

        private static final DateTimeFormatter DATE_FORMAT_ISO8601 = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

        /**
         * May be null or empty; then ownerName clauses treat every pair as equal and the
         * comparison falls through to the next clause.
         */
        private Map<String, UserViewModel> m_idToUserViewModelMap;

        private List<SortOrderClause> m_sortOrderClauses;

        public ProjectComparator(Map<String, UserViewModel> idToUserViewModelMap,
                                 List<SortOrderClause> sortOrderClauses)
        {
            m_idToUserViewModelMap = idToUserViewModelMap;
            m_sortOrderClauses = sortOrderClauses;
        }

        @Override
        public int compare(ProjectViewModel project1,
                           ProjectViewModel project2)
        {
            // The first non-zero result decides, so clauses [name, createdAt] order by createdAt
            // only among projects with equal names.
            for (SortOrderClause sortOrderClause : m_sortOrderClauses)
            {
                int result = compare(sortOrderClause, project1, project2);
                if (result != 0)
                {
                    return result;
                }
            }

            // When every clause ties, the ids are parsed as integers and compared ascending
            // whatever the clauses' direction, so "9" sorts before "10" where string order would
            // put it after; ids must be numeric strings.
            int id1 = Integer.parseInt(project1.getId());
            int id2 = Integer.parseInt(project2.getId());
            return id1 - id2;
        }

        /**
         * Case-insensitive, with null ahead of any string, so "apple" sorts before "Banana" and a
         * missing name sorts before both.
         */
        private static Comparator<String> s_nullSafeStringComparator = Comparator.nullsFirst(String::compareToIgnoreCase);

        private int compare(SortOrderClause sortOrderClause,
                            ProjectViewModel project1,
                            ProjectViewModel project2)
        {
            String fieldName = sortOrderClause.fieldShortName;

            int result = 0;
            // An unknown field name throws only when a comparison reaches this clause, so a list
            // with fewer than two projects, or pairs settled by an earlier clause, never raise it.
            switch (fieldName)
            {
            case NAME:
            {
                String str1 = project1.getName();
                String str2 = project2.getName();
                result = s_nullSafeStringComparator.compare(str1, str2);
                break;
            }

            case OWNER_NAME:
            {
                String str1, str2;
                if (m_idToUserViewModelMap == null || m_idToUserViewModelMap.size() == 0)
                {
                    // without a map of id to user view models, owner names are not considered in the comparison
                    str1 = str2 = null;
                }
                else
                {
                    str1 = m_idToUserViewModelMap.get(project1.getOwnerId()).getDisplayName();
                    str2 = m_idToUserViewModelMap.get(project2.getOwnerId()).getDisplayName();
                }

                result = s_nullSafeStringComparator.compare(str1, str2);
                break;
            }

            case CREATED_AT:
            {
                // Both timestamps must match the pattern exactly, with milliseconds and a literal
                // Z, or Joda's parseDateTime throws IllegalArgumentException; equal instants leave
                // result at 0.
                DateTime date1 = DATE_FORMAT_ISO8601.parseDateTime(project1.getCreatedAt());
                DateTime date2 = DATE_FORMAT_ISO8601.parseDateTime(project2.getCreatedAt());

                if (date1.isBefore(date2))
                {
                    result = -1;
                }
                else if (date2.isBefore(date1))
                {
                    result = 1;
                }
                break;
            }

            case WORKBOOK_COUNT:
            {
                int int1 = project1.getWorkbookCount();
                int int2 = project2.getWorkbookCount();
                // Plain difference of counts: 5 workbooks against 2 gives 3, so with an ascending
                // clause the first project sorts after the second.
                result = int1 - int2;
                break;
            }

            case VIEW_COUNT:
            {
                int int1 = project1.getViewCount();
                int int2 = project2.getViewCount();
                result = int1 - int2;
                break;
            }

            case DATASOURCE_COUNT:
            {
                int int1 = project1.getDatasourceCount();
                int int2 = project2.getDatasourceCount();
                result = int1 - int2;
                break;
            }

            case CHILD_PROJECT_COUNT:
            {
                int int1 = project1.getChildProjectCount();
                int int2 = project2.getChildProjectCount();
                result = int1 - int2;
                break;
            }

            default:
            {
                throw new InvalidParameterException(CommonErrorCode.INVALID_SORT_CLAUSE_FIELD_NAME,
                                                    "Unknown order field: " + sortOrderClause.fieldShortName);
            }
            }

            // Descending flips the sign: the workbook example's 3 becomes -3, putting the project
            // with 5 first, while a tie of 0 stays 0.
            return sortOrderClause.ascending ? result : -result;
        }
    }

    public static void sort(List<ProjectViewModel> projectViewModels, Map<String, UserViewModel> idToUserViewModelMap,
                            List<SortOrderClause> sortOrderClauses)
    {
        // Checked up front, so four clauses throw InvalidParameterException before any project is
        // moved.
        if (sortOrderClauses.size() > MAX_NUMBER_OF_ORDER_CLAUSES)
        {
            throw new InvalidParameterException(CommonErrorCode.INVALID_NUMBER_ORDER_CLAUSES,
                                                "There can be at most " + MAX_NUMBER_OF_ORDER_CLAUSES + " order clauses");
        }

        ProjectComparator comparator = new ProjectComparator(idToUserViewModelMap, sortOrderClauses);
        // Collections.sort is stable and reorders the caller's list itself; nothing is returned.
        Collections.sort(projectViewModels, comparator);
    }

}
