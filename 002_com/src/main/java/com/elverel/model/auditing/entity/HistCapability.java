/*
 * Maps a row of hist_capabilities to an entity holding a capability snapshot: a sequence-generated
 * id, the capability id, a name and an allow flag. The annotations sit on the getters, so JPA
 * reads and writes state through these accessors. DynamicInsert and DynamicUpdate make Hibernate
 * leave null columns out of inserts and send only changed columns on updates.
 */
package com.elverel.model.auditing.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * Capability snapshot saved as part of "historical events".
 */

@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "hist_capabilities")
public class HistCapability implements Serializable {

    protected Integer m_id;
    protected Integer m_capabilityId;
    protected String m_name;
    protected Boolean m_allow;

    /**
     * Ids come from hist_capabilities_id_seq when the entity is persisted, so a new snapshot is
     * saved with its id unset.
     */
    @Id
    @SequenceGenerator(name = "histCapabilityGen", sequenceName = "hist_capabilities_id_seq")
    @GeneratedValue(generator = "histCapabilityGen")
    public Integer getId() {
        return m_id;
    }

    public void setId(Integer id) {
        this.m_id = id;
    }

    @Column(name = "capability_id")
    public Integer getCapabilityId() {
        return m_capabilityId;
    }

    public void setCapabilityId(Integer capabilityId) {
        this.m_capabilityId = capabilityId;
    }

    /**
     * Neither this getter nor getAllow has a Column annotation, so both map to the default column
     * name for their property.
     */
    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        this.m_name = name;
    }

    public Boolean getAllow() {
        return m_allow;
    }

    public void setAllow(Boolean allow) {
        this.m_allow = allow;
    }

}
