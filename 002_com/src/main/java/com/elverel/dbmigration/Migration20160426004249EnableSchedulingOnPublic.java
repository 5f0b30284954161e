/*
 * Unless public.enabled is exactly "false", sets value to true on the global_settings rows named
 * allow_scheduling and embedded_credentials. Rows that don't exist are not created.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20160426004249EnableSchedulingOnPublic extends AbstractWithConfigDatabaseMigration {
    @Override
    protected void migrate(Statement st) throws SQLException {
        if (getProperty("public.enabled", "false").equals("false"))
            return;

        st.execute("        UPDATE global_settings SET value = true WHERE name = 'allow_scheduling' OR name = 'embedded_credentials';");
    }
}
