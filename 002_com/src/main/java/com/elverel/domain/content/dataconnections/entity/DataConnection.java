/*
 * Maps one row of the data_connections table to a Hibernate entity. The mapping annotations sit on
 * the getters, so Hibernate reads and writes state through the getter/setter pairs rather than the
 * fields. DynamicInsert and DynamicUpdate make Hibernate write only non-null columns on insert and
 * only changed columns on update. Keychain attributes are stored as a YAML string and exposed as a
 * map, and the luid is stored as a UUID with a derived string view.
 */
package com.elverel.domain.content.dataconnections.entity;

import com.google.common.base.Strings;
import com.elverel.core.entity.BaseEntity;
import com.elverel.domain.content.dataconnections.IDataConnection.OwnerType;
import com.elverel.utils.yaml.YamlHelper;

import java.io.Serializable;
import java.util.Map;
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

@SuppressWarnings("serial")
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name="data_connections")
public class DataConnection extends BaseEntity implements Serializable
{
   /**
    * Every field is boxed, so null means the value was never set. With DynamicInsert, such columns
    * are left out of the INSERT.
    */
   protected Integer m_id;
   protected Integer m_port;
   /**
    * Holds a Boolean, not a string, for the password column.
    */
   protected Boolean m_password;
   protected String m_server;
   protected String m_dbclass;
   protected String m_dbSubclass;
   protected String m_username;
   protected String m_name;
   protected String m_dbname;
   protected String m_tablename;
   protected String m_caption;
   protected String m_keychainConnectionAttributesYaml;
   protected String m_authentication;
   protected Integer m_siteId;
   protected Integer m_ownerId;
   protected OwnerType m_ownerType;
   protected UUID m_luid;
   protected Boolean m_hasExtract;
   protected Integer m_datasourceId;
   protected Boolean m_usingRemoteQueryAgent;
   protected Boolean m_queryTaggingEnabled;

   @Id
   @SequenceGenerator(name="DataConnectionGen", sequenceName="data_connections_id_seq")
   @GeneratedValue(generator="DataConnectionGen")
   public Integer getId() { return m_id; }
   public void setId(Integer id) { m_id = id; }

   @Column(name="owner_id")
   public Integer getOwnerId() { return m_ownerId; }
   public void setOwnerId(Integer ownerId) { m_ownerId = ownerId; }

   @Column(name="owner_type")
   @Enumerated(EnumType.STRING)
   public OwnerType getOwnerType() { return m_ownerType; }
   public void setOwnerType(OwnerType ownerType) { m_ownerType = ownerType; }

   @Column(name="port")
   public Integer getPort() { return m_port; }
   public void setPort(Integer port) { m_port = port; }

   @Column(name="password")
   public Boolean getPassword() { return m_password; }
   public void setPassword(Boolean password) { m_password = password; }

   public void setAuthentication(String authentication) { m_authentication = authentication; }
   @Column(name="authentication")
   public String getAuthentication() { return m_authentication; }

   /**
    * Replaces the whole stored YAML. A null map clears the keychain column, and any other map is
    * serialised in one-line flow style.
    */
   @Transient
   public void setKeychainConnectionAttributes(Map<String, String> connAttrs)
   {
      setKeychainConnectionAttributesYaml(connAttrs == null? null : YamlHelper.dumpToYamlFlow(connAttrs));
   }

   @Transient
   public Map<String, String> getKeychainConnectionAttributes()
   {
      // A null or empty column yields null rather than an empty map, so callers must check for
      // null.
      if (Strings.isNullOrEmpty(getKeychainConnectionAttributesYaml()))
      {
         return null;
      }
      // The cast assumes the column holds YAML written by the setter, that is, a map of strings to
      // strings.
      return (Map<String, String>) YamlHelper.loadFromYaml(getKeychainConnectionAttributesYaml());
   }

   /**
    * Protected so that callers go through the map accessors, while Hibernate still reaches these
    * through property access.
    */
   @Column(name="keychain")
   protected String getKeychainConnectionAttributesYaml() { return m_keychainConnectionAttributesYaml; }
   protected void setKeychainConnectionAttributesYaml(String yamlString) { m_keychainConnectionAttributesYaml = yamlString; }

   @Column(name="caption")
   public String getCaption() { return m_caption; }
   public void setCaption(String caption) { m_caption = caption; }

   @Column(name="tablename")
   public String getTablename() { return m_tablename; }
   public void setTablename(String tablename) { m_tablename = tablename; }

   @Column(name="dbname")
   public String getDBName() { return m_dbname; }
   public void setDBName(String dbname) { m_dbname = dbname; }

   @Column(name="username")
   public String getUsername() { return m_username; }
   public void setUsername(String username) { m_username = username; }

   @Column(name="dbclass")
   public String getDBClass() { return m_dbclass; }
   public void setDBClass(String dbclass) { m_dbclass = dbclass; }

   @Column(name="db_subclass")
   public String getDBSubClass() { return m_dbSubclass; }
   public void setDBSubClass(String dbSubclass) { m_dbSubclass = dbSubclass; }

   @Transient
   public boolean isDataserverConnection()
   {
      // Compares dbclass case-sensitively with the literal sqlproxy. A null dbclass gives false.
      return (m_dbclass != null && m_dbclass.equals("sqlproxy"));
   }

   @Column(name="server")
   public String getServer() { return m_server; }
   public void setServer(String server) { m_server = server; }

   @Column(name="name")
   public String getName() { return m_name; }
   public void setName(String name) { m_name = name; }

   @Column(name="site_id")
   public Integer getSiteId() { return m_siteId; }
   public void setSiteId(Integer siteId) { m_siteId = siteId; }

   @Transient
   public String getLuid()
   {
      // Derived from the UUID on each call and marked transient, so the luid is stored in only one
      // column. Returns null when no luid is set.
      return (getLuidUUID() == null) ? null : getLuidUUID().toString();
   }

   /**
    * Hibernate's pg-uuid type binds the value as a native PostgreSQL uuid instead of text.
    */
   @Type(type="pg-uuid")
   @Column(name="luid")
   public UUID getLuidUUID() { return m_luid; }
   public void setLuidUUID(UUID luid) { m_luid = luid; }

   @Column(name="has_extract")
   public Boolean getHasExtract() { return m_hasExtract; }
   public void setHasExtract(Boolean hasExtract) { m_hasExtract = hasExtract; }

   @Column(name="datasource_id")
   public Integer getDatasourceId() { return m_datasourceId; }
   public void setDatasourceId(Integer datasourceId) { m_datasourceId = datasourceId; }

   /**
    * Returns a boxed Boolean that may be null, so callers that unbox it must check first.
    */
   @Column(name="using_remote_query_agent")
   public Boolean isUsingRemoteQueryAgent() { return m_usingRemoteQueryAgent; }
   public void setUsingRemoteQueryAgent(Boolean usingRemoteQueryAgent) { m_usingRemoteQueryAgent = usingRemoteQueryAgent; }

   @Column(name="query_tagging_enabled")
   public Boolean isQueryTaggingEnabled() { return m_queryTaggingEnabled; }
   public void setQueryTaggingEnabled(Boolean queryTaggingEnabled) { m_queryTaggingEnabled = queryTaggingEnabled; }
}
