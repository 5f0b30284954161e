/*
 * Gives materialize_views_job_sos_directory a nullable integer site_id column and a column
 * comment, then rebuilds the site_id index concurrently from scratch.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

/* This migration adds site_id column to materialize_views_job_sos_directory table */
public class Migration20200812094637AddSiteIdToMaterializeViewsJobSosDirectoryTable extends AbstractDatabaseMigration {

    @Override
    protected void migrate(Statement st) throws SQLException {

        String tableName = "materialize_views_job_sos_directory";

        st.execute("ALTER TABLE public." + tableName + " ADD COLUMN IF NOT EXISTS site_id INTEGER"); 
        st.execute("COMMENT ON COLUMN " +tableName+ ".site_id IS 'Site ID of the " +tableName+ ".'");
        // An invalid index left by a failed concurrent build would satisfy IF NOT EXISTS, so it is
        // dropped before the index is created again.
        st.execute("DROP INDEX CONCURRENTLY IF EXISTS "+ tableName +"_site_id_index");
        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS " +tableName+ "_site_id_index ON public. " +tableName+" (site_id)"); 
    }

    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }
    
}
