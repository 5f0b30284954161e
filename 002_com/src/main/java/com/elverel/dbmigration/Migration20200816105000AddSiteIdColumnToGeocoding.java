/*
 * Adds a nullable integer site_id column to geocoding, describes it with a column comment, and
 * indexes it concurrently.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

/* Add site_id column to geocoding table */
public class Migration20200816105000AddSiteIdColumnToGeocoding extends AbstractDatabaseMigration {

    @Override
    protected void migrate(Statement st) throws SQLException {

        st.execute("ALTER TABLE public.geocoding ADD COLUMN IF NOT EXISTS site_id INTEGER");
        st.execute("COMMENT ON COLUMN geocoding.site_id IS 'The ID of the site the geocoding database belong to.'");
        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS geocoding_site_id_index ON public.geocoding (site_id)");
    }

    @Override
    protected boolean isRunningInTransaction() {
        // Returning false is required because a concurrent index build fails inside a transaction
        // block.
        return false;
                
    }

}
