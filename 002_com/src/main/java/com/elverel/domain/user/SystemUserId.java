package com.elverel.domain.user;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The id of a system user (system_users.id), typed so that it is not mixed up with a site user's
 * id. The "unsafe" conversions take or give the raw int without any check that it names a system
 * user.
 */
public final class SystemUserId implements Serializable, Comparable<SystemUserId> {
    private static final long serialVersionUID = 1L;

    /** The id of no system user (0). */
    public static final SystemUserId ZERO = new SystemUserId(0);

    private final int m_id;

    private SystemUserId(int id) {
        m_id = id;
    }

    public static SystemUserId unsafeFromInt(int id) {
        return new SystemUserId(id);
    }

    /** Null for a null id. */
    public static SystemUserId unsafeFromInt(Integer id) {
        return id == null ? null : new SystemUserId(id);
    }

    /** Converts each element (any Number); nulls stay null. */
    public static List<SystemUserId> unsafeFromInt(List<? extends Number> ids) {
        return ids.stream().map(SystemUserId::fromNumber).collect(Collectors.toList());
    }

    public static Set<SystemUserId> unsafeFromInt(Set<? extends Number> ids) {
        return ids.stream().map(SystemUserId::fromNumber).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    public static Collection<SystemUserId> unsafeFromInt(Collection<? extends Number> ids) {
        return ids.stream().map(SystemUserId::fromNumber).collect(Collectors.toList());
    }

    public static List<Integer> unsafeToInt(List<SystemUserId> ids) {
        return ids.stream().map(id -> id == null ? null : id.m_id).collect(Collectors.toList());
    }

    private static SystemUserId fromNumber(Number id) {
        return id == null ? null : new SystemUserId(id.intValue());
    }

    public int unsafeToInt() {
        return m_id;
    }

    /** The raw id, as used for map keys. */
    public int getValue() {
        return m_id;
    }

    /** The id under which the system user is indexed for search. */
    public int getSearchId() {
        return m_id;
    }

    @Override
    public int compareTo(SystemUserId other) {
        return Integer.compare(m_id, other.m_id);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof SystemUserId && ((SystemUserId) o).m_id == m_id);
    }

    @Override
    public int hashCode() {
        return Integer.hashCode(m_id);
    }

    @Override
    public String toString() {
        return Integer.toString(m_id);
    }
}
