/*
 * Adds an index on user_notifications_site_settings.site_id with one concurrent PostgreSQL
 * statement outside a transaction.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Create index on site_id in user_notifications_site_settings table
 */
public class Migration20201020112500AddSiteIdIndexToUserNotificationsSiteSettings
        extends AbstractDatabaseMigration {
    /**
     * If this index name already exists, IF NOT EXISTS makes the statement succeed without
     * building anything.
     */
    private static final String INDEX =
            "CREATE INDEX CONCURRENTLY IF NOT EXISTS user_notifications_site_settings_site_id_idx " +
            "ON user_notifications_site_settings (site_id)";

    @Override
    protected void migrate(Statement st) throws SQLException {
        st.execute(INDEX);
    }

    @Override
    protected boolean isRunningInTransaction() {
        // Concurrent index creation is rejected inside a transaction, hence false.
        return false;
    }
}
