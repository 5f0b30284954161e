package com.elverel.domain.oauthconnections.entity;

import com.elverel.core.entity.BaseEntity;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.Type;

/**
 * JPA auto-mapped entity bean for storing OAuth Code Verifiers in a database
 * table.
 */

@Table(name = "oauth_service_code_verifiers")
@Entity
public class OAuthPkceEntity extends BaseEntity implements Serializable
{

	private Long m_id;
	/**
	 * Mapped with the Hibernate "pg-uuid" type so the value is bound as a PostgreSQL uuid rather
	 * than as text or bytes.
	 */
	private UUID m_luid;
	private Integer m_siteId;
	private Integer m_userId;
	private String m_dbClass;
	/**
	 * Unlike the client secret in OAuthClientEntity, this value is stored unencrypted, exactly as
	 * set.
	 */
	private String m_codeVerifier;
	private Date m_expiresAt;

	/**
	 * Gets the row id in the oauth_service_code_verifiers table.
	 */
	@Id
	@SequenceGenerator(name = "oauthPkceEntityGen", sequenceName = "oauth_service_code_verifiers_id_seq") @GeneratedValue(generator = "oauthPkceEntityGen")
	public Long getId()
	{
		return m_id;
	}

	/**
	 * Sets the row id in the oauth_service_code_verifiers table.
	 */
	public void setId(Long id)
	{
		m_id = id;
	}
	
	/**
	 * Gets the luid of Pkce.
	 */
	@Type(type = "pg-uuid")
	@Column(name = "luid")
	public UUID getLuid()
	{
		return m_luid;
	}

	/**
	 * Sets the luid of Pkce.
	 */
	public void setLuid(UUID luid)
	{
		m_luid = luid;
	}

	/**
	 * Gets the site id owning this code verifier records.
	 */
	@Column(name = "site_id")
	public Integer getSiteId()
	{
		return m_siteId;
	}

	/**
	 * Sets the site id owning this code verifier records.
	 */
	public void setSiteId(Integer siteId)
	{
		m_siteId = siteId;
	}

	/**
	 * Gets the user id these credentials apply to.
	 */
	@Column(name = "user_id")
	public Integer getUserId()
	{
		return m_userId;
	}

	/**
	 * Sets the user id these credentials apply to.
	 */
	public void setUserId(Integer userId)
	{
		m_userId = userId;
	}

	/**
	 * Gets the dbclass these credentials apply to.
	 */
	@Column(name = "db_class")
	public String getDbClass()
	{
		return m_dbClass;
	}

	/**
	 * Set the dbclass these credentials apply to.
	 */
	public void setDbClass(String dbClass)
	{
		this.m_dbClass = dbClass;
	}

	/**
	 * Gets the OAuth code verifier in plain text.
	 */
	@Column(name = "code_verifier")
	public String getCodeVerifier()
	{
		return m_codeVerifier;
	}

	/**
	 * Sets the OAuth code verifier in plain text.
	 */
	public void setCodeVerifier(String code_verifier)
	{
		this.m_codeVerifier = code_verifier;
	}

	/**
	 * Gets the OAuth code verifier expiration time.
	 */
	@Column(name = "expires_at")
	public Date getExpiresAt()
	{
		return m_expiresAt;
	}

	/**
	 * Sets the OAuth code verifier expiration time.
	 */
	public void setExpiresAt(Date expiration)
	{
		// The Date is kept by reference, so later changes to the caller's object also change this
		// entity's expiry.
		this.m_expiresAt = expiration;
	}
}
