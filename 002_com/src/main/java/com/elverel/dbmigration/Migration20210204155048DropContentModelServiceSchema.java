/*
 * Removes the content_model_service schema together with everything in it; IF EXISTS turns a run
 * on a database without that schema into a no-op.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20210204155048DropContentModelServiceSchema extends AbstractDatabaseMigration
{
    @Override
    public boolean isRunningPrivileged()
    {
        return true;
    }

    @Override
    protected void migrate(Statement st) throws SQLException
    {
        st.execute("DROP SCHEMA IF EXISTS content_model_service CASCADE");
    }
}
