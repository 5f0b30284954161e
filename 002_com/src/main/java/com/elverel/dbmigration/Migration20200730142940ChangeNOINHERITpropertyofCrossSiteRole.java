package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20200730142940ChangeNOINHERITpropertyofCrossSiteRole extends AbstractDatabaseMigration {



    @Override
    protected void migrate(Statement st) throws SQLException {

        runMigrationScript(st);

    }

    @Override
    public boolean isRunningPrivileged() {
        // Set this to true when you need to use a superuser/privileged account  to run this script
        return true;
    }

    private void runMigrationScript(Statement st) throws SQLException {

        // Makes cross_site_role inherit the privileges of roles it belongs to; changing a role
        // needs the privileged account requested above.
        st.execute("ALTER ROLE cross_site_role INHERIT;");
    }

}
