/*
 * Adds a PostgreSQL index on user_notification_recipients.notification_id by running one statement
 * through the migration framework outside a transaction.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Add index on notification_id for user_notification_recipients table
 */
public class Migration20200715153500AddNotificatioIdIndexToUserNotificationsRecipients
        extends AbstractDatabaseMigration {
    /**
     * IF NOT EXISTS checks only the index name, so a rerun is a no-op once this index exists.
     */
    private static final String INDEX =
            "CREATE INDEX CONCURRENTLY IF NOT EXISTS user_notification_recipients_notification_id_index " +
            "ON user_notification_recipients (notification_id)";

    @Override
    protected void migrate(Statement st) throws SQLException {
        st.execute(INDEX);
    }

    @Override
    protected boolean isRunningInTransaction() {
        // PostgreSQL rejects CREATE INDEX CONCURRENTLY inside a transaction block.
        return false;
    }
}
