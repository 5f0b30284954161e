/*
 * Adds a nullable integer site_id column to taggings, comments it and builds a concurrent index,
 * with every step repeatable.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * This migration adds a new column 'site_id' to table 'taggings'.
 */
public class Migration20200724095848AddSiteIdColumnToTaggingsTable extends AbstractDatabaseMigration {

    @Override
    protected void migrate(Statement st) throws SQLException {
        // Existing taggings rows get NULL, since no default is given.
        st.execute("ALTER TABLE public.taggings ADD COLUMN IF NOT EXISTS site_id INTEGER");
        st.execute("COMMENT ON COLUMN taggings.site_id IS 'The ID of the site the tagging belong to.'");
        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS taggings_site_id_index ON public.taggings (site_id)");
    }

    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }
}
