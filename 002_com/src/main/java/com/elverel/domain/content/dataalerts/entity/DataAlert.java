/*
 * Maps one row of the data_alerts table to a Hibernate entity. The mapping annotations sit on the
 * getters, so Hibernate uses property access and reads and writes state through these accessors,
 * not the m_ fields. DynamicInsert and DynamicUpdate make Hibernate build SQL with only the
 * non-null columns on insert and the changed columns on update. The luid is exposed as a string
 * but stored as a UUID through a private accessor pair.
 */
package com.elverel.domain.content.dataalerts.entity;

import com.elverel.core.entity.BaseEntity;
import com.elverel.domain.content.dataalerts.IDataAlert;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.Type;

@Entity
@DynamicInsert @DynamicUpdate
@Table(name="data_alerts")
public class DataAlert extends BaseEntity implements Serializable
{
    /**
     * Leaves id, luid, suspend state, failure count and the dates unset; the id is filled from the
     * sequence when the entity is persisted.
     */
    public DataAlert(String title, int creatorId, int siteId, int viewId, int workbookId, IDataAlert.DeviceType deviceType)
    {
        m_creatorId = creatorId;
        m_title = title;
        m_siteId = siteId;
        m_viewId = viewId;
        m_workbookId = workbookId;
        m_deviceType = deviceType;
    }

    //Default constructor needed by Hibernate
    public DataAlert()
    {
    }

    /**
     * The id is null until persist draws it from data_alerts_id_seq through the named generator.
     */
    @Id
    @GeneratedValue(generator = "DataAlertIdGenerator")
    @SequenceGenerator(name = "DataAlertIdGenerator", sequenceName = "data_alerts_id_seq")
    public Integer getId()
    {
        return m_id;
    }

    public void setId(Integer id)
    {
        m_id = id;
    }

    @Column(name = "title")
    public String getTitle()
    {
        return m_title;
    }

    public void setTitle(String name)
    {
        m_title = name;
    }

    @Column(name = "last_checked")
    public Date getLastChecked()
    {
        return m_lastChecked;
    }

    public void setLastChecked(Date lastChecked)
    {
        m_lastChecked = lastChecked;
    }

    @Column(name = "workbook_id")
    public int getWorkbookId()
    {
        return m_workbookId;
    }

    public void setWorkbookId(int workbookId)
    {
        m_workbookId = workbookId;
    }

    @Column(name = "view_id")
    public int getViewId()
    {
        return m_viewId;
    }

    public void setViewId(int viewId)
    {
        m_viewId = viewId;
    }

    @Column(name = "customized_view_id")
    public Integer getCustomizedViewId()
    {
        return m_customizedViewId;
    }

    public void setCustomizedViewId(Integer customizedViewId)
    {
        m_customizedViewId = customizedViewId;
    }

    /**
     * The getter returns Integer but the setter takes int, so callers can assign only a concrete
     * id; the value is still null on an instance built with the default constructor.
     */
    @Column(name = "site_id")
    public Integer getSiteId()
    {
        return m_siteId;
    }

    public void setSiteId(int siteId)
    {
        m_siteId = siteId;
    }

    /**
     * Marked transient so only the UUID column is mapped; with no luid set, toString on the null
     * UUID throws NullPointerException.
     */
    @Transient
    public String getLuid()
    {
        return getLuidUUID().toString();
    }

    /**
     * UUID.fromString throws IllegalArgumentException on a malformed string such as "abc", and a
     * null argument throws NullPointerException.
     */
    @Transient
    public void setLuid(String luid)
    {
        setLuidUUID(UUID.fromString(luid));
    }

    /**
     * The pg-uuid type stores the value in a PostgreSQL uuid column; Hibernate reaches these
     * private accessors through reflection.
     */
    @Type(type = "pg-uuid")
    @Column(name = "luid")
    private UUID getLuidUUID()
    {
        return m_luid;
    }

    private void setLuidUUID(UUID luid)
    {
        m_luid = luid;
    }

    @Column(name = "data_specification")
    public String getDataSpecification()
    {
        return m_dataSpecification;
    }

    public void setDataSpecification(String dataSpecification)
    {
        m_dataSpecification = dataSpecification;
    }

    @Column(name = "creator_id")
    public int getCreatorId()
    {
        return m_creatorId;
    }

    public void setCreatorId(int newOwnerId)
    {
        m_creatorId = newOwnerId;
    }

    @Column(name = "notification_interval_in_minutes")
    public Integer getNotificationIntervalInMinutes()
    {
        return m_notificationIntervalInMinutes;
    }

    public void setNotificationIntervalInMinutes(Integer notificationIntervalInMinutes)
    {
        m_notificationIntervalInMinutes = notificationIntervalInMinutes;
    }

    @Column(name = "last_edited")
    public Date getLastEdited()
    {
        return m_lastEdited;
    }

    public void setLastEdited(Date lastEdited)
    {
        m_lastEdited = lastEdited;
    }

    /**
     * ORDINAL stores the constant's position, so reordering or inserting SuspendState constants
     * changes the meaning of rows already stored.
     */
    @Column(name = "suspend_state")
    @Enumerated(EnumType.ORDINAL)
    public IDataAlert.SuspendState getSuspendState()
    {
        return m_suspendState;
    }

    public void setSuspendState(IDataAlert.SuspendState suspendState)
    {
        m_suspendState = suspendState;
    }

    @Column(name = "failure_count")
    public Integer getFailureCount()
    {
        return m_failureCount;
    }

    public void setFailureCount(Integer failureCount)
    {
        m_failureCount = failureCount;
    }

    /**
     * Stored by position like the suspend state, so the order of DeviceType constants must stay
     * fixed.
     */
    @Column(name = "device_type")
    @Enumerated(EnumType.ORDINAL)
    public IDataAlert.DeviceType getDeviceType()
    {
        return m_deviceType;
    }

    public void setDeviceType(IDataAlert.DeviceType deviceType)
    {
        m_deviceType = deviceType;
    }

    @Column(name = "public")
    public boolean isPublic()
    {
        return m_public;
    }

    public void setPublic(boolean isPublic)
    {
        m_public = isPublic;
    }

    /**
     * The primitive int and boolean fields are never null, so DynamicInsert always writes their
     * columns, with m_public false unless set; the boxed and reference fields are left out of
     * inserts while null.
     */
    private Integer m_id;
    private String m_title;
    private String m_dataSpecification;
    private int m_creatorId;
    private Integer m_notificationIntervalInMinutes;
    private Date m_lastChecked;
    private Date m_lastEdited;
    private Integer m_siteId;
    private UUID m_luid;
    private int m_workbookId;
    private int m_viewId;
    private Integer m_customizedViewId;
    private IDataAlert.SuspendState m_suspendState;
    private Integer m_failureCount;
    private IDataAlert.DeviceType m_deviceType;
    private boolean m_public;
}
