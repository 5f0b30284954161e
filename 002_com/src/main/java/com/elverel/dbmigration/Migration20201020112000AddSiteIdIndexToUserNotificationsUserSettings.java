/*
 * Creates the site_id index on user_notifications_user_settings through one concurrent statement,
 * run outside any transaction.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Create index on site_id in user_notifications_user_settings table
 */
public class Migration20201020112000AddSiteIdIndexToUserNotificationsUserSettings
        extends AbstractDatabaseMigration {
    /**
     * CONCURRENTLY avoids blocking inserts and updates while the index builds, at the cost of a
     * slower build.
     */
    private static final String INDEX =
            "CREATE INDEX CONCURRENTLY IF NOT EXISTS user_notifications_user_settings_site_id_idx " +
            "ON user_notifications_user_settings (site_id)";

    @Override
    protected void migrate(Statement st) throws SQLException {
        st.execute(INDEX);
    }

    @Override
    protected boolean isRunningInTransaction() {
        // Must stay false, since a concurrent index build fails inside a transaction block.
        return false;
    }
}
