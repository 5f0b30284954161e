/*
 * Replaces the next_gen_permissions index on (authorizable_type, grantee_type, capability_id) with
 * a unique index that adds authorizable_id and grantee_id.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20160602195010AddNextGenPermissionsUniqueIndex extends AbstractWithConfigDatabaseMigration {
    @Override
    protected boolean isRunningInTransaction() { return false; }

    @Override
    protected void migrate(Statement st) throws SQLException {
        // The build fails if two rows share all five values. The old index is dropped only after
        // this build succeeds.
        st.execute("      CREATE UNIQUE INDEX CONCURRENTLY index_next_gen_permissions_unique          ON next_gen_permissions(authorizable_type, grantee_type, capability_id, authorizable_id, grantee_id);");
        st.execute("      DROP INDEX CONCURRENTLY IF EXISTS index_next_gen_permissions_on_auth_type_and_grant_type_and_cap;");
    }
}
