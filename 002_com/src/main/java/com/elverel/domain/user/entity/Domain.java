/*
 * Maps one row of the domains table by property access. The @Id on a getter makes JPA read and
 * write the columns through the getters and setters, so each derived getter is marked @Transient
 * to keep it out of the mapping. The family column is held as plain text and is turned into a
 * Family only when read, and isActiveDirectory builds on that.
 */
package com.elverel.domain.user.entity;

import com.elverel.domain.user.IDomain;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * A user domain (the domains table): the local domain or a directory the users come from.
 */
@Entity
@Table(name = "domains")
public class Domain implements IDomain, Serializable {

    private int m_id;
    private String m_name;
    private String m_shortName;
    private String m_family;

    @Id
    @Column(name = "id")
    public int getId() {
        return m_id;
    }

    public void setId(int id) {
        m_id = id;
    }

    @Override
    @Column(name = "name")
    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }

    @Override
    @Column(name = "short_name")
    public String getShortName() {
        return m_shortName;
    }

    public void setShortName(String shortName) {
        m_shortName = shortName;
    }

    @Column(name = "family")
    public String getFamilyName() {
        return m_family;
    }

    public void setFamilyName(String family) {
        m_family = family;
    }

    @Override
    @Transient
    public Family getFamily() {
        // The stored text is parsed on every call; getFamilyName and setFamilyName carry the raw
        // column value.
        return Family.fromString(m_family);
    }

    @Override
    @Transient
    public boolean isActiveDirectory() {
        return getFamily() == Family.ACTIVE_DIRECTORY;
    }

    @Override
    @Transient
    public Object getStructuralObject() {
        return this;
    }
}
