/*
 * Fills NULL notification_interval_in_minutes with 60, the column's default. Rows that existed
 * when the column was added stay NULL, which would block the later SET NOT NULL.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20161103000002UpdateNullsForDataAlertsNotificationIntervalInMinutes extends AbstractDatabaseMigration {
    @Override
    protected void migrate(final Statement st) throws SQLException {
        st.execute("UPDATE data_alerts SET notification_interval_in_minutes = 60 WHERE notification_interval_in_minutes IS NULL");
    }
}
