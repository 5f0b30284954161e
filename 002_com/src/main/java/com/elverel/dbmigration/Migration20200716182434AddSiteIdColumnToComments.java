/*
 * Adds a nullable integer site_id column to comments, comments it and indexes it concurrently; IF
 * NOT EXISTS makes a rerun harmless.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * This migration adds a new column 'site_id' to table 'comments'.
 */
public class Migration20200716182434AddSiteIdColumnToComments extends AbstractDatabaseMigration {

    @Override
    protected void migrate(Statement st) throws SQLException {
        st.execute("ALTER TABLE public.comments ADD COLUMN IF NOT EXISTS site_id INTEGER");
        st.execute("COMMENT ON COLUMN comments.site_id IS 'The ID of the site the comments belong to.'");
        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS comments_site_id_index ON public.comments (site_id)");
    }

    /**
     * CREATE INDEX CONCURRENTLY cannot run inside a transaction block, so this answers false.
     */
    @Override
    protected boolean isRunningInTransaction() {
       return false;
    }
}
