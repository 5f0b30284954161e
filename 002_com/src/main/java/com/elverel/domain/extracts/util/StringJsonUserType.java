/*
 * Hibernate calls these methods to read and bind the column; values are JSON text held as
 * immutable Strings, so copying, caching and merging hand back the same object.
 */
package com.elverel.domain.extracts.util;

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
 * Maps a Postgres json column to a String holding the JSON text.
 */
public class StringJsonUserType implements UserType {

    @Override
    public int[] sqlTypes() {
        // Types.OTHER rather than VARCHAR, because Postgres does not implicitly cast a varchar
        // parameter to json.
        return new int[] {Types.OTHER};
    }

    @Override
    public Class returnedClass() {
        return String.class;
    }

    @Override
    public Object nullSafeGet(ResultSet rs, String[] names, SharedSessionContractImplementor session, Object owner)
            throws HibernateException, SQLException {
        // SQL NULL reads as null through getString.
        return rs.getString(names[0]);
    }

    @Override
    public void nullSafeSet(PreparedStatement st, Object value, int index, SharedSessionContractImplementor session)
            throws HibernateException, SQLException {
        if (value == null) {
            st.setNull(index, Types.OTHER);
        } else {
            // Sends the String with Types.OTHER, so the server gives it the column's json type.
            st.setObject(index, value, Types.OTHER);
        }
    }

    @Override
    public boolean equals(Object x, Object y) throws HibernateException {
        return Objects.equals(x, y);
    }

    @Override
    public int hashCode(Object x) throws HibernateException {
        return Objects.hashCode(x);
    }

    @Override
    public Object deepCopy(Object value) throws HibernateException {
        // Strings cannot change, so the same reference serves as the copy, matching isMutable
        // returning false.
        return value;
    }

    @Override
    public boolean isMutable() {
        return false;
    }

    @Override
    public Serializable disassemble(Object value) throws HibernateException {
        // Every String is Serializable, so the cast holds for any value this type maps; null stays
        // null.
        return (Serializable) value;
    }

    @Override
    public Object assemble(Serializable cached, Object owner) throws HibernateException {
        return cached;
    }

    @Override
    public Object replace(Object original, Object target, Object owner) throws HibernateException {
        return original;
    }
}
