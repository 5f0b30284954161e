/*
 * Creates comments_site_id_idx on comments.site_id concurrently. IF NOT EXISTS makes a rerun a
 * no-op, and CONCURRENTLY needs the non-transactional setting below.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20201210084008AddIndexToSiteIdComments extends AbstractDatabaseMigration {
    @Override
    protected void migrate(Statement st) throws SQLException {
        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS comments_site_id_idx " +
                   "ON comments (site_id)");
    }

    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }
}
