/*
 * JPA entity mapped to hist_data_roles, holding a data role's id and name under its own id from
 * hist_data_roles_id_seq. DynamicInsert and DynamicUpdate make Hibernate omit null columns from
 * inserts and unchanged ones from updates.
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
 * Data role snapshot saved as part of "historical events", in the hist_data_roles table.
 */
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "hist_data_roles")
public class HistDataRole implements Serializable {

    /**
     * Null until persisted, then filled from the sequence.
     */
    protected Integer m_id;
    /**
     * Boxed, so a data role id that was never set is null and is left out of the insert.
     */
    protected Integer m_dataRoleId;
    protected String m_name;

    public HistDataRole() {
    }

    @Id
    @SequenceGenerator(name = "histDataRoleGen", sequenceName = "hist_data_roles_id_seq")
    @GeneratedValue(generator = "histDataRoleGen")
    public Integer getId() {
        return m_id;
    }

    public void setId(Integer id) {
        m_id = id;
    }

    @Column(name = "data_role_id")
    public Integer getDataRoleId() {
        return m_dataRoleId;
    }

    public void setDataRoleId(Integer dataRoleId) {
        m_dataRoleId = dataRoleId;
    }

    @Column(name = "name")
    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }
}
