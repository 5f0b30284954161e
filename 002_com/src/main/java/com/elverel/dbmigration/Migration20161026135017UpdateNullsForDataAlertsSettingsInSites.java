package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Fill in missing data for sites to indicate whether data alerts are enabled and how frequently to check for activating alerts
 */
public class Migration20161026135017UpdateNullsForDataAlertsSettingsInSites extends AbstractDatabaseMigration {
    /**
     * Must run before the NOT NULL migration, which fails while any row still holds NULL. The
     * values match the column defaults, true and 60.
     */
    @Override
    protected void migrate(final Statement st) throws SQLException {
        // mark all sites as having data alerts enabled
        st.execute("UPDATE sites SET data_alerts_enabled = true WHERE data_alerts_enabled IS NULL");

        // for all sites set data alerts to be checked/reactivated on average once per hour
        st.execute("UPDATE sites SET data_alerts_check_frequency = 60 WHERE data_alerts_check_frequency IS NULL");
    }
}
