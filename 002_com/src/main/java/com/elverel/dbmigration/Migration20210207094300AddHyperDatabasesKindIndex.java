/*
 * Adds an index on hyper_databases.kind, built concurrently. PostgreSQL does not allow that inside
 * a transaction block, and isRunningInTransaction here returns false.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20210207094300AddHyperDatabasesKindIndex extends AbstractDatabaseMigration
{
    @Override
    protected boolean isRunningInTransaction()
    {
        return false;
    }

    @Override
    protected void migrate(Statement st) throws SQLException
    {
        st.execute("CREATE INDEX CONCURRENTLY index_hyper_databases_on_kind "
            + "ON public.hyper_databases(kind);");
    }
}
