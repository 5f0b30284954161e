/*
 * Drops the partial index gt_gid_aid_p_cap19 concurrently, with IF EXISTS making it a no-op if
 * absent. The capability 19 and 34 index added by
 * AddInheritedProjectLeaderIndexOnNextGenPermissions is untouched.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20170505105932DropProjectLeaderIndexOnNextGenPermissions extends AbstractDatabaseMigration {

    @Override
    protected void migrate(final Statement st) throws SQLException {
        // drop (cheap)
        String dropIndex = "DROP INDEX CONCURRENTLY IF EXISTS gt_gid_aid_p_cap19;";

        st.execute(dropIndex);

    }

    @Override
    protected boolean isRunningInTransaction() { return false; }

}
