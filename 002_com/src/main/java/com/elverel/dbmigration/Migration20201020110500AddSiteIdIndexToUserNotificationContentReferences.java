/*
 * Creates an index on user_notification_content_references.site_id with one concurrent PostgreSQL
 * statement, run outside a transaction.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Create index on site_id in user_notification_content_references table
 */
public class Migration20201020110500AddSiteIdIndexToUserNotificationContentReferences
        extends AbstractDatabaseMigration {
    /**
     * CONCURRENTLY lets writes to the table continue during the build, but a failed build can
     * leave an invalid index behind under this name.
     */
    private static final String INDEX =
            "CREATE INDEX CONCURRENTLY IF NOT EXISTS user_notification_content_references_site_id_idx " +
            "ON user_notification_content_references (site_id)";

    @Override
    protected void migrate(Statement st) throws SQLException {
        // The single statement holds all the work; nothing else runs here.
        st.execute(INDEX);
    }

    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }
}
