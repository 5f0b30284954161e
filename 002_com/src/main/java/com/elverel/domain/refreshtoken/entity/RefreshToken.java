package com.elverel.domain.refreshtoken.entity;

import com.elverel.core.entity.SystemUserIdConverter;
import com.elverel.domain.user.SystemUserId;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.Type;

/**
 * The RefreshToken Entity
 */
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name="refresh_tokens")
public class RefreshToken implements Serializable
{
    private java.util.UUID m_guid;
    private java.lang.String m_clientId;
    private java.lang.String m_clientName;
    private SystemUserId m_systemUserId;
    private java.util.Date m_expiresAt;
    private java.util.Date m_lastUsedAt;
    private java.util.Date m_issuedAt;
    private java.lang.String m_salt;
    private java.lang.String m_hashedSecret;
    private java.lang.Integer m_id;
    private java.lang.String m_sessionId;
    /**
     * The device link and m_refreshTokenDeviceId map the same refresh_token_device_id column. Only
     * this association writes it; the Integer is filled on load and is read-only.
     */
    private RefreshTokenDevice m_refreshTokenDevice;
    private java.lang.Integer m_refreshTokenDeviceId;
    private java.lang.String m_nextHashedSecret;
    private java.lang.String m_nextSalt;

    /**
     * JPA needs a no-argument constructor to build instances when loading rows.
     */
    public RefreshToken()
    {
    }

    /**
     * @return The GUID.
     */
    @Type(type="pg-uuid")
    @Column(name="guid")
    public java.util.UUID getGuid()
    {
        // The pg-uuid type stores the value in a native PostgreSQL uuid column rather than as
        // text.
        return m_guid;
    }

    /**
     * @param guid The GUID.
     */
    public void setGuid(java.util.UUID guid)
    {
        m_guid = guid;
    }

    /**
     * @return The client ID.
     */
    @Column(name="client_id")
    public java.lang.String getClientId()
    {
        return m_clientId;
    }

    /**
     * @param clientId The client ID.
     */
    public void setClientId(java.lang.String clientId)
    {
        this.m_clientId = clientId;
    }

    /**
     * @return The client name.
     */
    @Column(name="client_name")
    public java.lang.String getClientName()
    {
        return m_clientName;
    }

    /**
     * @param clientName The client name.
     */
    public void setClientName(java.lang.String clientName)
    {
        this.m_clientName = clientName;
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

    /**
     * @return The expires at date.
     */
    @Column(name="expires_at")
    public java.util.Date getExpiresAt()
    {
        return m_expiresAt;
    }

    /**
     * @param expiresAt the expires at date.
     */
    public void setExpiresAt(java.util.Date expiresAt)
    {
        this.m_expiresAt = expiresAt;
    }

    /**
     * @return The salt.
     */
    @Column(name="salt")
    public java.lang.String getSalt()
    {
        return m_salt;
    }

    /**
     * @param salt The salt.
     */
    public void setSalt(java.lang.String salt)
    {
        this.m_salt = salt;
    }

    /**
     * @return The hashed secret.
     */
    @Column(name="hashed_secret")
    public java.lang.String getHashedSecret()
    {
        return m_hashedSecret;
    }

    /**
     * @param hashedSecret The hashed secret.
     */
    public void setHashedSecret(java.lang.String hashedSecret)
    {
        this.m_hashedSecret= hashedSecret;
    }

    /**
     * @return The last used at time.
     */
    @Column(name="last_used_at")
    public java.util.Date getLastUsedAt()
    {
        return m_lastUsedAt;
    }

    /**
     * @param lastUsedAt The last used at time.
     */
    public void setLastUsedAt(java.util.Date lastUsedAt)
    {
        this.m_lastUsedAt = lastUsedAt;
    }

    /**
     * @return The issued at time.
     */
    @Column(name="issued_at")
    public java.util.Date getIssuedAt()
    {
        return m_issuedAt;
    }

    /**
     * @param issuedAt The issued at time.
     */
    public void setIssuedAt(java.util.Date issuedAt)
    {
        this.m_issuedAt = issuedAt;
    }

    /**
     * @return the ID
     */
    @Id
    @SequenceGenerator(
        name="RefreshTokenGen",
        sequenceName="refresh_tokens_id_seq"
    )
    @GeneratedValue( generator="RefreshTokenGen" )
    public java.lang.Integer getId()
    {
        // Null until persist draws a value from refresh_tokens_id_seq.
        return m_id;
    }

    /**
     * @param id the Refresh Token Id.
     */
    public void setId(java.lang.Integer id)
    {
        this.m_id = id;
    }

    /**
     * @return The session id.
     */
    @Column(name="session_id")
    public java.lang.String getSessionId()
    {
        return m_sessionId;
    }

    /**
     * @param sessionId The session id.
     */
    public void setSessionId(java.lang.String sessionId)
    {
        this.m_sessionId = sessionId;
    }

    /**
     * @return the refresh token device.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn( name = "refresh_token_device_id" )
    public RefreshTokenDevice getRefreshTokenDevice()
    {
        // Eager on both sides: a token loads its device, and the device loads all of its tokens.
        return m_refreshTokenDevice;
    }

    /**
     * @param refreshTokenDevice the refresh token device
     */
    public void setRefreshTokenDevice(RefreshTokenDevice refreshTokenDevice)
    {
        this.m_refreshTokenDevice = refreshTokenDevice;
    }

    /**
     * @return the raw refresh token device id. This should only be use for mapping queries.
     * Use getRefreshTokenDevice() instead to get the device Entity object.
     */
    @Column( name = "refresh_token_device_id", insertable = false, updatable = false )
    public java.lang.Integer getRefreshTokenDeviceId()
    {
        return m_refreshTokenDeviceId;
    }

    public void setRefreshTokenDeviceId(Integer refreshTokenDeviceId)
    {
        // The column is insertable = false and updatable = false, so this setter never changes the
        // stored link; set the device instead.
        this.m_refreshTokenDeviceId = refreshTokenDeviceId;
    }

    /**
     * New hashed secret for the refresh token
     */
    @Column(name="next_hashed_secret")
    public java.lang.String getNextHashedSecret() {
        return m_nextHashedSecret;
    }

    public void setNextHashedSecret(String nextHashedSecret) {
        m_nextHashedSecret = nextHashedSecret;
    }

    /**
     * Salt for the new refresh token
     */
    @Column(name="next_salt")
    public java.lang.String getNextSalt() {
        return m_nextSalt;
    }

    public void setNextSalt(String nextSalt) {
        m_nextSalt = nextSalt;
    }
}
