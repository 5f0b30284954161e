/*
 * Adds indexes on the updated_at and janitor_check_time columns of nlp.datasources when the nlp
 * schema exists. Both are built concurrently, and IF NOT EXISTS lets a repeat run skip them.
 */
package com.elverel.dbmigration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Migration20210517133650CreateIndexesForNLPDatasourceTable extends AbstractDatabaseMigration
{
    @Override
    protected void migrate(Statement st) throws SQLException
    {
        // If the schema is absent, the method returns with nothing created and no error.
        if (!nlpSchemaExists(st)) {
            return;
        }

        // Each statement builds its index separately, so if the second fails, the first index
        // stays in place.
        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS nlp_datasources_updated_at_idx ON nlp.datasources(updated_at)");
        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS nlp_datasources_janitor_check_time_idx ON nlp.datasources(janitor_check_time)");
    }

    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }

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
