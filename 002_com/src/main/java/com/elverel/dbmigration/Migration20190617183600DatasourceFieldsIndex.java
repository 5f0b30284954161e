/*
 * Adds two indexes on datasource_fields, a composite on (datasource_id, site_id) and one on
 * site_id alone, both built concurrently and skipped if already present.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20190617183600DatasourceFieldsIndex extends AbstractDatabaseMigration {
    @Override
    protected void migrate(final Statement st) throws SQLException {
        st.execute(
           "CREATE INDEX CONCURRENTLY IF NOT EXISTS index_datasource_fields_datasourceid_siteid " +
           "ON public.datasource_fields USING btree"
                + "(datasource_id, site_id);");

        // The composite cannot serve lookups on site_id alone because site_id is its second
        // column, so site_id gets this separate index.
        st.execute(
           "CREATE INDEX CONCURRENTLY IF NOT EXISTS index_datasource_fields_siteid " +
           "ON public.datasource_fields USING btree"
                + "(site_id);");
    }

    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }
}
