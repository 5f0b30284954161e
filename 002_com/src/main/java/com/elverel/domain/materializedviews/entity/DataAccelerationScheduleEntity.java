/*
 * Maps one row of data_acceleration_schedule, which pairs a site id and an object id with a
 * creation time and a next-run time. The id comes from data_acceleration_schedule_id_seq. The JPA
 * annotations sit on the getters, so Hibernate reads and writes the row through these accessors
 * rather than through the fields. Dynamic insert and update put only non-null columns into an
 * INSERT and only changed columns into an UPDATE.
 */
package com.elverel.domain.materializedviews.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "data_acceleration_schedule")
public class DataAccelerationScheduleEntity implements Serializable {

    private int m_id;
    /**
     * Both Date fields stay null until set, and a null Date is left out of the INSERT, so the
     * table decides what is stored. The int fields can never be null, so they are always written,
     * as 0 if never set.
     */
    private Date m_runNextAt;
    private Date m_createdAt;
    private int m_siteId;
    private int m_objectId;

    @Id
    @SequenceGenerator(name = "dataAccelerationScheduleIDGen", sequenceName = "data_acceleration_schedule_id_seq")
    @GeneratedValue(generator = "dataAccelerationScheduleIDGen")
    public int getId() {
        return this.m_id;
    }

    public void setId(int id) {
        this.m_id = id;
    }

    @Column(name = "site_id")
    public int getSiteId() {
        return m_siteId;
    }

    public void setSiteId(int siteId) {
        this.m_siteId = siteId;
    }

    @Column(name = "object_id")
    public int getObjectId() {
        return m_objectId;
    }

    public void setObjectId(int id) {
        this.m_objectId = id;
    }

    @Column(name = "run_next_at")
    public Date getRunNextAt() {
        return m_runNextAt;
    }

    public void setRunNextAt(Date nextAt) {
        m_runNextAt = nextAt;
    }

    @Column(name = "created_at")
    public Date getCreatedAt() {
        return m_createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        m_createdAt = createdAt;
    }
}
