/*
 * Adds a nullable integer site_id column to mru_lists, comments it and indexes it concurrently;
 * each step is repeatable through IF NOT EXISTS.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * This migration adds a new column 'site_id' to table 'mru_lists'.
 */
public class Migration20200724095838AddSiteIdColumnToMruListsTable extends AbstractDatabaseMigration {

    @Override
    protected void migrate(Statement st) throws SQLException {
        st.execute("ALTER TABLE public.mru_lists ADD COLUMN IF NOT EXISTS site_id INTEGER");
        st.execute("COMMENT ON COLUMN mru_lists.site_id IS 'The ID of the site the MRU list belong to.'");
        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS mru_lists_site_id_index ON public.mru_lists (site_id)");
    }

    @Override
    protected boolean isRunningInTransaction() {
        // A concurrent index build cannot run inside a transaction block.
        return false;
    }
}
