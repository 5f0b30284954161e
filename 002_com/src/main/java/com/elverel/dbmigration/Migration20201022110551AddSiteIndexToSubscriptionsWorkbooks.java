package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Add site_id index to subscriptions_workbooks.
 * 
 * The index is created concurrently, outside a transaction.
 */
public class Migration20201022110551AddSiteIndexToSubscriptionsWorkbooks
        extends AbstractDatabaseMigration {

    @Override
    protected void migrate(Statement st) throws SQLException {
        // IF NOT EXISTS lets a rerun succeed after the index is built.
        st.execute(
                "CREATE INDEX CONCURRENTLY IF NOT EXISTS subscriptions_workbooks_site_id_idx ON subscriptions_workbooks (site_id)");
    }

    /**
     * CREATE INDEX CONCURRENTLY cannot run inside a transaction block, hence false.
     */
    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }
}
