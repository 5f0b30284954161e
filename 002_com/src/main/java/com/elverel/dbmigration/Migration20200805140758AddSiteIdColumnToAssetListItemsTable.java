/*
 * Adds a nullable integer site_id column to asset_list_items, comments it, and indexes it
 * concurrently. The IF NOT EXISTS guards, together with COMMENT ON overwriting any earlier
 * comment, let a second run succeed.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

/* Add site_id column to asset_list_items */

public class Migration20200805140758AddSiteIdColumnToAssetListItemsTable extends AbstractDatabaseMigration {

    @Override
    protected void migrate(Statement st) throws SQLException {

        st.execute("ALTER TABLE public.asset_list_items ADD COLUMN IF NOT EXISTS site_id INTEGER");
        st.execute("COMMENT ON COLUMN asset_list_items.site_id IS 'The ID of the site the asset list item belong to.'");
        // Must follow the ALTER TABLE, since the index refers to site_id.
        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS asset_list_items_site_id_index ON public.asset_list_items (site_id)");
    }

    @Override
    protected boolean isRunningInTransaction() {

        /* Creating index concurrently can't be run within a transaction */

        return false;
    }
    
}
