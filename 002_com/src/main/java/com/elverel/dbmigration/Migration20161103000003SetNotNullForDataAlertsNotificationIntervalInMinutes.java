/*
 * Makes data_alerts.notification_interval_in_minutes mandatory; the statement fails if the
 * preceding migration left any NULL.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20161103000003SetNotNullForDataAlertsNotificationIntervalInMinutes extends AbstractDatabaseMigration {
    @Override
    protected void migrate(final Statement st) throws SQLException {
        st.execute("ALTER TABLE data_alerts ALTER COLUMN notification_interval_in_minutes SET NOT NULL");
    }
}
