/*
 * Adds btree indexes on projects_contents.project_id and permission_set_items.capability_id
 * without blocking writes, by using CREATE INDEX CONCURRENTLY. Each helper first drops any index
 * of the target name on that public table that pg_index flags as not valid, then creates the index
 * if the name is absent. Running the drop first means an interrupted earlier build is replaced
 * rather than silently kept. The two helpers touch different tables and run one after the other.
 * If the first fails, the exception stops the second from running.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20210108145654MissingIndexesOnFKs extends AbstractDatabaseMigration {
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
                + " tab.relname = 'projects_contents' AND tab.relnamespace = 'public'::regnamespace AND pc.relname = 'index_projects_contents_project_id' AND pi.indisvalid = false ) THEN"
                + " DROP INDEX IF EXISTS public.index_projects_contents_project_id; END IF; END $$;");
        // If the name already belongs to a valid index, this statement is skipped, so the
        // migration can be rerun.
        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS index_projects_contents_project_id ON public.projects_contents USING btree (project_id ASC ) TABLESPACE pg_default ;");
    }

    private void createSecondIndex(Statement st) throws SQLException {
        // If there is an INVALID index from failed CONCURRENTLY run it needs to be deleted to create a new valid index
        st.execute("DO $$ "
                + " BEGIN IF EXISTS ("
                + " SELECT 1 FROM pg_class pc INNER JOIN pg_index pi ON "
                + " pi.indexrelid = pc.oid INNER JOIN pg_class tab ON tab.oid = pi.indrelid AND pc.relnamespace = tab.relnamespace WHERE "
                + " tab.relname = 'permission_set_items' AND tab.relnamespace = 'public'::regnamespace AND pc.relname = 'index_permission_set_items_capability_id' AND pi.indisvalid = false ) THEN"
                + " DROP INDEX IF EXISTS public.index_permission_set_items_capability_id; END IF; END $$;");
        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS index_permission_set_items_capability_id ON public.permission_set_items USING btree (capability_id ASC ) TABLESPACE pg_default ;");
    }

    /**
     * Returns false, since CREATE INDEX CONCURRENTLY cannot run inside a transaction block.
     */
    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }
}
