/*
 * Lets Hibernate store a Java enum in a Postgres enum column by passing the constant's name as
 * text. Hibernate first calls setParameterValues to load the enum class, and every later read uses
 * that class. Reads turn the column's string back into the constant of the same name. Values are
 * treated as immutable, so copying, caching and merging hand back the same object.
 */
package com.elverel.domain.export.entity;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Objects;
import java.util.Properties;

import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.usertype.ParameterizedType;
import org.hibernate.usertype.UserType;

/**
 * Maps a Postgres enum column to a Java enum of the same constant names. The enum class is named
 * by the type's "clazzName" parameter.
 */
public class PGEnumType implements UserType, ParameterizedType {
    /**
     * Set by setParameterValues; returnedClass and nullSafeGet depend on that call having run.
     */
    private Class<? extends Enum> m_enumClass;

    @Override
    @SuppressWarnings("unchecked")
    public void setParameterValues(Properties parameters) {
        final String className = parameters.getProperty("clazzName");
        try {
            m_enumClass = (Class<? extends Enum>) Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new HibernateException("Enum class not found: " + className, e);
        }
    }

    @Override
    public int[] sqlTypes() {
        // Types.OTHER keeps the value from being bound as a plain varchar, so the database can
        // match it to the column's own type.
        return new int[] {Types.OTHER};
    }

    @Override
    public Class returnedClass() {
        return m_enumClass;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object nullSafeGet(ResultSet rs, String[] names, SharedSessionContractImplementor session, Object owner)
            throws HibernateException, SQLException {
        final String name = rs.getString(names[0]);
        // A SQL NULL gives null, and a name with no matching constant makes Enum.valueOf throw
        // IllegalArgumentException.
        return name == null ? null : Enum.valueOf(m_enumClass, name);
    }

    @Override
    public void nullSafeSet(PreparedStatement st, Object value, int index, SharedSessionContractImplementor session)
            throws HibernateException, SQLException {
        if (value == null) {
            st.setNull(index, Types.OTHER);
        } else {
            // Writes name(), not the ordinal or toString, which matches how nullSafeGet reads it
            // back.
            st.setObject(index, ((Enum<?>) value).name(), Types.OTHER);
        }
    }

    @Override
    public boolean equals(Object x, Object y) throws HibernateException {
        // Identity is enough because each enum constant exists once.
        return x == y;
    }

    @Override
    public int hashCode(Object x) throws HibernateException {
        return Objects.hashCode(x);
    }

    @Override
    public Object deepCopy(Object value) throws HibernateException {
        // Enums are immutable, so the same instance serves as the copy, the cached form and the
        // merge result.
        return value;
    }

    @Override
    public boolean isMutable() {
        return false;
    }

    @Override
    public Serializable disassemble(Object value) throws HibernateException {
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
