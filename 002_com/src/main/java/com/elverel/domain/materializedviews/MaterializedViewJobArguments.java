/*
 * Rebuilds the typed arguments of a materialize views job from the positional list it was queued
 * with. The constructor reads each position by its index constant and converts it. Enum names go
 * through valueOf, ids through toInteger, the change time through toDate, and the optional seventh
 * entry through toIntegerSet. Only the view ids stay mutable, so a caller can narrow the job's
 * views after parsing.
 */
package com.elverel.domain.materializedviews;

import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.materializedviews.service.IMaterializedViewService.MaterializedViewTriggerEvent;

import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The arguments of a materialize views job, in the order the job is queued with: object type name,
 * object id, user id, change time, trigger event name, site id and view ids.
 */
public class MaterializedViewJobArguments {
    /**
     * These are positions in the argument list; reading the right value depends on the list
     * following this order.
     */
    private static final int OBJECT_TYPE = 0;
    private static final int OBJECT_ID = 1;
    private static final int USER_ID = 2;
    private static final int OBJECT_CHANGE_TIMESTAMP = 3;
    private static final int TRIGGER_EVENT = 4;
    private static final int SITE_ID = 5;
    private static final int VIEW_IDS = 6;

    private final ITask.TargetType m_objectType;
    private final Integer m_objectId;
    private final Integer m_userId;
    private final Date m_objectChangeTimestamp;
    private final MaterializedViewTriggerEvent m_triggerEvent;
    private final Integer m_siteId;
    /**
     * Not final, unlike the others, so that setViewIds can replace it after parsing.
     */
    private Set<Integer> m_viewIds;

    public MaterializedViewJobArguments(List<Object> args) {
        // An unknown name makes valueOf throw IllegalArgumentException, a null entry throws
        // NullPointerException, and a non-String entry throws ClassCastException.
        m_objectType = ITask.TargetType.valueOf((String) args.get(OBJECT_TYPE));
        m_objectId = toInteger(args.get(OBJECT_ID));
        m_userId = toInteger(args.get(USER_ID));
        m_objectChangeTimestamp = toDate(args.get(OBJECT_CHANGE_TIMESTAMP));
        m_triggerEvent = MaterializedViewTriggerEvent.valueOf((String) args.get(TRIGGER_EVENT));
        m_siteId = toInteger(args.get(SITE_ID));
        // A list of six entries gives null, meaning all views of the object, and so does a seventh
        // entry that is null.
        m_viewIds = args.size() > VIEW_IDS ? toIntegerSet(args.get(VIEW_IDS)) : null;
    }

    public ITask.TargetType getObjectType() {
        return m_objectType;
    }

    public Integer getObjectId() {
        return m_objectId;
    }

    public Integer getUserId() {
        return m_userId;
    }

    public Date getObjectChangeTimestamp() {
        return m_objectChangeTimestamp;
    }

    public MaterializedViewTriggerEvent getTriggerEvent() {
        return m_triggerEvent;
    }

    public Integer getSiteId() {
        return m_siteId;
    }

    /**
     * Null when the job covers all views of the object.
     */
    public Set<Integer> getViewIds() {
        return m_viewIds;
    }

    public void setViewIds(Set<Integer> viewIds) {
        m_viewIds = viewIds;
    }

    private static Integer toInteger(Object value) {
        if (value == null) {
            return null;
        }
        // A Number is narrowed with intValue, so a Long 5 gives 5 and a Double 5.9 gives 5.
        // Anything else is parsed from its text, so "12" gives 12 and "abc" throws
        // NumberFormatException.
        return value instanceof Number ? Integer.valueOf(((Number) value).intValue()) : Integer.valueOf(value.toString());
    }

    private static Date toDate(Object value) {
        if (value == null || value instanceof Date) {
            return (Date) value;
        }
        // A number, or a numeric string such as "1000", is read as milliseconds since the epoch; 0
        // gives the epoch itself.
        return new Date(value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString()));
    }

    private static Set<Integer> toIntegerSet(Object value) {
        if (value == null) {
            return null;
        }
        // LinkedHashSet keeps the order first seen and drops duplicates, so [3, "3", 5] gives {3,
        // 5}. A null id is kept as a null element, and a value that is not a Collection throws
        // ClassCastException.
        final Set<Integer> ids = new LinkedHashSet<>();
        for (Object id : (Collection<?>) value) {
            ids.add(toInteger(id));
        }
        return ids;
    }
}
