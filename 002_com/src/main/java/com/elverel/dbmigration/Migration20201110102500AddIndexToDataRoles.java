/*
 * Builds an index on data_roles.site_id concurrently. PostgreSQL rejects that inside a transaction
 * block, so isRunningInTransaction returns false, and IF NOT EXISTS lets reruns pass.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20201110102500AddIndexToDataRoles extends AbstractDatabaseMigration {
    @Override
    protected void migrate(Statement st) throws SQLException {
        String query = "CREATE INDEX CONCURRENTLY IF NOT EXISTS data_roles_site_id_idx ON data_roles (site_id)";
        st.execute(query);
    }

    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }
}
