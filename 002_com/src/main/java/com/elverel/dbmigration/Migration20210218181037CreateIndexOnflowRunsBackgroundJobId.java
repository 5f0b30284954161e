/*
 * Creates a btree index on flow_runs.background_job_id concurrently, after clearing any invalid
 * leftover of the same name in the public schema. The catalog query joins pg_class and pg_index to
 * find that index on flow_runs with indisvalid false.
 */
package com.elverel.dbmigration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Migration20210218181037CreateIndexOnflowRunsBackgroundJobId extends AbstractDatabaseMigration
{
    @Override
    protected void migrate(Statement st) throws SQLException
    {
        createFirstIndex(st);
    }

    private void createFirstIndex(Statement st) throws SQLException
    {
        boolean invalidIndexExists;
        try (ResultSet rs = st.executeQuery("SELECT 1 " +
                "FROM pg_class pc " +
                "INNER JOIN pg_index pi ON  pi.indexrelid = pc.oid " +
                "INNER JOIN pg_class tab ON tab.oid = pi.indrelid AND pc.relnamespace = tab.relnamespace " +
                "WHERE  tab.relname = 'flow_runs' AND tab.relnamespace = 'public'::regnamespace AND pc.relname = 'index_flow_runs_background_job_id' AND pi.indisvalid = false"))
        {
            invalidIndexExists = rs.next();
        }
        // A failed concurrent build leaves an invalid index behind. CREATE INDEX IF NOT EXISTS
        // would then skip creation and keep the unusable one, so it is dropped first.
        if (invalidIndexExists)
        {
            st.execute("DROP INDEX CONCURRENTLY IF EXISTS public.index_flow_runs_background_job_id;");
        }

        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS index_flow_runs_background_job_id ON public.flow_runs USING btree (background_job_id ASC ) TABLESPACE pg_default ;");
    }

    @Override
    protected boolean isRunningInTransaction()
    {
        return false;
    }
}
