/*
 * Maps content types to the kind of recently used list that holds them, one at a time or as a set.
 */
package com.elverel.domain.content.recents;

import com.elverel.domain.content.ContentType;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Set;

/**
 * Kind of object a most-recently-used list holds. The names are stored as text in
 * mru_lists.list_type.
 */
public enum ObjectType {
    workbooks,
    views,
    metrics,
    tags,
    flows,
    projects;

    /**
     * Switching on a null contentType throws NullPointerException, and any type without a case
     * here, such as TABLE, reaches the default branch.
     */
    public static ObjectType fromContentType(ContentType contentType) {
        switch (contentType) {
            case WORKBOOK:
                return workbooks;
            case VIEW:
                return views;
            case METRIC:
                return metrics;
            case FLOW:
                return flows;
            case PROJECT:
                return projects;
            default:
                throw new IllegalArgumentException("No recently used list for content type " + contentType);
        }
    }

    /**
     * An EnumSet drops duplicates and iterates in declaration order, so [VIEW, WORKBOOK, VIEW]
     * gives {workbooks, views}. An empty input gives an empty set, and one unmappable element
     * throws before any set is returned.
     */
    public static Set<ObjectType> fromContentTypes(Collection<ContentType> contentTypes) {
        Set<ObjectType> objectTypes = EnumSet.noneOf(ObjectType.class);
        for (ContentType contentType : contentTypes) {
            objectTypes.add(fromContentType(contentType));
        }
        return objectTypes;
    }
}
