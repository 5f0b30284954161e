package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20170316080320CreateUniqueConstraintsOnLuidForBackgroundJob extends AbstractDatabaseMigration {

    @Override
    protected void migrate(final Statement st) throws SQLException {
        // Fails if duplicate (luid, site_id) pairs already exist, and leaves an invalid index
        // behind.
        // Any index left under this name by an earlier run is dropped first.
        st.execute("DROP INDEX CONCURRENTLY IF EXISTS background_jobs_luid_sites_id_unique_idx;");
        st.execute("CREATE UNIQUE INDEX CONCURRENTLY background_jobs_luid_sites_id_unique_idx ON background_jobs (luid, site_id)");
    }

    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }
}
