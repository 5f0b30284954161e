package com.elverel.sos;

import com.google.common.base.Preconditions;

import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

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

    /** The logger of the concrete type. */
    protected Logger getLogger() {
        return LoggerFactory.getLogger(getClass());
    }

    /** One stored item of a type as a page of a listing gives it: its id and its site. */
    public static final class ListItem {
        private final String m_id;
        private final Integer m_siteId;

        public ListItem(String id, Integer siteId) {
            m_id = id;
            m_siteId = siteId;
        }

        public String getId() {
            return m_id;
        }

        public Integer getSiteId() {
            return m_siteId;
        }
    }

    @Override
    public String toString() {
        return "Type[" + m_name + "]";
    }
}
