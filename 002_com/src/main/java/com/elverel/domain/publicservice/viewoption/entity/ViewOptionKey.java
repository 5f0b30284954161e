/*
 * JPA entity for one row of view_option_keys, mapped through its getters because @Id sits on
 * getId, so the persistence provider reads and writes state through the getter and setter pairs.
 * The id comes from the database sequence named on getId, and name is the only column declared
 * non-null.
 */
package com.elverel.domain.publicservice.viewoption.entity;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * A view option that projects and workbooks may set (such as showing the author byline): its
 * name, the type of its value and the value it has when nothing sets it. Keys are told apart by
 * name.
 */
@Entity
@Table(name = "view_option_keys")
public class ViewOptionKey implements Serializable
{
    protected Integer m_id;
    protected String  m_name;
    protected String  m_valueType;
    protected String  m_defaultValue;

    public ViewOptionKey()
    {
    }

    public ViewOptionKey(Integer id, String name, String valueType, String defaultValue)
    {
        m_id = id;
        m_name = name;
        m_valueType = valueType;
        m_defaultValue = defaultValue;
    }

    @Id
    @Column(name="view_option_key_id")
    @SequenceGenerator(name="viewOptionKeyGen", sequenceName = "view_option_keys_view_option_key_id_seq")
    @GeneratedValue(generator="viewOptionKeyGen")
    public Integer getId()
    {
        return m_id;
    }

    public void setId(Integer id)
    {
        m_id = id;
    }

    @Column(name="name", nullable=false)
    public String getName()
    {
        return m_name;
    }

    public void setName(String name)
    {
        m_name = name;
    }

    @Column(name="value_type")
    public String getValueType()
    {
        return m_valueType;
    }

    public void setValueType(String valueType)
    {
        m_valueType = valueType;
    }

    @Column(name="default_value")
    public String getDefaultValue()
    {
        return m_defaultValue;
    }

    public void setDefaultValue(String defaultValue)
    {
        m_defaultValue = defaultValue;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Only the name counts, so a new key with no id equals a stored key with the same name.
        // Changing the name while the key sits in a HashSet or HashMap makes it unreachable there,
        // because hashCode changes with it.
        return obj instanceof ViewOptionKey && Objects.equals(m_name, ((ViewOptionKey) obj).m_name);
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(m_name);
    }

    @Override
    public String toString()
    {
        // Returns null while the name is unset.
        return m_name;
    }
}
