package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Adds the following indexes to the data alerts table:
 * <ul>
 *     <li>An index on data_alerts.site_id</li>
 *     <li>An index on data_alerts.last_checked</li>
 * </ul>
 */
public class Migration20161028151000AddIndexesToDataAlerts extends AbstractDatabaseMigration {
    @Override
    protected void migrate(final Statement st) throws SQLException {
        // A failed concurrent build leaves an invalid index under this name, so each index is
        // dropped first if present, which lets a rerun rebuild it.
        st.execute("DROP INDEX CONCURRENTLY IF EXISTS idx_data_alerts_on_site_id;");
        st.execute("CREATE INDEX CONCURRENTLY idx_data_alerts_on_site_id ON data_alerts (site_id);");
        st.execute("DROP INDEX CONCURRENTLY IF EXISTS idx_data_alerts_on_last_checked;");
        st.execute("CREATE INDEX CONCURRENTLY idx_data_alerts_on_last_checked ON data_alerts (last_checked);");
    }

    /**
     * CREATE INDEX CONCURRENTLY is rejected inside a transaction block.
     */
    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }
}
