package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20180117000000CreateExtensionsServicesTables extends com.elverel.dbmigration.AbstractDatabaseMigration {
  @Override
  protected void migrate(Statement st) throws SQLException {
    // This is concatenated unquoted into every statement below, so it must stay a plain lowercase
    // identifier.
    String schemaName = "extensions";

    // Create the schema
    st.execute("CREATE SCHEMA IF NOT EXISTS " + schemaName);

    // Add a comment on it
    st.execute("COMMENT ON SCHEMA " + schemaName + " IS 'schema for storing data used by the extensions services'");

    // Grant all privileges on all tables in this schema (to any tables added
    // to this schema in the future as well)
    st.execute("GRANT ALL PRIVILEGES ON ALL TABLES IN SCHEMA " + schemaName + " TO tblwgadmin WITH GRANT OPTION");

    // Unlike the grant above, which reaches only tables that exist now, this covers tables created
    // later in the schema by the role running this migration.
    st.execute("ALTER DEFAULT PRIVILEGES IN SCHEMA " + schemaName + " GRANT ALL PRIVILEGES ON TABLES TO tblwgadmin");

    // Grant usage to all users
    st.execute("GRANT USAGE ON SCHEMA " + schemaName + " TO PUBLIC");

    // make sure readonly is also granted usage
    st.execute("GRANT USAGE ON SCHEMA " + schemaName + " TO readonly");

    // finally, grant rails the ability to create tables under this schema
    st.execute("GRANT CREATE ON SCHEMA " + schemaName + " TO rails");
  }

  @Override
	public boolean isRunningPrivileged() {
	    return true;
	}
}
