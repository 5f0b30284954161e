/*
 * Holds a table name with an optional schema, which may itself name a database. Both qualifiers
 * take part in equality, hashing and the quoted text form.
 */
package com.vallalor.hyperapi;

import java.util.Objects;
import java.util.Optional;

/**
 * A table name, optionally qualified by its schema.
 */
public final class TableName {
    private final SchemaName m_schema;
    private final Name m_name;

    public TableName(String name) {
        // The cast picks the SchemaName constructor, since a bare null would also fit the
        // constructor taking a String schema and the call would be ambiguous.
        this((SchemaName) null, new Name(name));
    }

    public TableName(Name name) {
        this((SchemaName) null, name);
    }

    public TableName(String schema, String name) {
        // A schema given as a string never has a database qualifier.
        this(new SchemaName(schema), new Name(name));
    }

    public TableName(String schema, Name name) {
        this(new SchemaName(schema), name);
    }

    public TableName(SchemaName schema, String name) {
        this(schema, new Name(name));
    }

    public TableName(SchemaName schema, Name name) {
        m_schema = schema;
        m_name = Objects.requireNonNull(name, "name");
    }

    public Name getName() {
        return m_name;
    }

    public Optional<SchemaName> getSchemaName() {
        return Optional.ofNullable(m_schema);
    }

    @Override
    public String toString() {
        // Table t in schema s of database d prints as "d"."s"."t".
        return m_schema == null ? m_name.toString() : m_schema + "." + m_name;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TableName)) {
            return false;
        }
        TableName other = (TableName) o;
        return Objects.equals(m_schema, other.m_schema) && m_name.equals(other.m_name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_schema, m_name);
    }
}
