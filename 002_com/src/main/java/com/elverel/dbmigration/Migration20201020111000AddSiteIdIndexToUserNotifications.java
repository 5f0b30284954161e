/*
 * Builds an index on user_notifications.site_id concurrently, so the table stays writable during
 * the migration.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Create index on site_id in user_notifications table
 */
public class Migration20201020111000AddSiteIdIndexToUserNotifications
        extends AbstractDatabaseMigration {
    /**
     * The name user_notifications_site_id_idx is what IF NOT EXISTS matches, making repeated runs
     * harmless.
     */
    private static final String INDEX =
            "CREATE INDEX CONCURRENTLY IF NOT EXISTS user_notifications_site_id_idx " +
            "ON user_notifications (site_id)";

    @Override
    protected void migrate(Statement st) throws SQLException {
        st.execute(INDEX);
    }

    @Override
    protected boolean isRunningInTransaction() {
        // Kept false because the concurrent index build cannot run in a transaction block.
        return false;
    }
}
