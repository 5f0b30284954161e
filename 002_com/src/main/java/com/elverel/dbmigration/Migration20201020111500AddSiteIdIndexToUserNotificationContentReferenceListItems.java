/*
 * Adds a site_id index to user_notification_content_reference_list_items with one concurrent
 * statement, executed with transactions off.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Create index on site_id in user_notification_content_reference_list_items table
 */
public class Migration20201020111500AddSiteIdIndexToUserNotificationContentReferenceListItems
        extends AbstractDatabaseMigration {
    /**
     * IF NOT EXISTS compares names only: an existing index with this name but other columns would
     * be left as it is.
     */
    private static final String INDEX =
            "CREATE INDEX CONCURRENTLY IF NOT EXISTS user_notification_content_reference_list_items_site_id_idx " +
            "ON user_notification_content_reference_list_items (site_id)";

    @Override
    protected void migrate(Statement st) throws SQLException {
        st.execute(INDEX);
    }

    @Override
    protected boolean isRunningInTransaction() {
        // False because PostgreSQL refuses CREATE INDEX CONCURRENTLY inside a transaction block,
        // which this statement needs.
        return false;
    }
}
