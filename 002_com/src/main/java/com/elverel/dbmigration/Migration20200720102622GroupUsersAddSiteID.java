/*
 * Adds an integer site_id column to group_users, comments it and builds a concurrent index, with
 * every statement built from one table name.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20200720102622GroupUsersAddSiteID extends AbstractDatabaseMigration {

    @Override
    protected void migrate(Statement st) throws SQLException {
        final String tableName = "group_users";
        st.execute("ALTER TABLE public." + tableName + " ADD COLUMN IF NOT EXISTS site_id INTEGER");
        st.execute("COMMENT ON COLUMN " + tableName + ".site_id IS 'Site ID of the " + tableName + ".'");
        // With tableName "group_users", the index is named group_users_site_id_index.
        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS " + tableName + "_site_id_index ON public. " + tableName + " (site_id)");
    }

    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }
}
