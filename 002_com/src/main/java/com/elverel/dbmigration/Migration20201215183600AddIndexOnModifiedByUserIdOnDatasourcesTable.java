/*
 * Rebuilds the btree index on datasources.modified_by_user_id by dropping any existing copy and
 * creating it again, both CONCURRENTLY so the table stays writable. PostgreSQL rejects
 * CONCURRENTLY inside a transaction block, so isRunningInTransaction returns false.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20201215183600AddIndexOnModifiedByUserIdOnDatasourcesTable extends AbstractWithConfigDatabaseMigration {
    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }

    @Override
    protected void migrate(final Statement st) throws SQLException {
        st.execute(
            "      DROP INDEX CONCURRENTLY IF EXISTS index_datasources_on_modified_by_user_id;");
        st.execute(
            "      CREATE INDEX CONCURRENTLY index_datasources_on_modified_by_user_id ON public.datasources USING btree (modified_by_user_id);");
    }
}
