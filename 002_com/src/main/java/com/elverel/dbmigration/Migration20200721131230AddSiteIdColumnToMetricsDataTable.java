/*
 * Adds an integer site_id column to metrics_data, comments it and indexes it concurrently,
 * building each statement from one table name.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20200721131230AddSiteIdColumnToMetricsDataTable extends AbstractDatabaseMigration {

    @Override
    protected void migrate(Statement st) throws SQLException {
        final String tableName = "metrics_data";
        // The table name is unqualified, so it resolves through search_path; the index becomes
        // metrics_data_site_id_index.
        st.execute("ALTER TABLE " + tableName + " ADD COLUMN IF NOT EXISTS site_id INTEGER");
        st.execute("COMMENT ON COLUMN " + tableName + ".site_id IS 'Site ID of the " + tableName + ".'");
        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS " + tableName + "_site_id_index ON " + tableName + " (site_id)");
    }

    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }
}
