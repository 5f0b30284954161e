/*
 * Adds a nullable integer site_id column to site_user_prefs, comments it, and indexes it
 * concurrently. The IF NOT EXISTS guards let a rerun skip the column and index if they already
 * exist.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20200728120321SiteUserPrefsAddSiteID extends AbstractDatabaseMigration{

    @Override
    protected void migrate(Statement st) throws SQLException {

        String tableName = "site_user_prefs";

        st.execute("ALTER TABLE public." + tableName + " ADD COLUMN IF NOT EXISTS site_id INTEGER"); 
        st.execute("COMMENT ON COLUMN " +tableName+ ".site_id IS 'Site ID of the " +tableName+ ".'");
        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS " +tableName+ "_site_id_index ON public. " +tableName+ " (site_id)"); 
    }

    @Override
    protected boolean isRunningInTransaction() {
        // PostgreSQL rejects CREATE INDEX CONCURRENTLY inside a transaction block, so this
        // migration opts out of one.
        return false;
    }
}
