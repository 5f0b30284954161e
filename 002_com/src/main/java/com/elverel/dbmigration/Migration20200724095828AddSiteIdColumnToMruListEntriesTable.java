/*
 * Adds a nullable integer site_id column to mru_list_entries, comments it and builds a concurrent
 * index, so it must run outside a transaction.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * This migration adds a new column 'site_id' to table 'mru_list_entries'.
 */
public class Migration20200724095828AddSiteIdColumnToMruListEntriesTable extends AbstractDatabaseMigration {

    @Override
    protected void migrate(Statement st) throws SQLException {
        st.execute("ALTER TABLE public.mru_list_entries ADD COLUMN IF NOT EXISTS site_id INTEGER");
        st.execute("COMMENT ON COLUMN mru_list_entries.site_id IS 'The ID of the site the MRU list entry belong to.'");
        // IF NOT EXISTS on the index lets a rerun skip an index that is already present.
        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS mru_list_entries_site_id_index ON public.mru_list_entries (site_id)");
    }

    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }
}
