/*
 * Creates the messagebus schema, documents it, and grants schema and table privileges to several
 * roles through one JDBC statement; the migration reports itself as privileged.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20191031131830CreateMessageBusSchema extends AbstractDatabaseMigration {

	@Override
	protected void migrate(Statement st) throws SQLException {
		String schema = "messagebus";
		// IF NOT EXISTS lets a rerun pass when the schema already exists.
		st.execute("CREATE SCHEMA IF NOT EXISTS " + schema);
		st.execute("COMMENT ON SCHEMA " + schema + " IS 'schema for storing data used by the message bus service'");
		// This covers only tables existing now; the next statement extends the grant to tables
		// created later.
		st.execute("GRANT ALL PRIVILEGES ON ALL TABLES IN SCHEMA " + schema + " TO tblwgadmin WITH GRANT OPTION");
		st.execute("ALTER DEFAULT PRIVILEGES IN SCHEMA " + schema + " GRANT ALL PRIVILEGES ON TABLES TO tblwgadmin");
		st.execute("GRANT ALL PRIVILEGES ON SCHEMA " + schema + " TO rails");
		st.execute("GRANT USAGE ON SCHEMA " + schema + " TO PUBLIC");
		st.execute("GRANT USAGE ON SCHEMA " + schema + " TO readonly");
	}

	@Override
	public boolean isRunningPrivileged() {
		return true;
	}
}
