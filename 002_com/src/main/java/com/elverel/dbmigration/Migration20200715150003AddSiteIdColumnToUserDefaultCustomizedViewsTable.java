/*
 * Adds an integer site_id column to user_default_customized_views, comments it and builds a plain
 * index on it, each step repeatable through IF NOT EXISTS.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * This migration adds a new column 'site_id' to table 'user_default_customized_views'.
 */
public class Migration20200715150003AddSiteIdColumnToUserDefaultCustomizedViewsTable extends AbstractDatabaseMigration {

    @Override
    protected void migrate(Statement st) throws SQLException {
        // No default is given, so existing rows get NULL and PostgreSQL can add the column without
        // rewriting the table.
        st.execute("ALTER TABLE user_default_customized_views ADD COLUMN IF NOT EXISTS site_id INTEGER");
        st.execute("COMMENT ON COLUMN user_default_customized_views.site_id IS 'The ID of the site to which this entry belongs.'");
        st.execute("CREATE INDEX IF NOT EXISTS user_default_customized_views_site_id_index ON public.user_default_customized_views (site_id)");
    }

    @Override
    protected boolean isRunningInTransaction() {
       return false;
    }
}
