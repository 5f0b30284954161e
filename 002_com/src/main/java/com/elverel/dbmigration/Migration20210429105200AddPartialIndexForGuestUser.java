/*
 * Builds, without blocking writes, a partial index on users.site_role_id holding only rows where
 * site_role_id = 7; a query can use it only when its filter implies that condition.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20210429105200AddPartialIndexForGuestUser extends AbstractDatabaseMigration {
    @Override
    protected void migrate(Statement st) throws SQLException {
        st.execute("CREATE INDEX CONCURRENTLY guest_user_index ON users (site_role_id) WHERE site_role_id = 7;");
    }

    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }
}
