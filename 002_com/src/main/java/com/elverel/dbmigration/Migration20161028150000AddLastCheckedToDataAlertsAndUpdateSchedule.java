package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * <ul>
 *     <li>Adds the last_checked to the data_alerts table</li>
 *     <li>Change the activate data_alerts schedule to run every 5 minutes</li>
 * </ul>
 */
public class Migration20161028150000AddLastCheckedToDataAlertsAndUpdateSchedule extends AbstractDatabaseMigration {
    /**
     * Existing alerts get NULL in last_checked. Only a schedule named exactly 'Activate Alerts
     * Schedule' changes, and if none exists the update matches no rows without failing.
     */
    @Override
    protected void migrate(final Statement st) throws SQLException {
        // Add the "last_checked" column
        st.execute("ALTER TABLE data_alerts ADD COLUMN last_checked timestamp without time zone");
        st.execute("COMMENT ON COLUMN data_alerts.last_checked IS $$The last time at which the the alert was checked.$$");

        // Backgrounder should enqueue tasks to check data alerts every 5 minutes on average
        st.execute("UPDATE schedules SET minute_interval = 5, day_of_week_mask = 0 WHERE name = 'Activate Alerts Schedule'");
    }
}
