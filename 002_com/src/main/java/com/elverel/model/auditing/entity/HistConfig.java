/*
 * JPA entity mapped to hist_configs, storing one configuration key and its value as strings under
 * an id from hist_configs_id_seq. Hibernate builds its SQL per write here: inserts skip null
 * properties and updates touch only changed columns.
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
 * Configuration setting snapshot saved as part of "historical events", in the hist_configs table.
 */
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "hist_configs")
public class HistConfig implements Serializable {

    protected Integer m_id;
    protected String m_key;
    protected String m_value;

    public HistConfig() {
    }

    /**
     * Annotated on the getter, so JPA reads and writes every property through the accessors; the
     * id stays null until persist.
     */
    @Id
    @SequenceGenerator(name = "histConfigGen", sequenceName = "hist_configs_id_seq")
    @GeneratedValue(generator = "histConfigGen")
    public Integer getId() {
        return m_id;
    }

    public void setId(Integer id) {
        m_id = id;
    }

    @Column(name = "key")
    public String getKey() {
        return m_key;
    }

    public void setKey(String key) {
        m_key = key;
    }

    @Column(name = "value")
    public String getValue() {
        return m_value;
    }

    public void setValue(String value) {
        m_value = value;
    }
}
