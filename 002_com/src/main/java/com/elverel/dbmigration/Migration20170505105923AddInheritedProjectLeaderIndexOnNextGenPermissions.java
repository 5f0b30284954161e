package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Adds a partial composite index on next_gen_permissions over grantee_type, grantee_id,
 * authorizable_id and permission, restricted to capabilities 19 and 34.
 */
public class Migration20170505105923AddInheritedProjectLeaderIndexOnNextGenPermissions extends AbstractDatabaseMigration {

    @Override
    protected void migrate(final Statement st) throws SQLException {

        // index addition (expensive)
        String roleIndex = "CREATE INDEX CONCURRENTLY IF NOT EXISTS gt_gid_aid_p_cap19_34 ON next_gen_permissions " +
                           "USING btree (grantee_type, grantee_id, authorizable_id, permission) " +
                           "WHERE (capability_id = 19 OR capability_id = 34);";
        // The planner uses this partial index only for queries whose condition implies
        // capability_id 19 or 34. IF NOT EXISTS makes a rerun a no-op.
        st.execute(roleIndex);

    }

    @Override
    protected boolean isRunningInTransaction() { return false; }

}
