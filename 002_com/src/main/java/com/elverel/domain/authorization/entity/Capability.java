/*
 * Maps a row of the capabilities table to a Cap enum value, a display order and a display label.
 * Hibernate reads and writes the row through the getters, because the mapping annotations sit on
 * them. The id has no generator, so callers must set it through a constructor or setId before
 * persisting. Role lists these rows through its capability_roles join table.
 */
package com.elverel.domain.authorization.entity;

import com.elverel.domain.authorization.Cap;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "capabilities")
public class Capability implements Serializable {

    private Integer m_id;
    private Cap m_cap;
    private Integer m_displayOrder;
    private String m_displayName;

    public Capability() {
    }

    public Capability(Integer id, Cap cap, String displayName) {
        m_id = id;
        m_cap = cap;
        m_displayName = displayName;
    }

    public Capability(Integer id, Cap cap) {
        m_id = id;
        m_cap = cap;
    }

    @Id
    public Integer getId() {
        return m_id;
    }

    public void setId(Integer id) {
        m_id = id;
    }

    @Enumerated(EnumType.STRING)
    @Column(name = "name")
    public Cap getCap() {
        return m_cap;
    }

    public void setCap(Cap cap) {
        m_cap = cap;
    }

    @Column(name = "display_order")
    public Integer getDisplayOrder() {
        return m_displayOrder;
    }

    public void setDisplayOrder(Integer displayOrder) {
        m_displayOrder = displayOrder;
    }

    @Column(name = "display_name")
    public String getDisplayName() {
        return m_displayName;
    }

    public void setDisplayName(String displayName) {
        m_displayName = displayName;
    }

    /**
     * Compares all four fields, the id and display order included, so two rows for the same Cap
     * with different ids or ordering are unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Capability that = (Capability) o;
        return Objects.equals(m_id, that.m_id) &&
                m_cap == that.m_cap &&
                Objects.equals(m_displayOrder, that.m_displayOrder) &&
                Objects.equals(m_displayName, that.m_displayName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_id, m_cap, m_displayOrder, m_displayName);
    }
}
