/*
 * Builds one index per foreign-key column on the rec_ tables of the recommendations schema, after
 * first checking that the schema exists. Each CREATE INDEX CONCURRENTLY is its own statement, so a
 * failure part way leaves the earlier indexes in place.
 */
package com.elverel.dbmigration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Migration20170324100308CreateIndexesForForeignKeys extends AbstractDatabaseMigration {

    @Override
    protected void migrate(Statement st) throws SQLException {
        // Without the schema there are no tables to index, so the migration finishes without doing
        // anything.
        if (!recommendationsSchemaExists(st)) {
            return;
        }

        // These statements have no IF NOT EXISTS, so a second run fails on the first index that
        // already exists. A failed concurrent build can also leave an invalid index under its
        // name.
        st.execute("CREATE INDEX CONCURRENTLY ix_connection_fields_connection_tables_id " +
            "ON recommendations.rec_connection_fields (rec_connection_tables_id)");

        st.execute("CREATE INDEX CONCURRENTLY ix_connections_tables_connections_id " +
            "ON recommendations.rec_connection_tables (rec_connections_id)");

        st.execute("CREATE INDEX CONCURRENTLY ix_connections_datasources_id " +
            " ON recommendations.rec_connections (rec_datasources_id)");

        st.execute("CREATE INDEX CONCURRENTLY ix_datasources_workbooks_id " +
            "ON recommendations.rec_datasources (rec_workbooks_id)");

        st.execute("CREATE INDEX CONCURRENTLY ix_fields_datasources_id " +
            "ON recommendations.rec_fields (rec_datasources_id)");

        st.execute("CREATE INDEX CONCURRENTLY ix_join_expressions_left_connection_id " +
            "ON recommendations.rec_join_expressions (left__rec_connection_fields_id)");

        st.execute("CREATE INDEX CONCURRENTLY ix_join_expressions_right_connection_id " +
            "ON recommendations.rec_join_expressions (right_rec_connection_fields_id)");

        st.execute("CREATE INDEX CONCURRENTLY ix_joins_connections_id " +
            "ON recommendations.rec_joins (rec_connections_id)");

        st.execute("CREATE INDEX CONCURRENTLY ix_worksheets_workbook_id " +
            "ON recommendations.rec_worksheets (rec_workbook_id)");

        st.execute("CREATE INDEX CONCURRENTLY ix_worksheets_fields_worksheets_id "
            + "ON recommendations.rec_worksheets_fields (rec_worksheets_id);");

        st.execute("CREATE INDEX CONCURRENTLY ix_worksheets_fields_fields_id " +
            "ON recommendations.rec_worksheets_fields (rec_fields_id)");
    }

    /**
     * PostgreSQL refuses CREATE INDEX CONCURRENTLY inside a transaction block, so this must stay
     * false for the statements above to run.
     */
    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }

    /**
     * Looks for a row named recommendations in information_schema.schemata; any row makes the
     * result true.
     */
    private boolean recommendationsSchemaExists(Statement st) throws SQLException {
        try (ResultSet rs = st.executeQuery(
                "SELECT schema_name FROM information_schema.schemata WHERE schema_name = 'recommendations'")) {

            return rs.next();
        }
    }
}
