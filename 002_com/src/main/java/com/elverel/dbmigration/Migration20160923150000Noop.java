package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * No-op migration.
 */
public class Migration20160923150000Noop extends AbstractDatabaseMigration {

    /**
     * Override this function to specify how to run the database migrations.
     *
     * @param st A {@link Statement} to be used in all the database migrations.
     * @throws SQLException if an error occurs while if running the queries.
     */
    @Override
    protected void migrate(final Statement st) throws SQLException {
        // SELECT 1 reads no table and changes no data, so running this migration leaves the schema
        // as it was.
        st.execute("SELECT 1");
    }
}
