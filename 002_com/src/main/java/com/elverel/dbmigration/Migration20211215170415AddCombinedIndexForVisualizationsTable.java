/*
 * Replaces the datasource_uri index on nlp.visualizations with a combined index on
 * (datasource_uri, lens_id), but only when the nlp schema exists. The new index is built before
 * the old one is dropped.
 */
package com.elverel.dbmigration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Migration20211215170415AddCombinedIndexForVisualizationsTable extends AbstractDatabaseMigration
{
    @Override
    protected void migrate(Statement st) throws SQLException
    {
        if (!nlpSchemaExists(st)) {
            return;
        }
        // Because datasource_uri leads, this index can also serve lookups by datasource_uri alone,
        // which the old index served.
        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS visualizations_datasource_uri_and_lens_id_idx ON nlp.visualizations (datasource_uri, lens_id)");
        // Dropping only after the build succeeds means a failed build leaves the old index in
        // place, so there is no point with neither index.
        st.execute("DROP INDEX CONCURRENTLY IF EXISTS nlp.visualizations_datasource_uri_idx");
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
