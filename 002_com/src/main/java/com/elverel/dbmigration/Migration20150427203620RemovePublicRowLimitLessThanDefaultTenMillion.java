/*
 * Unless public.enabled is exactly "false", sets users.row_limit to NULL wherever it is below
 * 10000000. Exactly 10000000 stays, and NULL limits never match.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20150427203620RemovePublicRowLimitLessThanDefaultTenMillion extends AbstractWithConfigDatabaseMigration {

    @Override
    protected void migrate(Statement st) throws SQLException {
        if (getProperty("public.enabled", "false").equals("false")) {
            return;
        }

        st.execute("        UPDATE users SET row_limit = NULL WHERE row_limit < 10000000;");
    }
}
