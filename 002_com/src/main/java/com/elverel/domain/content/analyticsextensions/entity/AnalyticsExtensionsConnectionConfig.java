/*
 * Maps one row of external_service_connections to a JPA entity, with the mapping annotations on
 * the getters, so the persistence provider reads and writes state through the getter and setter
 * pairs. The encrypted password and its asset key id form a pair. Their setters are private, so
 * outside code sets both through setPasswordAndAssetKey and reads both through
 * getPasswordAndAssetKey.
 */
package com.elverel.domain.content.analyticsextensions.entity;

import com.elverel.domain.user.auth.EncryptedAttribute;

import java.io.Serializable;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Type;

@Entity
@Table(name = "external_service_connections")
public class AnalyticsExtensionsConnectionConfig implements Serializable
{
  /**
   * Site id, port and both flags are primitives, so a new instance holds 0 or false until set, and
   * their boxing getters never return null. Id, password and asset key id are objects and start as
   * null.
   */
  private Integer          m_id;
  private UUID             m_luid;
  private int              m_siteId;
  private String           m_connectionType;
  private String           m_host;
  private int              m_port;
  private boolean          m_isAuthEnabled;
  private String           m_username;
  private String           m_pwd;
  private boolean          m_isSSLEnabled;
  private Integer          m_assetKeyId;
  private String           m_connectionName;

  
  /**
   * With allocationSize 1, each insert takes the next value of external_service_connections_id_seq
   * directly, with no block of ids reserved in memory.
   */
  @Id
  @SequenceGenerator(name="AnalyticsExtensionsConnectionConfigSeq", sequenceName = "external_service_connections_id_seq", allocationSize = 1)
  @GeneratedValue(generator="AnalyticsExtensionsConnectionConfigSeq")
  @Column(name = "id")
  public Integer getId()
  {
    return m_id;
  }
  
  
  public void setId( int id )
  {
    m_id = id;
  }
  
  
  /**
   * pg-uuid is the Hibernate type that stores the value in a PostgreSQL uuid column.
   */
  @Type(type = "pg-uuid")
  @Column(name = "luid", nullable = false)
  public UUID getLuid()
  {
    return m_luid;
  }


  public void setLuid( UUID uuid )
  {
    m_luid = uuid;
  }


  @Column(name = "site_id", nullable = false)
  public Integer getSiteId()
  {
    return m_siteId;
  }


  public void setSiteId( int siteId )
  {
    m_siteId = siteId;
  }


  @Column(name = "connection_type", nullable = false)
  public String getConnectionType() 
  {
    return m_connectionType;
  }


  public void setConnectionType( String connectionType ) 
  {
    m_connectionType = connectionType;
  }

  
  @Column(name = "connection_name", nullable = false)
  public String getConnectionName() 
  {
    return m_connectionName;
  }


  public void setConnectionName( String connectionName ) 
  {
    m_connectionName = connectionName;
  }

    
  @Column(name = "host", nullable = false)
  public String getHost()
  {
    return m_host;
  }


  public void setHost( String host )
  {
    m_host = host;
  }


  @Column(name = "port", nullable = false)
  public Integer getPort()
  {
    return m_port;
  }


  public void setPort( int port )
  {
    m_port = port;
  }
  

  @Column(name = "is_auth_enabled", nullable = false)
  public Boolean getIsAuthEnabled()
  {
    return m_isAuthEnabled;
  }


  public void setIsAuthEnabled( boolean isAuthEnabled )
  {
    m_isAuthEnabled = isAuthEnabled;
  }


  @Column(name = "username")
  public String getUsername()
  {
    return m_username;
  }


  public void setUsername( String username )
  {
    m_username = username;
  }
  
  
  @Column(name = "pwd")
  public String getPassword()
  {
    return m_pwd;
  }
  
  
  private void setPassword( String password )
  {
    m_pwd = password;
  }
  
  
  @Column(name = "is_ssl_enabled", nullable = false)
  public Boolean getIsSSLEnabled()
  {
    return m_isSSLEnabled;
  }


  public void setIsSSLEnabled( boolean isSSLEnabled )
  {
    m_isSSLEnabled = isSSLEnabled;
  }


  @Column(name = "asset_key_id", nullable = false)
  public Integer getAssetKeyId()
  {
    return m_assetKeyId;
  }

  
  private void setAssetKeyId( Integer assetKeyId )
  {
    m_assetKeyId = assetKeyId;
  }
  
  
  /**
   * Transient keeps this derived pair out of the mapping, since pwd and asset_key_id are already
   * mapped through their own getters. Each call builds a new EncryptedAttribute from the current
   * fields, so changing the returned object leaves this entity as it was.
   */
  @Transient
  public EncryptedAttribute getPasswordAndAssetKey()
  {
    return new EncryptedAttribute( m_assetKeyId, m_pwd );
  }
  
  
  /**
   * We use this method to set both password and assetKeyID together.
   */
  public void setPasswordAndAssetKey( EncryptedAttribute embedded )
  {
    // Both fields are written together: a non-null pair copies its text and key id, and null
    // clears both, so this method never leaves a password beside another value's key id.
    if( embedded != null )
    {
      m_pwd = embedded.getEncryptedText();
      m_assetKeyId = embedded.getAssetKeyId();
    }
    else
    {
      m_pwd = null;
      m_assetKeyId = null;
    }
  }
  
  
}
