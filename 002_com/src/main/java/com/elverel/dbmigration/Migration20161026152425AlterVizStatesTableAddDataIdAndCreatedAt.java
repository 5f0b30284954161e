package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Adds the data_id and created_at columns to viz_states and relaxes the customized view_id
 */
public class Migration20161026152425AlterVizStatesTableAddDataIdAndCreatedAt extends AbstractDatabaseMigration {
    @Override
    protected void migrate(final Statement st) throws SQLException {
        // Add the data_id column used to reference viz states
        st.execute("ALTER TABLE viz_states ADD COLUMN data_id varchar(255)");

        // Add the created_at column
        st.execute("ALTER TABLE viz_states ADD COLUMN created_at timestamp without time zone");

        // Existing rows get NULL in both new columns, since neither has a default or NOT NULL
        // constraint. In these single-quoted literals, any apostrophe would need doubling.
        st.execute("COMMENT ON COLUMN viz_states.data_id IS 'A reference to an entry in SOS which references a tcv file of the viz state.'");
        st.execute("COMMENT ON COLUMN viz_states.created_at IS 'When this recorded was created'");

        // Allow NULL in customized_view_id
        st.execute("ALTER TABLE viz_states ALTER COLUMN customized_view_id DROP NOT NULL");
    }
}
