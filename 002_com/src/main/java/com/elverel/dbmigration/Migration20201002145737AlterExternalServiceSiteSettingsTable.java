/*
 * Deletes duplicate site_id rows from external_service_site_settings, then replaces the existing
 * site_id index with a unique one.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20201002145737AlterExternalServiceSiteSettingsTable extends AbstractDatabaseMigration {

  @Override
  protected void migrate(Statement st) throws SQLException {
    // Keeps only the lowest id per site_id so that the unique index below can be built; rows with
    // a NULL site_id fall into one partition and are thinned the same way.
    st.execute("DELETE FROM external_service_site_settings\n" + 
        "WHERE id IN (\n" + 
        "  SELECT id\n" + 
        "  FROM (\n" + 
        "    SELECT id, row_number() OVER w as rnum\n" + 
        "    FROM external_service_site_settings\n" + 
        "    WINDOW w AS (PARTITION BY site_id ORDER BY id)\n" + 
        "  ) t\n" + 
        "WHERE t.rnum > 1);");
    st.execute("DROP INDEX CONCURRENTLY IF EXISTS unique_site_id_on_external_service_site_settings");
    st.execute("CREATE UNIQUE INDEX CONCURRENTLY unique_site_id_on_external_service_site_settings\n" + 
        "  ON public.external_service_site_settings(site_id)");
    // The old index is dropped last, so site_id stays indexed at every step.
    st.execute("DROP INDEX CONCURRENTLY IF EXISTS external_service_site_settings_site_id");
  }

  @Override
  protected boolean isRunningInTransaction() {
    return false;
  }
}
