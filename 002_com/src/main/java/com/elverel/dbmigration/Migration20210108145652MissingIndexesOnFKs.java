package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Adds btree indexes on flow_runs.flow_run_spec_id and flow_runs.task_id.
 */
public class Migration20210108145652MissingIndexesOnFKs extends AbstractDatabaseMigration {
    @Override
    protected void migrate(Statement st) throws SQLException {
        createFirstIndex(st);
        createSecondIndex(st);
    }

    private void createFirstIndex(Statement st) throws SQLException {
        // If there is an INVALID index from failed CONCURRENTLY run it needs to be deleted to create a new valid index
        st.execute("DO $$ "
                + " BEGIN IF EXISTS ("
                + " SELECT 1 FROM pg_class pc INNER JOIN pg_index pi ON "
                + " pi.indexrelid = pc.oid INNER JOIN pg_class tab ON tab.oid = pi.indrelid AND pc.relnamespace = tab.relnamespace WHERE "
                + " tab.relname = 'flow_runs' AND tab.relnamespace = 'public'::regnamespace AND pc.relname = 'index_flow_runs_flow_run_spec_id' AND pi.indisvalid = false ) THEN"
                + " DROP INDEX IF EXISTS public.index_flow_runs_flow_run_spec_id; END IF; END $$;");
        // IF NOT EXISTS matches by name only, so an invalid leftover has to be dropped first or it
        // would be silently kept. Once a valid index exists, a rerun does nothing.
        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS index_flow_runs_flow_run_spec_id ON public.flow_runs USING btree (flow_run_spec_id ASC ) TABLESPACE pg_default ;");
    }

    private void createSecondIndex(Statement st) throws SQLException {
        // If there is an INVALID index from failed CONCURRENTLY run it needs to be deleted to create a new valid index
        st.execute("DO $$ "
                + " BEGIN IF EXISTS ("
                + " SELECT 1 FROM pg_class pc INNER JOIN pg_index pi ON "
                + " pi.indexrelid = pc.oid INNER JOIN pg_class tab ON tab.oid = pi.indrelid AND pc.relnamespace = tab.relnamespace WHERE "
                + " tab.relname = 'flow_runs' AND tab.relnamespace = 'public'::regnamespace AND pc.relname = 'index_flow_runs_task_id' AND pi.indisvalid = false ) THEN"
                + " DROP INDEX IF EXISTS public.index_flow_runs_task_id; END IF; END $$;");
        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS index_flow_runs_task_id ON public.flow_runs USING btree (task_id ASC ) TABLESPACE pg_default ;");
    }

    /**
     * CREATE INDEX CONCURRENTLY cannot run inside a transaction block, so this must stay false.
     */
    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }
}
