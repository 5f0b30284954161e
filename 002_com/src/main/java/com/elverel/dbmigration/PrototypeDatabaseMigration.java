package com.elverel.dbmigration;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Wraps a migration that was found inside a prototype path. The wrapped
 * migration always reports itself as idempotent and sets no limit on
 * locked tables; everything else is delegated.
 */
class PrototypeDatabaseMigration implements IDatabaseMigration {
    
    /**
     * Not checked for null; a null migration fails on the first delegated call.
     */
    private IDatabaseMigration m_migration;
    
    public PrototypeDatabaseMigration(IDatabaseMigration migration) {
        m_migration = migration;
    }
    
    @Override
    public void migrate(Connection c) throws SQLException {
        m_migration.migrate(c);
    }

    @Override
    public long getNumber() {
        return m_migration.getNumber();
    }

    @Override
    public boolean isRunningPrivileged() {
        return m_migration.isRunningPrivileged();
    }
    
    @Override
    public boolean isIdempotent() {
        return true;
    }

    @Override
    public boolean isGlobalMigration() {
        return m_migration.isGlobalMigration();
    }
    
    @Override
    public boolean skipOnSiteImport() {
        return m_migration.skipOnSiteImport();
    }
    
    @Override
    public Integer maxTablesLocked() {
        // Null stands for no limit, whatever the wrapped migration declares.
        return null;
    }
    
    @Override
    public String toString() {
        // Shows the wrapper's name and the number, e.g. "PrototypeDatabaseMigration (42)", not the
        // wrapped migration's name.
        return String.format("%s (%s)", getClass().getSimpleName(), getNumber());
    }
}
