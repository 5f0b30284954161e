/*
 * Creates the webhooks schema, documents it, and grants admin, read-only, application and public
 * roles their access, all through the Statement passed to migrate.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Create webhooks schema for tableauserver.
 */
public class Migration20180827125500CreateWebhooksSchema
    extends AbstractDatabaseMigration 
{
    public Migration20180827125500CreateWebhooksSchema() {
        super();
    }

    @Override
    protected void migrate(Statement st) throws SQLException {
        final String schemaName = "webhooks";

        // IF NOT EXISTS lets a rerun pass this step when the schema already exists instead of
        // failing.
        st.execute(String.format("CREATE SCHEMA IF NOT EXISTS %s", schemaName));
        st.execute(String.format("COMMENT ON SCHEMA %s IS 'schema for storing data " + 
            "used by the webhooks system'", schemaName));

        // grant the admin, read-only and application roles their access to the schema
        st.execute(String.format("GRANT ALL PRIVILEGES ON ALL TABLES IN SCHEMA %s " + 
            "TO %s WITH GRANT OPTION", schemaName, "tblwgadmin"));
        // The grant above reaches only tables that exist now, which is none in a new schema, so
        // default privileges extend ALL to tables the running role creates here later.
        st.execute(String.format("ALTER DEFAULT PRIVILEGES IN SCHEMA %s GRANT ALL " + 
            "PRIVILEGES ON TABLES TO %s", schemaName, "tblwgadmin"));
        // USAGE only lets a role look up objects in the schema; it grants no table access by
        // itself.
        st.execute(String.format("GRANT USAGE ON SCHEMA %s TO PUBLIC", schemaName));
        st.execute(String.format("GRANT USAGE ON SCHEMA %s TO %s", schemaName, "readonly"));
        st.execute(String.format("GRANT CREATE ON SCHEMA %s TO %s", schemaName, "rails"));
    }


    /**
     * Always true, so this migration marks itself as one that runs privileged.
     */
    @Override
    public boolean isRunningPrivileged() {
        return true;
    }
}
