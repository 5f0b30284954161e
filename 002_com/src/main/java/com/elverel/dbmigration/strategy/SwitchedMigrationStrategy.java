/*
 * Routes each migration to the strategy of the first case, in iteration order, whose predicate
 * accepts it. When no case accepts it, the final strategy runs.
 */
package com.elverel.dbmigration.strategy;

import com.elverel.dbmigration.IDatabaseMigration;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.function.Predicate;

public class SwitchedMigrationStrategy implements IMigrationStrategy {

    private final Iterable<SwitchedMigrationStrategy.Case> m_cases;
    private final IMigrationStrategy m_finalStrategy;

    public static class Case {

        private final Predicate<IDatabaseMigration> m_caseWhile;
        private final IMigrationStrategy m_strategy;

        public Case( Predicate<IDatabaseMigration> caseWhile, IMigrationStrategy strategy)
        {
            m_caseWhile = caseWhile;
            m_strategy = strategy;
        }

        /**
         * Returns false without touching the connection when the predicate rejects the migration.
         * Exceptions from the chosen strategy propagate, so a failed case is not followed by later
         * cases or the fallback.
         */
        boolean tryApply(IDatabaseMigration migration, Connection connection) throws SQLException {
            if(!m_caseWhile.test(migration))
                return false;
            m_strategy.migrate(migration, connection);
            return true;
        }
    }

    public SwitchedMigrationStrategy(Iterable<Case> cases, IMigrationStrategy finalStrategy)
    {
        m_cases = cases;
        m_finalStrategy = finalStrategy;
    }

    @Override
    public void migrate(IDatabaseMigration migration, Connection connection) throws SQLException {
        for (SwitchedMigrationStrategy.Case c : m_cases)
            if(c.tryApply(migration, connection))
                return;
        m_finalStrategy.migrate(migration, connection);
    }
}
