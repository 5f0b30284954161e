/*
 * Carries the column, table and site ids of a column event, plus an optional acting user id and
 * name, as notification event params. Instances are not changed after construction. They come from
 * the Builder, whose build checks the three ids, or from the deprecated int constructors, which
 * box them. Either way the three id getters never return null, while actor user id and name may.
 */
package com.elverel.domain.content.columns.observers;

import com.elverel.domain.observation.IVizportalNotificationEventParams;

import java.util.Objects;

/**
 * Class for containing column event params.
 */
public class ColumnEventParams implements IVizportalNotificationEventParams {
    private Integer m_columnId;
    private Integer m_tableId;
    private Integer m_siteId;
    private Integer m_actorUserId;
    private String m_name;

    /**
     * Only build calls this, after its null checks. The argument order here is column, table,
     * site, unlike the public constructors, which take site, table, column.
     */
    private ColumnEventParams(Integer columnId, Integer tableId, Integer siteId, Integer actorUserId, String name) {
        m_columnId = columnId;
        m_tableId = tableId;
        m_siteId = siteId;
        m_actorUserId = actorUserId;
        m_name = name;

    }

    /**
     * @deprecated use ColumnEventParams.Builder
     */
    @Deprecated
    public ColumnEventParams(int siteId, int tableId, int columnId, Integer actorUserId) {
        // With int arguments this call binds to the public five-argument int constructor below,
        // because an exact primitive match is chosen before any boxing match. So site id still
        // lands in m_siteId, and the name is null.
        this(siteId, tableId, columnId, actorUserId, null);
    }

    /**
     * @deprecated use ColumnEventParams.Builder
     */
    @Deprecated
    public ColumnEventParams(int siteId, int tableId, int columnId, Integer actorUserId, String name) {
        this.m_columnId = columnId;
        this.m_tableId = tableId;
        this.m_siteId = siteId;
        this.m_actorUserId = actorUserId;
        this.m_name = name;
    }
    public Integer getColumnId() {
        return m_columnId;
    }

    public Integer getTableId() {
        return m_tableId;
    }

    public Integer getSiteId() {
        return m_siteId;
    }

    public Integer getActorUserId() {
        return m_actorUserId;
    }

    public String getName() {
        return m_name;
    }

    /**
     * Non-strict builder for column event params - all properties are settable; a missing column, table or site id
     * will throw a null pointer exception at build time.
     */
    public static class Builder {
        private Integer m_columnId;
        private Integer m_tableId;
        private Integer m_siteId;
        private Integer m_actorUserId;
        private String m_name;

        public Builder setColumnId(Integer columnId) {
            m_columnId = columnId;
            return this;
        }

        public Builder setTableId(Integer tableId) {
            m_tableId = tableId;
            return this;
        }

        public Builder setSiteId(Integer siteId) {
            m_siteId = siteId;
            return this;
        }

        public Builder setActorUserId(Integer actorUserId) {
            m_actorUserId = actorUserId;
            return this;
        }

        public Builder setName(String name) {
            m_name = name;
            return this;
        }

        /**
         * Each call makes a new instance from the current setter values, so one builder can
         * produce several. Actor user id and name may stay null.
         */
        public ColumnEventParams build() {
            Objects.requireNonNull(m_columnId);
            Objects.requireNonNull(m_tableId);
            Objects.requireNonNull(m_siteId);

            return new ColumnEventParams(m_columnId, m_tableId, m_siteId, m_actorUserId, m_name);
        }
    }
}
