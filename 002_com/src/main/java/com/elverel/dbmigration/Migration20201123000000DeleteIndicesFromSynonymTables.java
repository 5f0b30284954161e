/*
 * Drops two indexes from the synonym tables without a long table lock. IF EXISTS turns a repeat
 * run, or a database that never had them, into a no-op.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20201123000000DeleteIndicesFromSynonymTables extends AbstractDatabaseMigration
{
    @Override
    protected void migrate(Statement st) throws SQLException
    {
        st.execute(
                "DROP INDEX CONCURRENTLY IF EXISTS synonyms_site_datasource_field_idx");

        st.execute(
                "DROP INDEX CONCURRENTLY IF EXISTS value_synonyms_site_datasource_field_value_idx");
    }

    /**
     * Answers false because DROP INDEX CONCURRENTLY cannot run inside a transaction block.
     */
    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }
}
