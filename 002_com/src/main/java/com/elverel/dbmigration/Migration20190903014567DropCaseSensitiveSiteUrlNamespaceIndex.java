/*
 * Drops index_sites_on_url_namespace concurrently, and IF EXISTS lets a rerun succeed when it is
 * already gone.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20190903014567DropCaseSensitiveSiteUrlNamespaceIndex extends AbstractDatabaseMigration {
    @Override
    protected void migrate(final Statement st) throws SQLException {
        st.execute("DROP INDEX CONCURRENTLY IF EXISTS index_sites_on_url_namespace;");
    }

    @Override
    protected boolean isRunningInTransaction() {
        // Returns false because DROP INDEX CONCURRENTLY is refused inside a transaction block.
        return false;
    }
}
