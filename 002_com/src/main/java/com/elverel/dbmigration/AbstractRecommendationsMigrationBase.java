package com.elverel.dbmigration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Base for migrations on the recommendations schema.
 * They skip their work if the schema does not exist.
 */
public abstract class AbstractRecommendationsMigrationBase extends AbstractDatabaseMigration {

    /**
     * Every recommendations migration passes through this check, so on a database without the
     * schema the subclass's doMigrate never runs and the migration still completes.
     */
    @Override
    protected void migrate(Statement st) throws SQLException {
        if (!recommendationsSchemaExists(st)) {
            return;
        }

        doMigrate(st);
    }

    protected abstract void doMigrate(Statement st) throws SQLException;

    /**
     * True when a schema named exactly 'recommendations' is listed in information_schema.schemata.
     */
    private boolean recommendationsSchemaExists(Statement st) throws SQLException {
        try (ResultSet rs = st.executeQuery(
                "SELECT schema_name FROM information_schema.schemata WHERE schema_name = 'recommendations'")) {

            return rs.next();
        }
    }
}
