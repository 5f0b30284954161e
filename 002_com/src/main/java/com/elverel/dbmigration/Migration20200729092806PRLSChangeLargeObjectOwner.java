/*
 * Counts the rails-owned large objects to size a batch loop, then walks their oids in ascending
 * windows of up to 5000, handing each window's lowest and highest oid to change_lo_owner. Each
 * window starts after the previous window's highest oid, so the running maxupdatedlooid is the
 * only state carried from one pass to the next. The final ownership check and the function drop
 * run only after the loop ends.
 */
package com.elverel.dbmigration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Reassigns the large objects still owned by rails in batches, using the
 * change_lo_owner function, then verifies none are left and drops that function.
 */


public class Migration20200729092806PRLSChangeLargeObjectOwner extends AbstractDatabaseMigration{

    @Override
    protected void migrate(Statement st) throws SQLException {

        
        int minupdatedlooid = 0;
        int maxupdatedlooid = 0;
        int numberofrecords = 0;
        int numberofbatches = 1;
        int recordsperbatch = 5000;

        ResultSet rs = st.executeQuery("select count(*) as numberofrecords  from pg_largeobject_metadata where lomowner = \'rails\'::regrole");
   
        if (rs.next()) {
            numberofrecords = rs.getInt("numberofrecords");
        }

        // With 12000 objects this gives 12000/5000 + 1 = 3; the loop below runs counter 0 through
        // 3, four passes, and surplus passes find an empty window.
        numberofbatches = (numberofrecords / recordsperbatch) + 1 ;

          
	    for(int counter = 0; counter <= numberofbatches; counter++){
	
	        // Keyset paging takes the next up to 5000 rails-owned oids above the last processed
	        // one; COALESCE turns an empty window into a minimum and maximum of 0.
	        rs = st.executeQuery("select  COALESCE (MIN(a.oid),0) as minupdatedlo_oid, COALESCE (MAX(a.oid),0) as maxupdatedlo_oid  " + 
	        " from (select lom.oid from pg_largeobject_metadata lom " + " where lom.oid > " + Integer.toString(maxupdatedlooid) +
	        " and lomowner = 'rails'::regrole " + " order by lom.oid " + " LIMIT " + Integer.toString(recordsperbatch) + ") a; ");
	
	
	        
	        if (rs.next()) {
	            minupdatedlooid = rs.getInt("minupdatedlo_oid");
	            maxupdatedlooid = rs.getInt("maxupdatedlo_oid");
	        }
	
	        // A zero maximum means the window was empty, so no function call is made for that
	        // pass.
	        if(minupdatedlooid >= 0 && maxupdatedlooid > 0) {
	            runMigrationScript(st, minupdatedlooid, maxupdatedlooid);
	        }
	    }

        verifyAllLOBsMigratedToNewOwner(st);

        //Once migration completed, remove the helper function

        dropTheFunctionsCreatedForDeployment(st);
    }


    private void dropTheFunctionsCreatedForDeployment(Statement st) throws SQLException {
        
        st.execute("DROP FUNCTION IF EXISTS public.change_lo_owner(integer, integer, integer)");
     
    }

    private void runMigrationScript(Statement st, int minoid, int maxoid) throws SQLException {

        // Passes the literal 3 plus the window bounds to change_lo_owner; the function must
        // already exist in the database, because this migration only drops it.
        st.execute("SELECT change_lo_owner ( " + String.valueOf(3) + ", " + String.valueOf(minoid) + ", " + String.valueOf(maxoid) + ") ; ");
    }

    private void verifyAllLOBsMigratedToNewOwner(Statement st) throws SQLException {
        
        ResultSet rs = st.executeQuery("select count(*) as numberofrecords  from pg_largeobject_metadata where lomowner = \'rails\'::regrole");
   


        if (rs.next() && rs.getInt("numberofrecords") > 0 ) {
            // The exception is thrown before the helper function is dropped, so on failure
            // change_lo_owner stays in place.
            throw new RuntimeException("Some large objects are still owned by rails, migration failed");
        }
       
    }



    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }


  
}
