/*
 * Adds a unique index over (content_site_id, luid) to tds_datasource_models, so no two rows share
 * that pair.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

/*
Create a (content_site_id, luid) unique index to tds_datasource_models
*/

public class Migration20200410151948AddSiteIDDataSourceLUIDIndexToTDSDataSourceModelTable extends AbstractDatabaseMigration {
	@Override
	protected void migrate(Statement st) throws SQLException {
		st.execute("CREATE UNIQUE INDEX CONCURRENTLY IF NOT EXISTS unique_index_tds_datasource_models_on_luid_and_content_site_id ON tds_datasource_models(content_site_id, luid)");
	}

	@Override
	protected boolean isRunningInTransaction() {
		// False because PostgreSQL rejects CREATE INDEX CONCURRENTLY inside a transaction block.
		return false;
	}
}
