/*
 * Unless public.enabled is exactly "false", sets users.storage_limit to NULL wherever it is below
 * 10240. NULL limits never match the comparison.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20150427203330RemovePublicStorageLimitLessThanDefault extends AbstractWithConfigDatabaseMigration {

    @Override
    protected void migrate(Statement st) throws SQLException {
        if (getProperty("public.enabled", "false").equals("false")) {
            return;
        }

        st.execute("        UPDATE users SET storage_limit = NULL WHERE storage_limit < 10240;");
    }
}
