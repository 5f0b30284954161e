/*
 * Builds a partial btree index on public.data_connections over (dbname, site_id) that covers only
 * rows with owner_type 'Workbook' and dbclass 'sqlproxy'. A catalog query first checks whether an
 * index of that name on that table is flagged invalid, and drops it concurrently if so. Both steps
 * must run outside a transaction.
 */
package com.elverel.dbmigration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Migration20210917153230CreatePartialIndexOndataConnectionsDBNameSiteId extends AbstractDatabaseMigration {
    @Override
    protected void migrate(Statement st) throws SQLException {
        // Drop the index if a previous concurrent build left it invalid
        boolean invalid;
        try (ResultSet rs = st.executeQuery(
                " SELECT 1" +
                " FROM pg_class pc" +
                " INNER JOIN pg_index pi ON  pi.indexrelid = pc.oid" +
                " INNER JOIN pg_class tab ON tab.oid = pi.indrelid AND pc.relnamespace = tab.relnamespace" +
                " WHERE " +
                " tab.relname = 'data_connections'" +
                " AND tab.relnamespace = 'public'::regnamespace" +
                " AND pc.relname = 'prtl_idx_data_connections_dbname_site_id'" +
                " AND pi.indisvalid = false")) {
            // rs.next() is true only when the named index exists on data_connections in public and
            // is invalid. A missing or valid index gives false.
            invalid = rs.next();
        }
        if (invalid) {
            st.execute("DROP INDEX CONCURRENTLY IF EXISTS public.prtl_idx_data_connections_dbname_site_id;");
        }

        // IF NOT EXISTS skips any relation already holding this name, even an invalid one, so the
        // drop above has to come first.
        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS  prtl_idx_data_connections_dbname_site_id" +
        " ON  public.data_connections " +
        "  USING btree (dbname  ASC , site_id  ASC ) TABLESPACE pg_default" +
        " WHERE owner_type = 'Workbook'" +
        " AND dbclass = 'sqlproxy';");
    }

    @Override
    protected boolean isRunningInTransaction() {
        // An index cannot be altered within a transaction block
        return false;
    }
}
