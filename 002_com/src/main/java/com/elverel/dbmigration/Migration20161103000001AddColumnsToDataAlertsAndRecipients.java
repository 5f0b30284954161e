package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Adds the following columns
 *
 * "notification_interval_in_minutes" INT to data_alerts to keep track of the interval at which we should avoid sending notifications about data alerts
 * "last_sent" TIMESTAMP to data_alerts_recipients for determining whether it is time to send a notification to a recipient
 * "last_state" BOOLEAN to data_alerts_recipients for determining whether the condition has transitioned from false to true since the last check (indicating it is time to send)
 */
public class Migration20161103000001AddColumnsToDataAlertsAndRecipients extends AbstractDatabaseMigration {
    @Override
    protected void migrate(final Statement st) throws SQLException {
        st.execute("ALTER TABLE data_alerts ADD COLUMN notification_interval_in_minutes integer");
        // The 60-minute default applies only to rows inserted later. Existing alerts stay NULL
        // until the next migration fills them.
        st.execute("ALTER TABLE data_alerts ALTER COLUMN notification_interval_in_minutes SET DEFAULT 60");
        st.execute("COMMENT ON COLUMN data_alerts.notification_interval_in_minutes IS $$The interval in minutes in which to send no more than one alert.$$");

        // last_sent stays NULL for existing recipients.
        st.execute("ALTER TABLE data_alerts_recipients ADD COLUMN last_sent timestamp without time zone");
        st.execute("COMMENT ON COLUMN data_alerts_recipients.last_sent IS $$The last time at which the the alert was sent to the user.$$");

        // last_state has no default and stays nullable, so existing recipients hold NULL, which is
        // neither true nor false.
        st.execute("ALTER TABLE data_alerts_recipients ADD COLUMN last_state boolean");
        st.execute("COMMENT ON COLUMN data_alerts_recipients.last_state IS $$Whether the condition evaluated to true or false for the user the last time it was checked.$$");
    }
}
