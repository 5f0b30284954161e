/*
 * Adds a btree index on system_users.subscription_licensing_role_id concurrently, outside a
 * transaction. IF NOT EXISTS makes a rerun after success skip the build.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20180227121600AddIndexToSystemUsersOnSubscriptionLicensingRoleId extends AbstractDatabaseMigration {

    @Override
    protected void migrate(final Statement st) throws SQLException {
        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS index_system_users_on_subscription_licensing_role_id ON system_users USING btree (subscription_licensing_role_id)");
    }

    @Override
    protected boolean isRunningInTransaction() { return false; }
}
