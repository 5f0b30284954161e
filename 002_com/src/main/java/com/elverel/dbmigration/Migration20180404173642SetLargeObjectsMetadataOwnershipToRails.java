package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Transfers ownership of all large objects to the rails role, provided the
 * current user may update pg_largeobject_metadata. Runs privileged.
 */
public class Migration20180404173642SetLargeObjectsMetadataOwnershipToRails extends AbstractDatabaseMigration {

    /**
     * pg_authid is readable only by superusers. If no role named rails exists, the subquery yields
     * NULL, the <> test is never true, and nothing changes. Objects already owned by rails are
     * skipped.
     */
    @Override
    protected void migrate(final Statement st) throws SQLException {
        // Only update the metadata table when the current user has the update privilege on it.
        st.execute("DO $$ " +
                    "BEGIN " +
                        "IF has_table_privilege(CURRENT_USER, 'pg_catalog.pg_largeobject_metadata', 'update') THEN " +
                            "UPDATE pg_catalog.pg_largeobject_metadata " +
                               "SET lomowner = (SELECT oid FROM pg_catalog.pg_authid WHERE rolname = 'rails' LIMIT 1) " +
                             "WHERE lomowner <> (SELECT oid FROM pg_catalog.pg_authid WHERE rolname = 'rails' LIMIT 1); " +
                        "END IF; " +
                   "END $$");
    }

    @Override
    public boolean isRunningPrivileged() {
        return true;
    }
}
