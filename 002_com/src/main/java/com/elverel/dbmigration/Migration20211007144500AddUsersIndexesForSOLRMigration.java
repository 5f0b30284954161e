/*
 * Creates an index on public.users(login_at) with a plain, non-concurrent build. The build blocks
 * writes to users while it runs and fails if the name already exists.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20211007144500AddUsersIndexesForSOLRMigration extends AbstractDatabaseMigration
{
    @Override
    protected void migrate(Statement st) throws SQLException {
        st.execute("CREATE INDEX index_users_on_login_at ON public.users(login_at);");
    }

    @Override
    protected boolean isRunningInTransaction()
    {
        return false;
    }
}
