package com.elverel.domain.authcode.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.Type;

/**
 * OAuthAuthorizationCode objects stored in a table.
 */
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "oauth_authorization_codes")
public class OAuthAuthorizationCode implements Serializable {

    /**
     * Mapping annotations sit on the getters, so Hibernate uses property access. The query names
     * UUID and expiresAt come from getUUID and getExpiresAt, so renaming a getter breaks those
     * queries.
     */
    private Integer m_id;

    private UUID m_uuid;

    /**
     * cleanup deletes a row once this is earlier than the database's current time. A null value
     * never compares as earlier, so such a row is never removed by cleanup.
     */
    private Date m_expiresAt;

    /**
     * @return ID
     */
    @Id
    @SequenceGenerator(
            name = "OAuthAuthorizationCodeGen",
            sequenceName = "oauth_authorization_codes_id_seq"
    )
    @GeneratedValue(generator = "OAuthAuthorizationCodeGen")
    public Integer getId() {
        return m_id;
    }

    /**
     * Sets the ID.
     * @param id the ID to set
     */
    public void setId(Integer id) {
        m_id = id;
    }

    /**
     * The UUID of the record
     *
     * @return the m_uuid
     */
    @Type(type = "pg-uuid")
    @Column(name = "uuid")
    public UUID getUUID() { return m_uuid; }

    /**
     * Sets the UUID
     *
     * @param uuid to Set
     */
    public void setUUID(final UUID uuid) {
        m_uuid = uuid;
    }

    /**
     * When the entry expires.
     *
     * @return the expiresAt
     */
    @Column(name = "expires_at")
    public Date getExpiresAt() {
        return m_expiresAt;
    }

    /**
     * Sets the expiration date.
     * @param expiresAt the time to expire the auth code.
     */
    public void setExpiresAt(Date expiresAt) {
        m_expiresAt = expiresAt;
    }
}
