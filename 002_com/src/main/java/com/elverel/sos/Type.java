package com.elverel.sos;

import com.google.common.base.Preconditions;

import java.util.List;
import java.util.UUID;

/**
 * A kind of item kept in Simple Object Storage (workbooks, extracts, thumbnails...). A type knows
 * which ids the repository still refers to; the registry stores its items through its providers.
 */
public abstract class Type {
    private final String m_name;

    protected Type(String name) {
        Preconditions.checkArgument(name != null && !name.trim().isEmpty(), "type name is blank");
        m_name = name;
    }

    public String getName() {
        return m_name;
    }

    /** Every id of this type that the repository refers to. */
    public abstract List<String> list();

    /** A new id for an item about to be stored. */
    public String generateId() {
        return UUID.randomUUID().toString();
    }

    @Override
    public String toString() {
        return "Type[" + m_name + "]";
    }
}
