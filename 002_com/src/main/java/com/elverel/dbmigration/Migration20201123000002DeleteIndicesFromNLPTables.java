/*
 * Drops two unique constraints from tables in the nlp schema when that schema exists. Dropping
 * each constraint also removes the unique index behind it.
 */
package com.elverel.dbmigration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Migration20201123000002DeleteIndicesFromNLPTables extends AbstractDatabaseMigration
{
    @Override
    protected void migrate(Statement st) throws SQLException
    {
        // Without the nlp schema, the ALTER TABLE statements would fail on tables that do not
        // exist, so the method returns early.
        if (!nlpSchemaExists(st)) {
            return;
        }

        // IF EXISTS applies to the constraint only, so the table itself must exist for this
        // statement to succeed.
        st.execute("ALTER TABLE nlp.datasource_usage_stats " +
                         "DROP CONSTRAINT IF EXISTS " +
                          "datasource_usage_stats_datasource_uri_key");

        st.execute("ALTER TABLE nlp.recommendation_stats " +
                       "DROP CONSTRAINT IF EXISTS " +
                          "recommendation_stats_with_hash_unique_constraint");
    }

    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }

    /**
     * Returns true when information_schema.schemata holds a row for nlp, and closes the result set
     * before returning.
     */
    private boolean nlpSchemaExists(Statement st) throws SQLException
    {
        try (ResultSet rs = st.executeQuery("" +
                "SELECT schema_name " +
                "FROM information_schema.schemata " +
                "WHERE schema_name = 'nlp'")) {
            return rs.next();
        }
    }
}
