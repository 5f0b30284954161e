/*
 * Installs the PostgreSQL unaccent extension unless it is already there, and declares the
 * migration privileged.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20210917034600CreateExtensionUnaccent extends AbstractDatabaseMigration
{
    @Override
    protected void migrate(Statement st) throws SQLException {

        st.execute("CREATE EXTENSION IF NOT EXISTS unaccent;");
    }

    /**
     * CREATE EXTENSION generally needs elevated database rights, so this returns true.
     */
    public  boolean isRunningPrivileged(){
        return true;
    }
}
