/*
 * Creates an index on public.system_users(friendly_name) with a plain, non-concurrent build. The
 * build blocks writes to that table while it runs and fails on a rerun once the index exists.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20211007144501AddSystemUsersIndexesForSOLRMigration extends AbstractDatabaseMigration
{
    @Override
    protected void migrate(Statement st) throws SQLException {
        st.execute("CREATE INDEX index_system_users_on_friendly_name ON public.system_users(friendly_name);");
    }

    @Override
    protected boolean isRunningInTransaction()
    {
        return false;
    }
}
