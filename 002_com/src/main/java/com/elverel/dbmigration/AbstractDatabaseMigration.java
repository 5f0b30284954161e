package com.elverel.dbmigration;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractDatabaseMigration implements IDatabaseMigration
{
    private static final Logger LOG = LoggerFactory.getLogger(AbstractDatabaseMigration.class);

    /**
     * The name must contain "Migration", then exactly 14 digits, then at least one more character.
     * "Migration12345678901234Foo" gives 12345678901234. Because find() is used, the match may
     * start anywhere in the name.
     */
    private final static Pattern NAME_PATTERN = Pattern.compile("Migration(\\d{14}).+");

    /**
     * Migrate using the provided connection, switching to a transaction and back
     * depending on the value returned by {@link #isRunningInTransaction()}.
     * Delegates to the migrate(Statement) variant and creates the appropriate Statement.
     *
     * @param connection
     * @throws SQLException
     */
    @Override
    public final void migrate(Connection connection) throws SQLException
    {
        LOG.info("Running in transaction: {}", isRunningInTransaction());
        // When transactional, auto-commit is off so that nothing commits until the caller commits.
        // When not, every statement commits on its own.
        connection.setAutoCommit(!isRunningInTransaction());
        try (Statement st = createStatement(connection))
        {
            migrate(st);
        }
    }

    protected Statement createStatement(Connection connection) throws SQLException
    {
        return connection.createStatement();
    }

    protected abstract void migrate(Statement statement) throws SQLException;

    @Override
    public long getNumber()
    {
        String name = getName();
        Matcher matcher = NAME_PATTERN.matcher(name);
        // Names of the wrong shape fail here. Because toString calls getNumber, logging such a
        // migration also throws.
        if (!matcher.find())
        {
            throw new MigrationException("Invalid migration name: " + name);
        }

        return Long.parseLong(matcher.group(1));
    }

    /**
     * Return the name of this migration, by default, return just the className
     * of this migration
     *
     * @return string representing the name of this migration
     */
    protected String getName()
    {
        return getClass().getSimpleName();
    }

    /**
     * Allows a subclass to declare that it should not be run in a transaction.
     *
     * @return true if this migration wants to run in a transaction
     */
    protected boolean isRunningInTransaction()
    {
        return true;
    }

    @Override
    public boolean isRunningPrivileged()
    {
        return false;
    }

    @Override
    public boolean isIdempotent()
    {
        return false;
    }

    @Override
    public boolean isGlobalMigration()
    {
        return false;
    }

    @Override
    public Integer maxTablesLocked()
    {
        return null;
    }

    @Override
    public String toString()
    {
        // This throws MigrationException if getName does not match NAME_PATTERN.
        return String.format("%s (%s)", getName(), getNumber());
    }
}
