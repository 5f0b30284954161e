/*
 * Creates the tds_service schema if it is absent, comments it, and grants privileges on it to
 * several roles, in a migration that reports itself as running privileged.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Creates an empty TDSService schema
 *
 */
public class Migration20190326185559CreateTDSServiceSchema extends AbstractDatabaseMigration {

	@Override
	protected void migrate(Statement st) throws SQLException {
		String schemaName = "tds_service";
		st.execute("CREATE SCHEMA IF NOT EXISTS "+schemaName);
		st.execute("COMMENT ON SCHEMA "+schemaName+" IS 'schema for storing data used by the tds service'");
		st.execute("GRANT ALL PRIVILEGES ON ALL TABLES IN SCHEMA "+schemaName+" TO tblwgadmin WITH GRANT OPTION");
		// The grant above reaches only tables that exist now, while this default extends it to
		// tables created in the schema later.
		st.execute("ALTER DEFAULT PRIVILEGES IN SCHEMA "+schemaName+" GRANT ALL PRIVILEGES ON TABLES TO tblwgadmin");
		st.execute("GRANT ALL PRIVILEGES ON SCHEMA "+schemaName+" TO rails");
		st.execute("GRANT USAGE ON SCHEMA "+schemaName+" TO PUBLIC");
		st.execute("GRANT USAGE ON SCHEMA "+schemaName+" TO readonly");
	}

	@Override
	public boolean isRunningPrivileged() {
		return true;
	}

}
