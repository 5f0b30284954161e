/*
 * Builds a partial B-tree index on next_gen_permissions that covers only rows with capability_id
 * 19. isRunningInTransaction reports false because PostgreSQL refuses CREATE INDEX CONCURRENTLY
 * inside a transaction block.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20160627181000AddIndexOnNextGenPermissionsForCapability19 extends AbstractWithConfigDatabaseMigration {

    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }

    @Override
    protected void migrate(Statement st) throws SQLException {
        // IF NOT EXISTS makes a rerun skip the build when the index name is already taken.
        st.execute(  "        CREATE INDEX CONCURRENTLY IF NOT EXISTS gt_gid_aid_p_cap19 "
                   + "           ON next_gen_permissions "
                   + "           USING btree (grantee_type, grantee_id, authorizable_id, permission) "
                   + "           WHERE capability_id = 19;");

    }
}
