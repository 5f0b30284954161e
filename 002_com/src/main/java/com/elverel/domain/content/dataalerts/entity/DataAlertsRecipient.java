/*
 * Maps a row of data_alerts_recipients to a Hibernate entity with property access. Each row links
 * one data alert to a user or group recipient and keeps that recipient's last state and last send
 * time. The RecipientType enum names the kind of recipient and is stored by constant name.
 */
package com.elverel.domain.content.dataalerts.entity;

import com.elverel.core.entity.BaseEntity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

@Entity
@DynamicInsert @DynamicUpdate
@Table(name="data_alerts_recipients")
public class DataAlertsRecipient extends BaseEntity implements Serializable
{
    /**
     * Each constant carries a string equal to its own name; the column holds name(), "USER" or
     * "GROUP", so renaming a constant breaks rows already stored.
     */
    public enum RecipientType
    {
        USER("USER"),
        GROUP("GROUP");

        RecipientType(String value)
        {
            m_name = value;
        }

        public String getName()
        {
            return m_name;
        }

        private final String m_name;
    }

    /**
     * Leaves the id null so the sequence assigns it on persist.
     */
    public DataAlertsRecipient(RecipientType recipientType, int recipientId, int dataAlertId, Integer siteId)
    {
        m_recipientType = recipientType;
        m_recipientId = recipientId;
        m_dataAlertId = dataAlertId;
        m_siteId = siteId;
    }

    /**
     * Also sets the id, so the instance carries a given identifier instead of one drawn from the
     * sequence.
     */
    public DataAlertsRecipient(int id, RecipientType recipientType, int recipientId, int dataAlertId, Integer siteId)
    {
        m_id = id;
        m_recipientType = recipientType;
        m_recipientId = recipientId;
        m_dataAlertId = dataAlertId;
        m_siteId = siteId;
    }

    //Default constructor needed by Hibernate
    public DataAlertsRecipient()
    {
    }

    @Id
    @GeneratedValue(generator = "DataAlertsRecipientIdGenerator")
    @SequenceGenerator(name = "DataAlertsRecipientIdGenerator", sequenceName = "data_alerts_recipients_id_seq")
    public Integer getId()
    {
        return m_id;
    }

    public void setId(Integer id)
    {
        m_id = id;
    }

    @Column(name = "recipient_type")
    @Enumerated(EnumType.STRING)
    public RecipientType getRecipientType()
    {
        return m_recipientType;
    }

    /**
     * Hibernate loads through this setter, so a row with a null recipient_type fails with
     * IllegalArgumentException; the constructors assign the field directly and skip this check.
     */
    public void setRecipientType(RecipientType recipientType)
    {
        if(recipientType == null)
        {
            throw new IllegalArgumentException("recipientType cannot be null");
        }

        m_recipientType = recipientType;
    }

    @Column(name = "recipient_id")
    public int getRecipientId()
    {
        return m_recipientId;
    }

    /**
     * Takes Integer but stores into an int, so passing null throws NullPointerException on
     * unboxing.
     */
    public void setRecipientId(Integer recipientId)
    {
        m_recipientId = recipientId;
    }

    @Column(name = "site_id")
    public Integer getSiteId()
    {
        return m_siteId;
    }

    public void setSiteId(Integer siteId)
    {
        m_siteId = siteId;
    }

    @Column(name = "data_alert_id")
    public int getDataAlertId()
    {
        return m_dataAlertId;
    }

    public void setDataAlertId(int id)
    {
        m_dataAlertId = id;
    }

    /**
     * Boxed, so the value may be null as well as true or false.
     */
    @Column(name = "last_state")
    public Boolean getLastState()
    {
        return m_lastState;
    }

    public void setLastState(Boolean lastState)
    {
        m_lastState = lastState;
    }

    @Column(name = "last_sent")
    public Date getLastSent()
    {
        return m_lastSent;
    }

    public void setLastSent(Date lastSent)
    {
        m_lastSent = lastSent;
    }

    private Integer m_id;
    private RecipientType m_recipientType;
    private int m_recipientId;
    private int m_dataAlertId;
    private Boolean m_lastState;
    private Date m_lastSent;
    private Integer m_siteId;
}
