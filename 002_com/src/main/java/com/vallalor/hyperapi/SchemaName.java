/*
 * Holds a schema name with an optional database qualifier. The qualifier takes part in equality
 * and hashing, so s on its own and d.s are different values.
 */
package com.vallalor.hyperapi;

import java.util.Objects;
import java.util.Optional;

/**
 * A schema name, optionally qualified by its database.
 */
public final class SchemaName {
    private final DatabaseName m_database;
    private final Name m_name;

    public SchemaName(String name) {
        this(null, new Name(name));
    }

    public SchemaName(Name name) {
        this(null, name);
    }

    public SchemaName(DatabaseName database, String name) {
        this(database, new Name(name));
    }

    public SchemaName(DatabaseName database, Name name) {
        // The database may be null for an unqualified name; the name may not.
        m_database = database;
        m_name = Objects.requireNonNull(name, "name");
    }

    public Name getName() {
        return m_name;
    }

    public Optional<DatabaseName> getDatabaseName() {
        return Optional.ofNullable(m_database);
    }

    @Override
    public String toString() {
        // Database d with schema s prints as "d"."s"; without a database it prints only "s".
        return m_database == null ? m_name.toString() : m_database + "." + m_name;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SchemaName)) {
            return false;
        }
        SchemaName other = (SchemaName) o;
        return Objects.equals(m_database, other.m_database) && m_name.equals(other.m_name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_database, m_name);
    }
}
