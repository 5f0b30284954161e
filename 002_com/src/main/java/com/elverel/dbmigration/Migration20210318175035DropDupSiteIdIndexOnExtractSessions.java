/*
 * Drops sessions_site_id_idx without blocking writes, and IF EXISTS makes a rerun harmless;
 * PostgreSQL rejects CONCURRENTLY inside a transaction block, hence isRunningInTransaction returns
 * false.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20210318175035DropDupSiteIdIndexOnExtractSessions extends AbstractDatabaseMigration {
    @Override
    protected void migrate(Statement st) throws SQLException {
        st.execute("DROP INDEX CONCURRENTLY IF EXISTS sessions_site_id_idx");
    }

    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }
}
