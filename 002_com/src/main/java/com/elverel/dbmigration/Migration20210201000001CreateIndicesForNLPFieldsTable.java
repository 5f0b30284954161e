/*
 * Adds a datasource_uri index to nlp.fields, built concurrently and only when the nlp schema is
 * present.
 */
package com.elverel.dbmigration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Migration20210201000001CreateIndicesForNLPFieldsTable extends AbstractDatabaseMigration
{
    @Override
    protected void migrate(Statement st) throws SQLException
    {
        // With no nlp schema, the method returns early and creates nothing.
        if (!nlpSchemaExists(st)) {
            return;
        }

        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS nlp_fields_datasource_uri_idx ON nlp.fields(datasource_uri)");
    }

    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }

    /**
     * Returns true if information_schema lists a schema named nlp, and closes the result set
     * either way.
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
