package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20120409193416EnableStatefulSharingForAllNewlyPublishedWorkbooksPublic extends AbstractWithConfigDatabaseMigration {
	
	protected void migrate(Statement stmt) throws SQLException {
		
		// Any value except "false" proceeds. Both SELECTs below discard their results, and the
		// insert hard-codes grantee 2 and capability 31 instead. Projects that already hold
		// capability 31 are skipped, so a rerun adds nothing.
		if (getProperty("public.enabled", "false").equals("false")) {
	      return;
	    }
		//Get the capabilityId associated with "stateful_url"
		stmt.execute("SELECT "+
						 "id "+
					"FROM "+
						 "capabilities "+ 
				   "WHERE "+
					    "name='stateful_url'"		
							);		
		// Get the id for the guest system user
		stmt.execute("SELECT id FROM system_users WHERE name='guest'");

		// Find all projects that don't have stateful_url set and set it on.
		stmt.execute(           
						  "      INSERT INTO next_gen_permissions ("+
						  "        authorizable_type"+
						  "        , authorizable_id"+
						  "        , grantee_id"+
						  "        , grantee_type"+
						  "        , capability_id"+
						  "        , permission"+
						  "      )"+
					      "      SELECT " +
						  "'Project', projects.id, 2, 'User', 31, 3"+
						  "      FROM projects"+
						  "      WHERE projects.id not in ("+
						  "        SELECT authorizable_id FROM next_gen_permissions"+
						  "        WHERE capability_id=31 AND authorizable_type='Project'"+
						  "      );"
				  );
	}
}
