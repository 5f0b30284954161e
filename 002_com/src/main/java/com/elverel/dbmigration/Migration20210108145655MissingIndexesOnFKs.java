/*
 * Adds a btree index on permission_set_items.permission_set_id with CREATE INDEX CONCURRENTLY. An
 * index of that name left not valid in pg_index is dropped first, so IF NOT EXISTS builds a fresh
 * one rather than keeping the broken one.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20210108145655MissingIndexesOnFKs extends AbstractDatabaseMigration {
    @Override
    protected void migrate(Statement st) throws SQLException {
        createFirstIndex(st);
    }

    private void createFirstIndex(Statement st) throws SQLException {
        // If there is an INVALID index from failed CONCURRENTLY run it needs to be deleted to create a new valid index
        st.execute("DO $$ "
                + " BEGIN IF EXISTS ("
                + " SELECT 1 FROM pg_class pc INNER JOIN pg_index pi ON "
                + " pi.indexrelid = pc.oid INNER JOIN pg_class tab ON tab.oid = pi.indrelid AND pc.relnamespace = tab.relnamespace WHERE "
                + " tab.relname = 'permission_set_items' AND tab.relnamespace = 'public'::regnamespace AND pc.relname = 'index_permission_set_items_permission_set_id' AND pi.indisvalid = false) THEN"
                + " DROP INDEX IF EXISTS public.index_permission_set_items_permission_set_id; END IF; END $$;");
        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS index_permission_set_items_permission_set_id ON public.permission_set_items USING btree (permission_set_id ASC ) TABLESPACE pg_default ;");
    }


    /**
     * Returns false, because PostgreSQL rejects concurrent index builds inside a transaction
     * block.
     */
    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }
}
