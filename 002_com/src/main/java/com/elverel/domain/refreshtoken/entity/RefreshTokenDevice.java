package com.elverel.domain.refreshtoken.entity;

import com.elverel.core.entity.SystemUserIdConverter;
import com.elverel.domain.user.SystemUserId;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.Immutable;

/**
 * The RefreshTokenDevice Entity
 */
@Entity
@DynamicInsert
@DynamicUpdate
@Table( name = "refresh_token_devices" )
public class RefreshTokenDevice implements Serializable
{
    private Integer m_id;
    private String m_deviceId;
    private String m_deviceName;
    private Date m_lastUsedAt;
    private SystemUserId m_systemUserId;

    /**
     * Starts as an empty list so a new device never has a null token list before it is loaded. The
     * setter can still replace it with null.
     */
    private List< RefreshToken > m_refreshTokens = new ArrayList< RefreshToken >();

    /**
     * @return The ID.
     */
    @Id
    @SequenceGenerator(
        name="RefreshTokenDeviceGen",
        sequenceName="refresh_token_devices_id_seq"
    )
    @GeneratedValue(
        generator="RefreshTokenDeviceGen"
    )
    public Integer getId()
    {
        // Null until persist draws a value from refresh_token_devices_id_seq.
        return m_id;
    }

    /**
     * @param id the ID.
     */
    public void setId(Integer id)
    {
        this.m_id = id;
    }

    /**
     * @return The device ID.
     */
    @Column( name = "device_id" )
    public String getDeviceId()
    {
        return m_deviceId;
    }

    /**
     * @param deviceId The device ID.
     */
    public void setDeviceId(String deviceId)
    {
        this.m_deviceId = deviceId;
    }

    /**
     * @return The device name.
     */
    @Column( name = "device_name" )
    public String getDeviceName()
    {
        return m_deviceName;
    }

    /**
     * @param deviceName The device name.
     */
    public void setDeviceName(String deviceName)
    {
        this.m_deviceName = deviceName;
    }
    /**
     * @return The last used at time.
     */
    @Column( name = "last_used_at" )
    public Date getLastUsedAt()
    {
        return m_lastUsedAt;
    }

    /**
     * @param lastUsedAt The last used at time.
     */
    public void setLastUsedAt(Date lastUsedAt)
    {
        this.m_lastUsedAt = lastUsedAt;
    }

    /**
     * @return All the refresh tokens linked to this device.
     */
    @Immutable
    @OneToMany (
            mappedBy = "refreshTokenDevice",
            fetch = FetchType.EAGER
    )
    public List< RefreshToken > getRefreshTokens()
    {
        // The tokens own the link through mappedBy, and @Immutable makes Hibernate ignore changes
        // here. Adding or removing tokens in this list writes nothing; set the device on the token
        // instead.
        return m_refreshTokens;
    }

    /**
     * @param refreshTokens All the refresh tokens linked to this device.
     */
    public void setRefreshTokens(List< RefreshToken > refreshTokens)
    {
        this.m_refreshTokens = refreshTokens;
    }

    /**
     * @return The system user id.
     */
    @Column(name="system_user_id")
    @Convert(converter=SystemUserIdConverter.class)
    public SystemUserId getSystemUserId()
    {
        return m_systemUserId;
    }

    /**
     * @param systemUserId The system user id.
     */
    public void setSystemUserId(SystemUserId systemUserId)
    {
        this.m_systemUserId = systemUserId;
    }
}
