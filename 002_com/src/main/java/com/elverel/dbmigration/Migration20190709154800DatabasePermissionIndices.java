/*
 * Adds six concurrent B-tree indexes across authorizable_permission_sets, column_assets,
 * table_asset_sources and table_assets, on site_id and on authorizable, table_asset_id and
 * database_id columns. Each statement stands alone: a failure leaves the earlier indexes in place,
 * and IF NOT EXISTS lets a rerun skip them.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20190709154800DatabasePermissionIndices extends AbstractDatabaseMigration {
    @Override
    protected void migrate(final Statement st) throws SQLException {
        // authorizable_id comes first, so this index also serves lookups on authorizable_id alone
        // but not on authorizable_type alone.
        st.execute(
           "CREATE INDEX CONCURRENTLY IF NOT EXISTS index_authorizable_permission_sets_authid_authtype " +
           "ON public.authorizable_permission_sets USING btree" +
                "(authorizable_id, authorizable_type);");

        st.execute(
            "CREATE INDEX CONCURRENTLY IF NOT EXISTS index_column_assets_siteid " +
            "ON public.column_assets USING btree" +
            "(site_id);");

        st.execute(
           "CREATE INDEX CONCURRENTLY IF NOT EXISTS index_table_asset_sources_siteid " +
           "ON public.table_asset_sources USING btree" +
                "(site_id);");

        st.execute(
             "CREATE INDEX CONCURRENTLY IF NOT EXISTS index_table_asset_sources_tableassetid " +
             "ON public.table_asset_sources USING btree" +
                 "(table_asset_id);");

        st.execute(
            "CREATE INDEX CONCURRENTLY IF NOT EXISTS index_table_assets_siteid " +
            "ON public.table_assets USING btree" +
            "(site_id);");

        st.execute(
            "CREATE INDEX CONCURRENTLY IF NOT EXISTS index_table_assets_databaseid " +
            "ON public.table_assets USING btree" +
            "(database_id);");
    }

    @Override
    protected boolean isRunningInTransaction() {
        // Returns false because concurrent index builds cannot run in a transaction block.
        return false;
    }
}
