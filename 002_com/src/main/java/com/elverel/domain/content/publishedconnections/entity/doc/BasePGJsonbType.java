/*
 * Stores a JsonDocument in a PostgreSQL jsonb column as JSON text via one shared Jackson
 * ObjectMapper. nullSafeGet parses the column into returnedClass(), which each subclass supplies,
 * and nullSafeSet serializes the value back. Because isMutable is true, Hibernate's dirty-checking
 * snapshots, cache entries and merges all go through deepCopy, which delegates to
 * JsonDocument.deepCopy. equals and hashCode defer to the document's own equality.
 */
package com.elverel.domain.content.publishedconnections.entity.doc;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Objects;

import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.usertype.UserType;

/**
 * Maps a {@link JsonDocument} to a PostgreSQL jsonb column, written and read as JSON text through
 * Jackson. Each subclass names the document class of its column in returnedClass().
 */
public abstract class BasePGJsonbType implements UserType {

    /**
     * Unknown properties are ignored, so a stored document with fields the target class lacks
     * still loads instead of failing.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    @Override
    public int[] sqlTypes() {
        // Types.OTHER keeps the driver from binding the value as varchar, which PostgreSQL will
        // not assign to jsonb without a cast.
        return new int[] {Types.OTHER};
    }

    @Override
    public Object nullSafeGet(ResultSet rs, String[] names, SharedSessionContractImplementor session, Object owner)
            throws HibernateException, SQLException {
        // Only the first column name is read; the mapping spans a single column.
        final String json = rs.getString(names[0]);
        if (json == null) {
            return null;
        }
        try {
            // A parse failure surfaces as a HibernateException naming the target class, with the
            // Jackson error as cause.
            return MAPPER.readValue(json, returnedClass());
        } catch (IOException e) {
            throw new HibernateException("Cannot read jsonb column as " + returnedClass().getName(), e);
        }
    }

    @Override
    public void nullSafeSet(PreparedStatement st, Object value, int index, SharedSessionContractImplementor session)
            throws HibernateException, SQLException {
        if (value == null) {
            // SQL NULL here pairs with nullSafeGet returning null, so a null document round-trips.
            st.setNull(index, Types.OTHER);
            return;
        }
        try {
            // Sent untyped, so PostgreSQL casts the text to the column's jsonb type.
            st.setObject(index, MAPPER.writeValueAsString(value), Types.OTHER);
        } catch (JsonProcessingException e) {
            throw new HibernateException("Cannot write " + value.getClass().getName() + " as jsonb", e);
        }
    }

    @Override
    public boolean equals(Object x, Object y) throws HibernateException {
        // Dirty checking compares the snapshot with the current value by the document's equals;
        // for TableCustomSql that means the query text alone.
        return Objects.equals(x, y);
    }

    @Override
    public int hashCode(Object x) throws HibernateException {
        return Objects.hashCode(x);
    }

    @Override
    public Object deepCopy(Object value) throws HibernateException {
        // The snapshot must be an independent copy, or in-place edits would alter it too and never
        // be seen as dirty; non-JsonDocument values fail the cast.
        return value == null ? null : ((JsonDocument) value).deepCopy();
    }

    @Override
    public boolean isMutable() {
        return true;
    }

    @Override
    public Serializable disassemble(Object value) throws HibernateException {
        // The copy is cast to Serializable for caching, so a document that is not Serializable
        // throws here.
        return (Serializable) deepCopy(value);
    }

    @Override
    public Object assemble(Serializable cached, Object owner) throws HibernateException {
        return deepCopy(cached);
    }

    @Override
    public Object replace(Object original, Object target, Object owner) throws HibernateException {
        // Merging copies the detached value rather than sharing its instance with the target
        // entity.
        return deepCopy(original);
    }
}
