/*
 * Adds six lookup indexes across tables of the recommendations schema, mostly on site_id. Each is
 * built concurrently and skipped if its name exists, and nothing runs when the schema is absent.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20190617110106CreateVariousIndexes extends AbstractRecommendationsMigrationBase {

    @Override
    protected void doMigrate(Statement st) throws SQLException {
        // Statements run one by one. If one fails, the earlier indexes stay built, and a rerun
        // skips them through IF NOT EXISTS.
        st.execute(
            "CREATE INDEX CONCURRENTLY IF NOT EXISTS ix_ml_factorization_models_on_site_id " +
            "ON recommendations.ml_factorization_models (site_id)");

        st.execute(
            "CREATE INDEX CONCURRENTLY IF NOT EXISTS ix_ml_ranked_datasource_fields_on_site_id " +
            "ON recommendations.ml_ranked_datasource_fields (site_id)");

        st.execute(
            "CREATE INDEX CONCURRENTLY IF NOT EXISTS ix_datasources_on_site_id " +
            "ON recommendations.datasources (site_id)");

        st.execute(
            "CREATE INDEX CONCURRENTLY IF NOT EXISTS ix_datasources_on_datasources_id " +
            "ON recommendations.datasources (datasources_id)");

        // This composite index is led by database, so it serves filters on database alone or on
        // both columns, but not on class alone.
        st.execute(
            "CREATE INDEX CONCURRENTLY IF NOT EXISTS ix_connections_on_database_and_class " +
            "ON recommendations.connections (database, class)");

        st.execute(
            "CREATE INDEX CONCURRENTLY IF NOT EXISTS ix_ml_association_rules_on_group_name " +
            "ON recommendations.ml_association_rules (group_name)");
    }

    /**
     * False because PostgreSQL forbids concurrent index builds inside a transaction block.
     */
    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }
}
