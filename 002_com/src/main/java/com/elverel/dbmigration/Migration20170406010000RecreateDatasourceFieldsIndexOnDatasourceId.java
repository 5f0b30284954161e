/*
 * Replaces the datasource_id index on datasource_fields with one under a new name. Both steps are
 * concurrent, so the migration reports it runs outside a transaction.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20170406010000RecreateDatasourceFieldsIndexOnDatasourceId extends AbstractDatabaseMigration {

    @Override
    protected void migrate(final Statement st) throws SQLException {
        // drop (cheap)
        String dropIndex = "DROP INDEX CONCURRENTLY IF EXISTS datasource_fields_datasource_id_idx;";

        // create (expensive)
        String createIndex = "CREATE INDEX CONCURRENTLY datasource_fields_by_datasource_id_idx ON public.datasource_fields USING BTREE (datasource_id);";

        // The old and new index names differ. Between these two calls, datasource_id has no index
        // at all.
        st.execute(dropIndex);
        st.execute(createIndex);

    }

    @Override
    protected boolean isRunningInTransaction() { return false; }

}
