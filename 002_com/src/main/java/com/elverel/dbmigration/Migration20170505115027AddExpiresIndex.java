/*
 * Rebuilds the btree index on workbook_checksums.expires_at concurrently. The drop lets a rerun
 * succeed even when an earlier run left an index under this name.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20170505115027AddExpiresIndex extends AbstractDatabaseMigration {

    @Override
    protected void migrate(final Statement st) throws SQLException {

        // drop any existing index first, then recreate it
        st.execute("DROP INDEX CONCURRENTLY IF EXISTS workbook_checksums_expires_at_index");
        st.execute("CREATE INDEX CONCURRENTLY workbook_checksums_expires_at_index ON public.workbook_checksums USING BTREE (expires_at)");
    }

    @Override
    public boolean isRunningInTransaction() {
        return false;
    }
}
