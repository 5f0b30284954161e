package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Sets the admin_level to 0 and password to '' (empty string) for
 * the following 3 system_users:
 * workgroupadmin, _system, Tableau Software
 */
public class Migration20170106000004DeactivateSystemUsers extends AbstractDatabaseMigration {
    @Override
    protected void migrate(final Statement st) throws SQLException {
        // Only this first update also requires id 1. Each statement matches users in the domain
        // named 'local' only, and matching no row is not an error.
        st.execute("UPDATE system_users SET admin_level=0, hashed_password='' WHERE domain_id IN (SELECT id FROM domains WHERE name='local') AND name='workgroupadmin' AND id=1");
        st.execute("UPDATE system_users SET admin_level=0, hashed_password='' WHERE domain_id IN (SELECT id FROM domains WHERE name='local') AND name='_system'");
        st.execute("UPDATE system_users SET admin_level=0, hashed_password='' WHERE domain_id IN (SELECT id FROM domains WHERE name='local') AND name='Tableau Software'");
    }
}
