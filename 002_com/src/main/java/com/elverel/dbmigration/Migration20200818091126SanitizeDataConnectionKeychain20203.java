package com.elverel.dbmigration;

import com.google.common.collect.Sets;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/**
 * Deletes password attributes from the keychain column of Flow records in the data_connections table.
 */
public class Migration20200818091126SanitizeDataConnectionKeychain20203 extends AbstractDatabaseMigration {
    /**
     * These keys are both stripped from each keychain and used in the SQL filter, so a key added
     * here is selected and removed.
     */
    private static final Set<String> PASSWORD_ATTRIBUTES = Collections.unmodifiableSet(Sets.newHashSet(new String[]{
            "password", "sslcert", "ssl-client-cert", "ssl-client-key", "ssl-client-cert-file", "ssl-client-key-file",
            "encryption-key", "new-encryption-key", "mdwpassword",
            "keychain",
            "ACCESSTOKEN", "REFRESHTOKEN","id-token", "CLIENTID", "CLIENTSECRET", "ga-client-id", "ga-client-secret", "identityurl",
            "federated-keychain", "connection",
            "access-token", "refresh-token",
             "managed-keychain", "embedded-user-keychain"
    }));

    /**
     * Set in createStatement so migrate can prepare updates on the same connection.
     */
    private Connection m_connection;

    @Override
    protected void migrate(Statement st) throws SQLException {

        // Builds alternatives such as password:|sslcert:|...: for SIMILAR TO; the trailing colon
        // matches a key rather than a word inside a value.
        String passwordAttributeFilter = String.join(":|", PASSWORD_ATTRIBUTES.toArray(new String[0])) + ":";
        // select all keychain with password attributes
        ResultSet rs = st.executeQuery("SELECT id, keychain FROM data_connections "
                // select all records which have non-null keychain
                + "WHERE keychain IS NOT NULL "
                // owner_type should be FLOW 
                + "AND owner_type = 'Flow' "
                // do not select the ones already sanitized with empty keychain
                + "AND keychain NOT LIKE '--- {}%'"
                // select the ones which contain any of the password attribute keys
                + "AND keychain SIMILAR TO '%(" + passwordAttributeFilter + ")%'");

        // A row picked up only because a value contained a key-like text parses to an unchanged
        // map and is not written.
        while(rs.next()) {
            String keychainYamlStr = rs.getString("keychain");
            int id = rs.getInt("id");
            // Expects a single-level map; a keychain that does not parse to a map fails this cast
            // and stops the migration.
            Map<String, String>  keychain = (Map<String, String>) getYaml(keychainYamlStr);
            Map<String, String> sanitizedKeychain = sanitizeKeychain(keychain);
            String sanitizedKeychainYamlStr = dumpYaml(sanitizedKeychain);
            
            // Only rows that actually lost a key are written back.
            if(!keychain.equals(sanitizedKeychain)) {
                String updateSql = "UPDATE data_connections " +
                        "SET keychain=? " +
                        "WHERE id=?";
    
                // Uses the captured connection, since executing again on st would close the
                // ResultSet still being read.
                try(PreparedStatement updateStatement = m_connection.prepareStatement(updateSql)) {
                    updateStatement.setString(1, sanitizedKeychainYamlStr);
                    updateStatement.setInt(2, id);
                    updateStatement.executeUpdate();
                }
            }
        }
    }
    @Override
    protected Statement createStatement(Connection c) throws SQLException {
        m_connection = c;
        return c.createStatement();
    }

    /**
     * remove all password attributes from the keychain.
     * Assuming the keychain yaml structure contains only 1 level. Flatten if required
     */
    private Map<String, String> sanitizeKeychain(final Map<String, String> keychain) {
        // collected into a HashMap directly, since attributes may have empty (null) values
        return keychain.entrySet()
                .stream()
                .filter(mapEntry -> !PASSWORD_ATTRIBUTES.contains(mapEntry.getKey()))
                .collect(HashMap::new, (map, mapEntry) -> map.put(mapEntry.getKey(), mapEntry.getValue()), HashMap::putAll);
    }

    /**
     * Returns null for null input; SafeConstructor limits loading to standard YAML types.
     */
    private Object getYaml(String yamlStr) {
        if(yamlStr == null) {
            return null;
        }
        Yaml yaml = new Yaml(new SafeConstructor());
        return yaml.load(yamlStr);
    }

    /**
     * Explicit start adds '---' and flow style keeps the map on one line, so an emptied keychain
     * becomes '--- {}', which the select's NOT LIKE then skips.
     */
    private String dumpYaml(Object obj) {
        DumperOptions yamlOptions = new DumperOptions();
        yamlOptions.setExplicitStart(true);
        yamlOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.FLOW);

        // here we want the string to be as follows:
        //            --- {username: pqrs}

        Yaml yaml = new Yaml(yamlOptions);
        return yaml.dump(obj);
    }
}
