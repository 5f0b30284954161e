/*
 * Gives flow_run_errors a nullable integer site_id column with a comment and a concurrently built
 * index named index_flow_run_errors_on_site_id.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

/* This migration adds site_id column to flow_run_errors table */
public class Migration20200821160058FlowRunErrorsAddSiteID extends AbstractDatabaseMigration {

    @Override
    protected void migrate(Statement st) throws SQLException {

        String tableName = "flow_run_errors";

        st.execute("ALTER TABLE public." + tableName + " ADD COLUMN IF NOT EXISTS site_id INTEGER"); 
        st.execute("COMMENT ON COLUMN " +tableName+ ".site_id IS 'Site ID of the " +tableName+ ".'");
        // Removes any earlier index of that name, valid or invalid, so the CREATE below always
        // builds a fresh one.
        st.execute("DROP INDEX CONCURRENTLY IF EXISTS index_"+ tableName +"_on_site_id");
        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS " +"index_"+tableName+ "_on_site_id ON public." +tableName+" (site_id)"); 
    }

    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }
}
