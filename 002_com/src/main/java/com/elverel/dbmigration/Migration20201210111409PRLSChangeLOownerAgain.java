/*
 * Reassigns PostgreSQL large objects owned by role rails through the database function
 * change_lo_owner, in oid ranges of up to recordsperbatch objects. It then fails if any
 * rails-owned object remains, and otherwise drops that function. The number of loop passes is
 * fixed from the starting count. Each pass reads the lowest and highest oid of the next batch
 * above the previous maximum and calls change_lo_owner on that range.
 */
package com.elverel.dbmigration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Migration20201210111409PRLSChangeLOownerAgain extends AbstractDatabaseMigration {

    protected void migrate(Statement st) throws SQLException {

        int minupdatedlooid = 0;
        int maxupdatedlooid = 0;
        int numberofrecords = 0;
        int numberofbatches = 1;
        int recordsperbatch = 5000;

        // get the count of records need a new owner
        ResultSet rs = st.executeQuery(
            "select count(*) as numberofrecords " +
                " from pg_largeobject_metadata where lomowner = 'rails'::regrole");

        if (rs.next()) {
            numberofrecords = rs.getInt("numberofrecords");
        }

        // Example: 12000 objects give 12000/5000+1 = 3, and counter runs from 0 to 3, so there are
        // four passes. A pass that finds nothing gets 0 and 0 from COALESCE.
        numberofbatches = (numberofrecords / recordsperbatch) + 1;
      
        for (int counter = 0; counter <= numberofbatches; counter++) {
            // Objects already handed over no longer match lomowner = rails. This keeps a later
            // pass from selecting them again, even when maxupdatedlooid has fallen back to 0.
            rs = st.executeQuery(
                "select  COALESCE (MIN(a.oid),0) as minupdatedlo_oid, " +
                "COALESCE (MAX(a.oid),0) as maxupdatedlo_oid " +
                "  from (select lom.oid from pg_largeobject_metadata lom " +
                " where lom.oid > " + Integer.toString(maxupdatedlooid) +
                " and lomowner = 'rails'::regrole " +
                " order by lom.oid  LIMIT " + Integer.toString(recordsperbatch) +") a; "
                );

            if (rs.next()) {
                minupdatedlooid = rs.getInt("minupdatedlo_oid");
                maxupdatedlooid = rs.getInt("maxupdatedlo_oid");
            }

            // Both values are 0 when no rails-owned object lies above the last maximum, so no call
            // is made for an empty batch.
            if (minupdatedlooid >= 0 && maxupdatedlooid > 0) {
                runMigrationScript(st, minupdatedlooid, maxupdatedlooid);
            }   
        }

        // The verification throws before the drop, so a failed run leaves change_lo_owner in the
        // database.
        verifyAllLOBsMigratedToNewOwner(st);
        dropTheFunctionsCreatedForDeployment(st);
    }

    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }

    private void dropTheFunctionsCreatedForDeployment(Statement st) throws SQLException {
        st.execute("DROP FUNCTION IF EXISTS public.change_lo_owner(integer, integer, integer)");
    }

    private void runMigrationScript(Statement st, int minoid, int maxoid) throws SQLException {
        
        // Passes the constant 3, then minoid and maxoid, as the function's three integer
        // arguments; how it uses them is defined in the database.
        st.execute("SELECT change_lo_owner ( " +
            String.valueOf(3) + ", " + 
            String.valueOf(minoid) + ", " +
             String.valueOf(maxoid) + ") ; ");
    }
  
    private void verifyAllLOBsMigratedToNewOwner(Statement st) throws SQLException {
        ResultSet rs = st.executeQuery(
            "select count(*) as numberofrecords " +
                " from pg_largeobject_metadata where lomowner = 'rails'::regrole"); 

        if (rs.next()) {
            int numberofrecords = rs.getInt("numberofrecords");

            if (numberofrecords > 0) {
                throw new RuntimeException("Some large objects are still owned by rails, migration failed");
            }
        }
    }
}
