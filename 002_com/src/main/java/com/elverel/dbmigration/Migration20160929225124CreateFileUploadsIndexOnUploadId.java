/*
 * Indexes file_uploads by upload_id with a concurrent build, which is why the transaction flag is
 * false.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20160929225124CreateFileUploadsIndexOnUploadId extends AbstractWithConfigDatabaseMigration {

    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }

    @Override
    protected void migrate(Statement st) throws SQLException {
        // A rerun fails if the index name already exists, since there is no IF NOT EXISTS.
        st.execute("        CREATE INDEX CONCURRENTLY idx_file_uploads_on_upload_id ON file_uploads (upload_id);");
    }

}
