package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Creates a unique index on tds_datasource_models(tds_xml_sos_id)
 *
 */
public class Migration20200302110834AddTdsXmlSosIdColumnIndex extends AbstractDatabaseMigration {

	@Override
	protected void migrate(Statement st) throws SQLException {
		// Fails if existing rows repeat a tds_xml_sos_id.
		// Any index left under this name by an earlier run is dropped first.
		st.execute("DROP INDEX CONCURRENTLY IF EXISTS tds_datasource_models_tds_xml_sos_id_uindex;");
		st.execute("CREATE UNIQUE INDEX CONCURRENTLY tds_datasource_models_tds_xml_sos_id_uindex ON tds_datasource_models (tds_xml_sos_id)");
	}

	/**
	 * CONCURRENTLY cannot run inside a transaction block.
	 */
	@Override
	protected boolean isRunningInTransaction() {
		return false;
	}

}
