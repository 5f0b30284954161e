/*
 * Adds a nullable integer site_id column to comment_attachments, comments it and builds its index
 * concurrently, with every step repeatable.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * This migration adds a new column 'site_id' to table 'comment_attachments'.
 */
public class Migration20200716182412AddSiteIdColumnToCommentAttachments extends AbstractDatabaseMigration {

    @Override
    protected void migrate(Statement st) throws SQLException {
        st.execute("ALTER TABLE public.comment_attachments ADD COLUMN IF NOT EXISTS site_id INTEGER");
        st.execute("COMMENT ON COLUMN comment_attachments.site_id IS 'The ID of the site the comment attachments belong to.'");
        // CONCURRENTLY builds the index without blocking writes, but PostgreSQL refuses it inside
        // a transaction block, which is why isRunningInTransaction answers false.
        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS comment_attachments_site_id_index ON public.comment_attachments (site_id)");
    }

    @Override
    protected boolean isRunningInTransaction() {
       return false;
    }
}
