/*
 * Adds a unique expression index on lower(url_namespace) in sites, so namespaces that differ only
 * in case, such as "Acme" and "acme", cannot coexist.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20190903012345CreateSiteUrlNamespaceLowerIndex extends AbstractDatabaseMigration {
    @Override
    protected void migrate(final Statement st) throws SQLException {
        // The build fails if such case-only duplicates already exist. The doubled parentheses are
        // the syntax for an expression key, and queries must compare lower(url_namespace) to use
        // it.
        st.execute("CREATE UNIQUE INDEX CONCURRENTLY IF NOT EXISTS index_sites_on_url_namespace_lowercase ON sites ((lower(url_namespace)));");
    }

    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }
}
