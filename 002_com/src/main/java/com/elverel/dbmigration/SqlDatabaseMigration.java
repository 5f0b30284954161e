/*
 * Runs the text of a .sql file as a migration, with settings taken from the file's leading comment
 * lines. The constructor scans those lines once, and each recognised setting fills one Optional
 * field. Each getter returns that value, or the AbstractDatabaseMigration default when the file
 * did not set it. An unknown property name or a value that is not a valid boolean or integer makes
 * the constructor throw IllegalArgumentException, so a bad file fails as soon as it is turned into
 * a migration.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class SqlDatabaseMigration extends AbstractDatabaseMigration {
    private final Set<String> VALID_BOOLEANS = new HashSet<>(Arrays.asList("true", "false"));
    /**
     * The value group is \w+, so a value such as -1 does not match and the line is ignored. Text
     * after the closing parenthesis is allowed. For example, "--setting( idempotent , TRUE ) note"
     * yields property idempotent with value TRUE.
     */
    private final Pattern propertyPattern = Pattern.compile("^\\s*--\\s*setting\\s*\\(\\s*(?<property>\\w+)\\s*,\\s*(?<value>\\w+)\\s*\\).*");
    private final String m_name;
    private final String m_sql;
    /**
     * Empty means the file did not set the property, so the superclass value applies.
     */
    private Optional<Boolean> m_runningInTransaction = Optional.empty();
    private Optional<Boolean> m_runningPrivileged = Optional.empty();
    private Optional<Boolean> m_idempotent = Optional.empty();
    private Optional<Boolean> m_globalMigration = Optional.empty();
    private Optional<Boolean> m_skipOnSiteImport = Optional.empty();
    private Optional<Integer> m_maxTablesLocked = Optional.empty();

    SqlDatabaseMigration(String name, String sql){
        m_name = name;
        m_sql = sql;

        discoverMigrationPropertySettings(sql);
    }

    /**
     * Reads property settings from the leading comment block of the SQL:
     * * At the first line that isn't empty and doesn't start with `--`, we stop
     * looking at the rest.
     * * A property line must be of the format "-- setting(property, value)".
     * * Whitespace inside the parentheses is ignored.
     */
    private void discoverMigrationPropertySettings(String sql){
        // \R matches any line break, including \r\n, so files with Windows line endings split the
        // same way.
        final String[] lines = sql.split("\\R");

        for(String line: lines){
            if(line.trim().length() < 1){
                // Empty lines are skipped and don't end the search.
                continue;
            }
            // Rule #1 from above
            if(!line.trim().startsWith("--")){
                return;
            }

            final Matcher matcher = propertyPattern.matcher(line);
            if(matcher.matches()){
                // A comment line that is not a setting, such as "-- adds index", is skipped and
                // scanning goes on. If a property is set twice, the later line wins.
                assignPropertyValue(matcher.group("property"), matcher.group("value"));
            }
        }
    }

    private void assignPropertyValue(String propertyName, String value){
        // Property names are matched case-sensitively, so "Idempotent" falls to the default branch
        // and throws.
        switch(propertyName){
            case "runningInTransaction":
                m_runningInTransaction = Optional.of(getBooleanForProperty(propertyName, value));
                break;
            case "skipOnSiteImport":
                m_skipOnSiteImport = Optional.of(getBooleanForProperty(propertyName, value));
                break;
            case "runningPrivileged":
                m_runningPrivileged = Optional.of(getBooleanForProperty(propertyName, value));
                break;
            case "idempotent":
                m_idempotent = Optional.of(getBooleanForProperty(propertyName, value));
                break;
            case "globalMigration":
                m_globalMigration = Optional.of(getBooleanForProperty(propertyName, value));
                break;
            case "maxTablesLocked":
                m_maxTablesLocked = Optional.of(getIntegerForProperty(propertyName, value));
                break;
            default:
                throw new IllegalArgumentException(
                    String.format("Migration %s contains unknown property setting '%s' with value '%s'",
                        getName(), propertyName, value));
        }
    }

    Boolean getBooleanForProperty(String propertyName, String value){
        // The check ignores case, and Boolean.valueOf does too, so TRUE gives true while a value
        // such as yes throws.
        if(!VALID_BOOLEANS.contains(value.toLowerCase())){
            throw new IllegalArgumentException(
                    String.format("Migration %s contains illegal boolean value '%s' for property '%s'",
                            getName(), value, propertyName));
        }

        return Boolean.valueOf(value);
    }

    Integer getIntegerForProperty(String propertyName, String value){
        try{
            // For example, 5 gives 5. A value of 99999999999 overflows int, and 1_000 does not
            // parse, so both throw.
            return Integer.parseInt(value);
        }catch(NumberFormatException e){
            throw new IllegalArgumentException(
                    String.format("Migration %s contains illegal integer value '%s' for property '%s'",
                            getName(), value, propertyName), e);
        }
    }

    @Override
    protected void migrate(Statement st) throws SQLException {
        // The whole file goes to a single execute call. How several semicolon-separated statements
        // are handled depends on the JDBC driver.
        st.execute(m_sql);
    }

    @Override
    protected String getName() {
        return m_name;
    }

    @Override
    public boolean skipOnSiteImport() {
        // This getter and those below follow the same rule: a value set in the file overrides the
        // superclass. orElse computes the superclass value even when it is not used.
        return m_skipOnSiteImport.orElse(super.skipOnSiteImport());
    }

    @Override
    protected boolean isRunningInTransaction() {
        return m_runningInTransaction.orElse(super.isRunningInTransaction());
    }

    @Override
    public boolean isRunningPrivileged() {
        return m_runningPrivileged.orElse(super.isRunningPrivileged());
    }

    @Override
    public boolean isIdempotent() {
        return m_idempotent.orElse(super.isIdempotent());
    }

    @Override
    public boolean isGlobalMigration() {
        return m_globalMigration.orElse(super.isGlobalMigration());
    }

    @Override
    public Integer maxTablesLocked() {
        // A setting such as "-- setting(maxTablesLocked, 3)" makes this return 3 whatever the
        // superclass gives.
        return m_maxTablesLocked.orElse(super.maxTablesLocked());
    }
}
