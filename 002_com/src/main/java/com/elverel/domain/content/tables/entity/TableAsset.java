/*
 * Maps a table asset to a table_assets row and exposes it through the authorization, contact and
 * tombstone interfaces. JPA annotations sit on the getters, so persistence goes through the getter
 * and setter pairs, and the @Transient getters are views computed from stored fields. The luid is
 * stored as a UUID through a private getter and offered to callers as a string. duplicateId holds
 * the id of another table that blocked a rename, as set by RemoveTablePoundSignChange.
 */
package com.elverel.domain.content.tables.entity;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.elverel.core.entity.BaseEntity;
import com.elverel.domain.content.AuthorizableType;
import com.elverel.domain.content.ContactType;
import com.elverel.domain.content.IAuthorizable;
import com.elverel.domain.content.IContactableAsset;
import com.elverel.domain.content.ITombstoneableAsset;

import java.io.Serializable;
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

/**
 * With DynamicInsert Hibernate builds each INSERT from only the non-null columns, so database
 * defaults apply to columns left null. With DynamicUpdate each UPDATE includes only the changed
 * columns.
 */
@Entity
@DynamicInsert
@DynamicUpdate
@javax.persistence.Table(name = "table_assets")
public class TableAsset extends BaseEntity implements Serializable, IAuthorizable, IContactableAsset, ITombstoneableAsset {
  private final static ObjectMapper JSON_MAPPER= new ObjectMapper();

  /**
   * Held as a primitive int but exposed as an Integer by getId, so an entity whose id was never
   * set reports 0 rather than null.
   */
  private int m_id;
  private String m_name;
  private String m_fullName;
  private String m_description;
  private UUID m_luid;
  /**
   * siteId is primitive while databaseId is an Integer, so only the database reference can be
   * absent.
   */
  private int m_siteId;
  private Integer m_databaseId;
  private String m_schema;
  private Integer m_contactId;
  private ContactType m_contactType;
  private Integer m_duplicateId;
  private boolean m_isTombstoned;

  @Transient
  public AuthorizableType getAuthorizableType() {
    return AuthorizableType.Table;
  }

  @Override
  @SequenceGenerator(name = "TableIdGenerator", sequenceName = "table_assets_id_seq")
  @Id
  @GeneratedValue(generator = "TableIdGenerator")
  public Integer getId() {
    return m_id;
  }

  public void setId(int id) {
    m_id = id;
  }

  @Transient
  public String getAuthorizableLuid() {
    // getAuthorizableLuid and getLuid both call toString on the stored UUID, so either one throws
    // NullPointerException before a luid has been set.
    return getLuidUUID().toString();
  }

  @Transient
  public String getLuid() {
    return getLuidUUID().toString();
  }

  @Transient
  public void setLuid(String luid) {
    // UUID.fromString throws IllegalArgumentException on a string that is not in UUID form, and
    // the old value then stays in place.
    setLuidUUID(UUID.fromString(luid));
  }

  /**
   * Being private, this getter is reached by Hibernate through property access, while other code
   * uses the string forms. The pg-uuid type maps the value to a PostgreSQL uuid column.
   */
  @Type(type = "pg-uuid")
  @Column(name = "luid")
  private UUID getLuidUUID() {
    return m_luid;
  }

  public void setLuidUUID(UUID luid) {
    this.m_luid = luid;
  }

  @Column(name = "name")
  public String getName() {
    return m_name;
  }

  public void setName(String name) {
    m_name = name;
  }

  @Column(name = "full_name")
  public String getFullName() {
    return m_fullName;
  }

  public void setFullName(String fullName) {
    m_fullName = fullName;
  }

  @Column(name = "description")
  public String getDescription() {
    return m_description;
  }

  public void setDescription(String description) {
    m_description = description;
  }

  @Column(name = "site_id")
  public Integer getSiteId() {
    return m_siteId;
  }

  public void setSiteId(int siteId) {
    m_siteId = siteId;
  }

  /**
   * The owner is always the contact id, whatever the contact type says.
   */
  @Transient
  public Integer getOwnerId() {
    return getContactId();
  }

  @Column(name = "database_id")
  public Integer getDatabaseId() {
    return m_databaseId;
  }

  public void setDatabaseId(Integer databaseId) {
    m_databaseId = databaseId;
  }

  @Column(name = "table_schema")
  public String getSchema() {
    return m_schema;
  }

  public void setSchema(String schema) {
    m_schema = schema;
  }

  @Override
  @Column(name = "contact_id")
  public Integer getContactId() {
    return m_contactId;
  }

  @Override
  public void setContactId(Integer contactId) {
    m_contactId = contactId;
  }

  @Column(name = "contact_type")
  @Enumerated(EnumType.STRING)
  public ContactType getContactType()
  {
    return m_contactType;
  }

  @Override
  public void setContactType(ContactType contactType)
  {
    m_contactType = contactType;
  }

  public void setDuplicateId(Integer duplicateId) {
    m_duplicateId = duplicateId;
  }

  @Column(name = "duplicate_id")
  public Integer getDuplicateId() {
    return m_duplicateId;
  }

  @Override
  @Column(name = "is_tombstoned")
  public boolean getIsTombstoned() {
    return m_isTombstoned;
  }

  @Override
  public void setIsTombstoned(boolean isTombstoned) {
    m_isTombstoned = isTombstoned;
  }
}
