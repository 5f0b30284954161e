/*
 * Adds two btree indexes to mru_list_entries, one on (mru_list_id, used_at DESC, id DESC) and one
 * on (useable_type, useable_id), then drops index_mru_list_entries_on_mru_list_id. Before each
 * create, a same-named index that pg_index marks invalid is dropped. A failed CREATE INDEX
 * CONCURRENTLY leaves such an index behind, and IF NOT EXISTS would otherwise skip over it.
 * CONCURRENTLY is why isRunningInTransaction returns false.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20201209141927CreateAdditionalIndexesOnMruListEntries extends AbstractDatabaseMigration {
    @Override
    protected void migrate(Statement st) throws SQLException {
        createFirstIndex(st);
        createSecondIndex(st);
        // The old index is dropped only after both replacements exist. mru_list_id is the leading
        // column of the first new index, so lookups on it still have an index to use.
        dropExistingIndex(st);
    }

    private void createFirstIndex(Statement st) throws SQLException {
        // The DO block joins pg_class and pg_index to find this index on public.mru_list_entries
        // and drops it only when indisvalid is false. A valid index is kept, and the CREATE below
        // then does nothing.
        st.execute("DO $$ "
                + " BEGIN "
                + "IF EXISTS ( "
                + "SELECT 1 "
                + "FROM pg_class pc "
                + "INNER JOIN pg_index pi ON  "
                + "pi.indexrelid = pc.oid "
                + "INNER JOIN pg_class tab ON "
                + "tab.oid = pi.indrelid "
                + "AND pc.relnamespace = tab.relnamespace "
                + "WHERE  tab.relname = 'mru_list_entries' "
                + "AND tab.relnamespace = 'public'::regnamespace "
                + "AND pc.relname = 'index_mru_list_entries_on_mru_list_id_used_at_id' "
                + "AND pi.indisvalid = false "
                + ") "
                + "THEN "
                + "DROP INDEX IF EXISTS public.index_mru_list_entries_on_mru_list_id_used_at_id; "
                + "END IF; "
                + "END $$;");

        // Column order lets an equality match on mru_list_id be returned already sorted by used_at
        // DESC, then id DESC, from this one index.
        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS index_mru_list_entries_on_mru_list_id_used_at_id "
                + "ON public.mru_list_entries USING btree "
                + "(mru_list_id ASC, used_at DESC , id DESC) "
                + "TABLESPACE pg_default ;");
    }

    private void createSecondIndex(Statement st) throws SQLException {
        // Applies the same invalid-index check as createFirstIndex, here for the useable_type and
        // useable_id index.
        st.execute("DO $$ "
                + " BEGIN "
                + "IF EXISTS ( "
                + "SELECT 1 "
                + "FROM pg_class pc "
                + "INNER JOIN pg_index pi ON  "
                + "pi.indexrelid = pc.oid "
                + "INNER JOIN pg_class tab ON "
                + "tab.oid = pi.indrelid "
                + "AND pc.relnamespace = tab.relnamespace "
                + "WHERE  tab.relname = 'mru_list_entries' "
                + "AND tab.relnamespace = 'public'::regnamespace "
                + "AND pc.relname = 'index_mru_list_entries_on_useable_type_and_useable_id' "
                + "AND pi.indisvalid = false "
                + ") "
                + "THEN "
                + "DROP INDEX IF EXISTS public.index_mru_list_entries_on_useable_type_and_useable_id; "
                + "END IF; "
                + "END $$;");

        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS index_mru_list_entries_on_useable_type_and_useable_id "
                + "ON public.mru_list_entries USING btree "
                + "(useable_type ASC, useable_id ASC) "
                + "TABLESPACE pg_default ;");
    }

    private void dropExistingIndex(Statement st) throws SQLException {
        // CONCURRENTLY and IF EXISTS let this run while the table is in use and let a rerun
        // succeed after the index is gone.
        st.execute("DROP INDEX CONCURRENTLY IF EXISTS public.index_mru_list_entries_on_mru_list_id; ");
    }

    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }
}
