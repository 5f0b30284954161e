/*
 * Holds a table's name and its columns in the order given, each column with its name, type name
 * and nullability.
 */
package com.vallalor.hyperapi;

import java.util.Collections;
import java.util.List;

/**
 * The columns of a table, as the catalog reports them.
 */
public final class TableDefinition {
    private final TableName m_tableName;
    private final List<Column> m_columns;

    public TableDefinition(TableName tableName, List<Column> columns) {
        m_tableName = tableName;
        // The list is wrapped, not copied, so callers can't change it through getColumns, but
        // later changes to the passed list still show.
        m_columns = Collections.unmodifiableList(columns);
    }

    public TableName getTableName() {
        return m_tableName;
    }

    public List<Column> getColumns() {
        return m_columns;
    }

    public static final class Column {
        private final Name m_name;
        private final String m_typeName;
        /**
         * Catalog sets this true unless the driver reports that the column never holds nulls.
         */
        private final boolean m_nullable;

        public Column(Name name, String typeName, boolean nullable) {
            m_name = name;
            m_typeName = typeName;
            m_nullable = nullable;
        }

        public Name getName() {
            return m_name;
        }

        public String getTypeName() {
            return m_typeName;
        }

        public boolean isNullable() {
            return m_nullable;
        }
    }
}
