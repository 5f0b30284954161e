package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Adds the following new columns to the sites table:
 * 1. "data_alerts_enabled" a boolean indicating whether data alerts are enabled in a given site
 * 2. "data_alerts_check_frequency" an integer indicating how many minutes to wait between site checks for activating alerts
 */
public class Migration20161026134635AddDataAlertsSettingsToSites extends AbstractDatabaseMigration {
    @Override
    protected void migrate(final Statement st) throws SQLException {
        // add columns
        st.execute("ALTER TABLE sites ADD COLUMN data_alerts_enabled boolean");
        // Setting the default after adding the column leaves existing rows NULL, because the
        // default applies only to later inserts. A separate backfill is needed.
        st.execute("ALTER TABLE sites ALTER COLUMN data_alerts_enabled SET DEFAULT true");
        st.execute("COMMENT ON COLUMN sites.data_alerts_enabled IS $$Setting for enabling/disabling data driven alerts on a site$$");

        st.execute("ALTER TABLE sites ADD COLUMN data_alerts_check_frequency integer");
        // Defaults to 60 minutes between checks. Existing rows again stay NULL.
        st.execute("ALTER TABLE sites ALTER COLUMN data_alerts_check_frequency SET DEFAULT 60");
        st.execute("COMMENT ON COLUMN sites.data_alerts_check_frequency IS $$Setting for how frequently to check data driven alert conditions (in minutes)$$");
    }
}
