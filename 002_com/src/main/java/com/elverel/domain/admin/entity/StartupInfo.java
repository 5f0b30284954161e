/*
 * JPA entity mapped to the startup_infos table, holding a module name, an integer level and a
 * string value. The mapping annotations sit on the getters, so the persistence provider reads and
 * writes the fields through the getters and setters.
 */
package com.elverel.domain.admin.entity;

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
 * With DynamicInsert and DynamicUpdate, Hibernate leaves null columns out of inserts and writes
 * only the changed columns on updates.
 */
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "startup_infos")
public class StartupInfo implements Serializable {

    protected Integer m_id;
    protected String m_module;
    protected Integer m_level;
    protected String m_value;

    public StartupInfo() {
    }

    /**
     * The id is generated from the sequence startup_infos_id_seq on persist, so new rows should
     * leave it null.
     */
    @Id
    @SequenceGenerator(name = "startupInfoGen", sequenceName = "startup_infos_id_seq")
    @GeneratedValue(generator = "startupInfoGen")
    public Integer getId() {
        return m_id;
    }

    public void setId(Integer id) {
        this.m_id = id;
    }

    @Column(name = "module")
    public String getModule() {
        return m_module;
    }

    public void setModule(String module) {
        this.m_module = module;
    }

    @Column(name = "level")
    public Integer getLevel() {
        return m_level;
    }

    public void setLevel(Integer level) {
        this.m_level = level;
    }

    @Column(name = "value")
    public String getValue() {
        return m_value;
    }

    public void setValue(String value) {
        this.m_value = value;
    }

}
