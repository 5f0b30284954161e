package com.elverel.domain.oauthconnections.entity;

import com.google.common.base.Preconditions;
import com.elverel.core.entity.BaseEntity;
import com.elverel.domain.user.auth.EncryptedAttribute;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * JPA auto-mapped entity bean for storing encrypted OAuth client credentials in a database table.
 */
@Table(name = "oauth_clients")
@Entity
@DynamicInsert
@DynamicUpdate
public class OAuthClientEntity extends BaseEntity implements Serializable
{
	/**
	 * Annotations sit on the getters, so JPA uses property access: the private client secret and
	 * asset key accessors are still mapped columns and must keep their names and signatures.
	 */
	private Integer m_id;
	private Integer m_siteId;
	private String m_dbClass;
	private String m_instanceUrl;
	private String m_clientId;
	/**
	 * Holds cipher text, not the plain secret, and is meaningful only with m_assetKeyId, which
	 * names the AssetKey needed to decrypt it.
	 */
	private String m_clientSecret;
	private Integer m_assetKeyId;
	private String m_redirectUri;

	/**
	 * Gets the row id in the oauth_clients table.
	 */
	@Id @SequenceGenerator(name = "oauthClientEntityGen", sequenceName = "oauth_clients_id_seq") @GeneratedValue(generator = "oauthClientEntityGen") 
	public Integer getId() 
	{
		return m_id;
	}

	/**
	 * Sets the row id in the oauth_clients table.
	 */
	public void setId(Integer id) 
	{
		m_id = id;
	}

	/**
	 * Gets the site id owning this client credentials.
	 */
	@Column(name = "site_id")
	public Integer getSiteId()
	{
		return m_siteId;
	}

	/**
	 * Sets the site id owning this client credentials.
	 */
	public void setSiteId(Integer siteId)
	{
		m_siteId = siteId;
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
	 * Gets the instance URL that these credentials apply to, or null to
	 * default to all instances for the service specified by the dbclass.
	 */
	@Column(name = "instance_url")
	public String getInstanceUrl()
	{
		return m_instanceUrl;
	}

	/**
	 * Sets the instance URL that these credentials apply to. Provide null to
	 * default to all instances.
	 */
	public void setInstanceUrl(String instanceUrl)
	{
		// The dao lookup treats an empty URL like null and then matches only rows whose
		// instance_url column is NULL.
		this.m_instanceUrl = instanceUrl;
	}

	/**
	 * Gets the OAuth client ID.
	 */
	@Column(name = "client_id")
	public String getClientId()
	{
		return m_clientId;
	}

	/**
	 * Sets the OAuth client ID.
	 */
	public void setClientId(String clientId)
	{
		this.m_clientId = clientId;
	}

	/**
	 * Gets the encrypted OAuth client secret data.
	 */
	@Column(name = "client_secret")
	@SuppressWarnings("unused")
	private String getClientSecret()
	{
		return m_clientSecret;
	}
	/**
	 * Sets the encrypted OAuth client secret data.
	 */
	private void setClientSecret(String clientSecret)
	{
		m_clientSecret = clientSecret;
	}
	/**
	 * Stores the cipher text of the OAuth client secret together with the
	 * AssetKey id to be used to decrypt it later.
	 * @see EncryptedAttribute
	 */
	public void setClientSecretAndAssetKey(EncryptedAttribute clientSecretAndAssetKey)
	{
		// Secret and key id are always written together here, so a row never pairs cipher text
		// with another key's id.
		Preconditions.checkNotNull(clientSecretAndAssetKey);
		setClientSecret(clientSecretAndAssetKey.getEncryptedText());
		setAssetKeyId(clientSecretAndAssetKey.getAssetKeyId());
	}
	/**
	 * Gets a holder object containing the EncryptedAttribute cipher text of the OAuth client secret along with the AssetKey id used for encrypting.
	 * @see #setClientSecretAndAssetKey(EncryptedAttribute)
	 */
	@Transient
	public EncryptedAttribute getClientSecretAndAssetKey()
	{
		// Built fresh on each call from the two fields; changing the returned holder does not
		// change this entity, so use the setter to store new values.
		return new EncryptedAttribute(m_assetKeyId, m_clientSecret);
	}

	/**
	 * Get the id of the AssetKey used to encrypt the client secret. Paired with a call to getClientSecret()
	 */
	@Column(name = "asset_key_id")
	private Integer getAssetKeyId()
	{
		return m_assetKeyId;
	}

	/**
	 * Set the id of the AssetKey used to encrypt the client secret. Paired with a call to setClientSecret().
	 */
	private void setAssetKeyId(Integer assetKeyId)
	{
		m_assetKeyId = assetKeyId;
	}

	/**
	 * Gets the redirect URI to which OAuth2 authorization flows should return.
	 */
	@Column(name = "redirect_uri")
	public String getRedirectUri()
	{
		return m_redirectUri;
	}

	/**
	 * Sets the redirect URI to which OAuth2 authorization flows should return.
	 */
	public void setRedirectUri(String redirectUri)
	{
		this.m_redirectUri = redirectUri;
	}
}
