/*
 * Adds unique indexes over (luid, site_luid) to tds_datasource_files and
 * tds_datasource_model_fields, each built concurrently and skipped if an index of that name
 * already exists.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20201022173737AddTdsDatasourceSiteLUIDConstraints extends AbstractDatabaseMigration {
	@Override
	protected void migrate(Statement st) throws SQLException {
		st.execute("CREATE UNIQUE INDEX CONCURRENTLY IF NOT EXISTS unique_index_tds_datasource_files_luid_site_luid ON tds_datasource_files(luid, site_luid);");
		st.execute("CREATE UNIQUE INDEX CONCURRENTLY IF NOT EXISTS unique_index_tds_datasource_model_fields_luid_site_luid ON tds_datasource_model_fields(luid, site_luid);");
	}

	@Override
	protected boolean isRunningInTransaction() {
		// CREATE INDEX CONCURRENTLY cannot run in a transaction block, so this returns false.
		return false;
	}
}
