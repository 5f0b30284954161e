/*
 * Scans every system user and, where the stored hash equals sha1Hash of the row's salt, sets salt
 * and hashed_password to NULL. Changes are written back through an updatable result set, which is
 * why createStatement is overridden.
 */
package com.elverel.dbmigration;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.codec.digest.DigestUtils;

public class Migration20170606103139UpdateEmptyPasswordToNull extends AbstractDatabaseMigration {

    @Override
    @SuppressWarnings("squid:S2095")
    protected void migrate(final Statement st) throws SQLException {
        try (ResultSet rs = st.executeQuery("SELECT id, salt, hashed_password FROM system_users")) {
            while (rs.next()) {
                // Rows with a NULL salt or hash are skipped before sha1Hash is called, and the
                // match is an exact, case-sensitive string comparison.
                String salt = rs.getString("salt");
                String passwd = rs.getString("hashed_password");
                // clear salt and hash where the stored hash is that of an empty password
                if ((salt != null) && (passwd != null) && sha1Hash(salt).equals(passwd)) {
                    rs.updateNull("salt");
                    rs.updateNull("hashed_password");
                    rs.updateRow();
                }
            }
        }
    }

    @Override
    protected Statement createStatement(final Connection c) throws SQLException {
        // CONCUR_UPDATABLE lets migrate call updateNull and updateRow; with read-only concurrency
        // those JDBC calls throw SQLException.
        return c.createStatement(ResultSet.TYPE_FORWARD_ONLY,
        ResultSet.CONCUR_UPDATABLE);
    }

    @SuppressFBWarnings(value = "SPP_STRINGBUFFER_WITH_EMPTY_STRING", justification = "not touching ancient code")
    public String sha1Hash(final String salt) {
        // Joins the fixed prefix and the salt, then DigestUtils.sha1Hex returns a 40-character
        // lowercase hex digest.
        String preHash = new StringBuilder("").append("fnord").append(salt).toString();
        return DigestUtils.sha1Hex(preHash);

    }
}
