/*
 * Makes both data-alert setting columns on sites mandatory. It depends on the preceding migration
 * having filled every NULL, because SET NOT NULL fails while any NULL row remains.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Finally, change the columns to be NOT NULL
 */
public class Migration20161026135115SetNotNullForDataAlertsSettingsInSites extends AbstractDatabaseMigration {
    @Override
    protected void migrate(final Statement st) throws SQLException {
        st.execute("ALTER TABLE sites ALTER COLUMN data_alerts_enabled SET NOT NULL");
        st.execute("ALTER TABLE sites ALTER COLUMN data_alerts_check_frequency SET NOT NULL");
    }
}
