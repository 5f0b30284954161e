/*
 * Builds a btree index on data_connections over site_id, owner_type and dbclass concurrently.
 * Before that, it removes a same-named index only if the PostgreSQL catalog marks it invalid.
 */
package com.elverel.dbmigration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Migration20201007153823CreateIndexindexdataconnectionssiteidownertypedbclass extends
    AbstractDatabaseMigration {

  @Override
  protected void migrate(Statement st) throws SQLException {
    // Looks the index up through pg_index, joined to pg_class for both the index and its table in
    // the public namespace; indisvalid is false when a concurrent build did not finish.
    final String findInvalidIndex =
        "SELECT 1 FROM pg_class pc INNER JOIN pg_index pi ON  pi.indexrelid = pc.oid "
            + "INNER JOIN pg_class tab ON tab.oid = pi.indrelid AND pc.relnamespace = tab.relnamespace "
            + "WHERE  tab.relname = 'data_connections' AND tab.relnamespace = 'public'::regnamespace "
            + "AND pc.relname = 'index_data_connections_site_id_owner_type_dbclass' AND pi.indisvalid = false";
    boolean invalidIndexExists;
    try (ResultSet rs = st.executeQuery(findInvalidIndex)) {
      invalidIndexExists = rs.next();
    }
    if (invalidIndexExists) {
      final String dropInvalidIndex =
          "DROP INDEX CONCURRENTLY IF EXISTS public.index_data_connections_site_id_owner_type_dbclass;";
      st.execute(dropInvalidIndex);
    }

    // IF NOT EXISTS leaves a valid existing index untouched, so a rerun changes nothing.
    final String createIndex = "CREATE INDEX CONCURRENTLY IF NOT EXISTS "
        + "index_data_connections_site_id_owner_type_dbclass ON public.data_connections "
        + "USING btree (site_id ASC, owner_type ASC , dbclass ASC) TABLESPACE pg_default ;";
    st.execute(createIndex);
  }

  @Override
  protected boolean isRunningInTransaction() {
    return false;
  }
}
