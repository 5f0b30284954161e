/*
 * Gives flow_models a nullable integer site_id column and a column comment, then builds
 * index_flow_models_on_site_id concurrently after dropping any earlier one.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

/* This migration adds site_id column to flow_models table */

public class Migration20200824125442FlowModelsAddSiteID extends AbstractDatabaseMigration {
    @Override
    protected void migrate(Statement st) throws SQLException {

        String tableName = "flow_models";

        st.execute("ALTER TABLE public." + tableName + " ADD COLUMN IF NOT EXISTS site_id INTEGER"); 
        st.execute("COMMENT ON COLUMN " +tableName+ ".site_id IS 'Site ID of the " +tableName+ ".'");
        st.execute("DROP INDEX CONCURRENTLY IF EXISTS index_"+ tableName +"_on_site_id");
        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS " +"index_"+tableName+ "_on_site_id ON public." +tableName+" (site_id)"); 
    }

    @Override
    protected boolean isRunningInTransaction() {
        // False is needed because PostgreSQL refuses both DROP INDEX CONCURRENTLY and CREATE INDEX
        // CONCURRENTLY inside a transaction.
        return false;
    }
}
