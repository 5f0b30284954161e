/*
 * Indexes repository_data.sos_blob_data_id concurrently, and IF NOT EXISTS makes a rerun a no-op.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20190726010202AddIndexToSosBlobDataId extends AbstractDatabaseMigration {

    @Override
    protected void migrate(final Statement st) throws SQLException {
        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS sos_blob_data_id_idx ON repository_data (sos_blob_data_id);");
    }

    @Override protected boolean isRunningInTransaction() {
        // Returns false because CREATE INDEX CONCURRENTLY cannot run inside a transaction block.
        return false;
    }

}
