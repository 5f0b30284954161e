/*
 * Adds a nullable integer site_id column to mentions, comments it and indexes it concurrently, so
 * the migration must run outside a transaction.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * This migration adds a new column 'site_id' to table 'mentions'.
 */
public class Migration20200716182423AddSiteIdColumnToMentions extends AbstractDatabaseMigration {

    @Override
    protected void migrate(Statement st) throws SQLException {
        // Existing mentions rows get NULL, since the column has no default.
        st.execute("ALTER TABLE public.mentions ADD COLUMN IF NOT EXISTS site_id INTEGER");
        st.execute("COMMENT ON COLUMN mentions.site_id IS 'The ID of the site the mentions belong to.'");
        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS mentions_site_id_index ON public.mentions (site_id)");
    }

    @Override
    protected boolean isRunningInTransaction() {
       return false;
    }
}
