package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20160809013129AddTrustedTicketsGuidIndex extends AbstractWithConfigDatabaseMigration {

    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }

    @Override
    protected void migrate(Statement st) throws SQLException {
        // Fails if two trusted_tickets rows already share a guid; afterwards duplicate guids are
        // rejected.
        // Any index left under this name by an earlier run is dropped first.
        st.execute("DROP INDEX CONCURRENTLY IF EXISTS trusted_tickets_guid_unique;");
        st.execute( "      CREATE UNIQUE INDEX CONCURRENTLY trusted_tickets_guid_unique ON trusted_tickets USING btree (guid);"
                );
    }
}
