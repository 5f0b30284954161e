package com.elverel.domain.content.publishedconnections.interfaceadapters;

import com.elverel.domain.content.publishedconnections.IPublishedConnection;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionAndTables;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionTable;

import java.util.Collection;

/**
 * Adapter/Value class that combines a publishedConnection and its tables.
 */
public class PublishedConnectionAndTablesImpl
        implements IPublishedConnectionAndTables {
    private final IPublishedConnection m_pconn;
    private final Collection<IPublishedConnectionTable> m_tables;

    /**
     * Create a new instance of PublishedConnectionAndTables from the builder.
     */
    protected PublishedConnectionAndTablesImpl(Builder builder) {
        m_pconn = builder.m_pconn;
        m_tables = builder.m_tables;
    }

    /**
     * Static method to access the PublishedConnectionAndTables builder.  Should generally only be used by {@link
     * PublishedConnectionAndTablesImplFactory}
     * @return new builder for PublishedConnectionAndTablesImpl
     */
    static Builder newBuilder() {
        return new Builder();
    }

    public IPublishedConnection getPublishedConnection() {
        return m_pconn;

    }

    public Collection<IPublishedConnectionTable> getTables() {
        // Returns the same collection reference that was handed to the builder.
        return m_tables;
    }

    public static class Builder {
        private IPublishedConnection m_pconn;

        private Collection<IPublishedConnectionTable> m_tables;

        /**
         * Package access only.  Don't create a builder directly. Use {@link PublishedConnectionAndTablesImpl#newBuilder()}
         */
        Builder() {
        }

        public Builder withPconn(IPublishedConnection val) {
            m_pconn = val;
            return this;
        }

        public Builder withTables(Collection<IPublishedConnectionTable> val) {
            m_tables = val;
            return this;
        }

        /**
         * Final build method.
         * @return The built PublishedConnectionAndTables.
         */
        public PublishedConnectionAndTablesImpl build() {
            return new PublishedConnectionAndTablesImpl(this);
        }
    }
}
