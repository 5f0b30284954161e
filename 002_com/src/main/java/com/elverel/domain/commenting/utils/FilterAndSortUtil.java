/*
 * Holds the entity field names that comment filtering and sorting may use, and the default sort
 * order. SUPPORTED_FIELDS is the allow-list that isValidParam checks against. The default sort
 * clause uses the same createdAt constant, so those names must match the entity's attribute names.
 */
package com.elverel.domain.commenting.utils;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.elverel.domain.SortOrderClause;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This Util class deals with sorting and filtering for comments.
 */
public final class FilterAndSortUtil {

    private static Logger s_logger = LoggerFactory.getLogger(FilterAndSortUtil.class);

    public static final String COMMENTABLE_TYPE_FIELD_NAME = "commentableType";
    public static final String COMMENTABLE_ID_FIELD_NAME = "commentableId";
    public static final String CREATED_AT_FIELD_NAME = "createdAt";

    /**
     * The allow-list of field names. Adding a constant here is what makes a new field pass
     * isValidParam.
     */
    private static final ImmutableSet<String> SUPPORTED_FIELDS = new ImmutableSet.Builder<String>()
            .add(CREATED_AT_FIELD_NAME)
            .add(COMMENTABLE_ID_FIELD_NAME)
            .add(COMMENTABLE_TYPE_FIELD_NAME)
            .build();

    static {
        // Runs once, when the class loads, and logs the allow-list.
        s_logger.info(String.format("Supported Params: %s", SUPPORTED_FIELDS));
    }

    private FilterAndSortUtil() {
    }

    public static List<SortOrderClause> getDefaultSortOrderClauses() {
        // Gives a single clause on createdAt, with false as its second argument. ImmutableList
        // means callers cannot add to or change the returned list.
        List<SortOrderClause> defaultSortOrderClauses = ImmutableList.of(new SortOrderClause(CREATED_AT_FIELD_NAME, false));
        s_logger.debug("Using default sort order clause");
        return defaultSortOrderClauses;
    }

    public static boolean isValidParam(String paramName) {
        // A null name returns false. Otherwise the match is exact and case-sensitive, so
        // "createdat" is rejected while "createdAt" passes.
        if (paramName == null || !SUPPORTED_FIELDS.contains(paramName)) {
            return false;
        }

        return true;
    }
}
