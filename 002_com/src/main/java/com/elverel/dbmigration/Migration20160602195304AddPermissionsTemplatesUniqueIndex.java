package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20160602195304AddPermissionsTemplatesUniqueIndex extends AbstractWithConfigDatabaseMigration {

    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }

    @Override
    protected void migrate(Statement st) throws SQLException {
        // A unique index build fails if rows already repeat these five columns, and a failed
        // concurrent build leaves an invalid index behind.
        // One statement at a time: PostgreSQL refuses a concurrent index build sent with other statements.
        for (String sql : (  "      DROP INDEX CONCURRENTLY IF EXISTS index_permissions_templates_unique;"
                   + "      CREATE UNIQUE INDEX CONCURRENTLY index_permissions_templates_unique"
                   + "          ON permissions_templates (project_id, template_type, grantee_id, grantee_type, capability_id);"
                   ).split(";"))
            st.execute(sql);
        st.execute(  "      DROP INDEX CONCURRENTLY IF EXISTS index_permissions_templates_on_project_id;"
                );

    }
}
