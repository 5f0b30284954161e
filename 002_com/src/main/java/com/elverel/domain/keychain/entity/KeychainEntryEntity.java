/*
 * Maps one saved credential row in keychain_entries: the owning user and site, the database class
 * and subclass, username, instance URL, role, a free-form attribute string, and an encrypted
 * payload with the id of the asset key that encrypted it. The mapping annotations sit on the
 * getters, so Hibernate reads and writes the fields through them. Outside code can change the
 * encrypted text only together with its key id, through setEntryXmlAndAssetKey. The pair is read
 * back as one EncryptedAttribute, and the key id can also be read on its own.
 */
package com.elverel.domain.keychain.entity;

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
 * DynamicInsert and DynamicUpdate make Hibernate leave null properties out of each INSERT and
 * unchanged properties out of each UPDATE. So a rekey that changes only entry_xml and asset_key_id
 * writes just those two columns.
 */
@Table(name = "keychain_entries")
@Entity
@DynamicInsert
@DynamicUpdate
public class KeychainEntryEntity extends BaseEntity implements Serializable {
  private Integer m_id;
  private String m_entryDbClass;
  private String m_entryDbSubClass;
  private String m_entryUsername;
  private String m_entryXml;
  private Integer m_userId;
  private Integer m_assetKeyId;
  private String m_entryAttributes;
  private String m_entryInstanceUrl;
  private String m_entryRole;
  private Integer m_siteId;

  /**
   * The id stays null on a new object until Hibernate assigns it from keychain_entries_id_seq when
   * the entity is persisted.
   */
  @Id
  @SequenceGenerator(name = "keychainEntryEntityGen", sequenceName = "keychain_entries_id_seq")
  @GeneratedValue(generator = "keychainEntryEntityGen")
  public Integer getId() {
    return m_id;
  }

  public void setId(final Integer id) {
    m_id = id;
  }

  @Column(name = "entry_db_class")
  public String getEntryDbClass() {
    return m_entryDbClass;
  }

  public void setEntryDbClass(final String entryDbClass) {
    m_entryDbClass = entryDbClass;
  }

  @Column(name = "entry_db_subclass")
  public String getEntryDbSubClass() {
    return m_entryDbSubClass;
  }

  public void setEntryDbSubClass(final String entryDbSubClass) {
    m_entryDbSubClass = entryDbSubClass;
  }

  @Column(name = "entry_username")
  public String getEntryUsername() {
    return m_entryUsername;
  }

  public void setEntryUsername(final String entryUsername) {
    m_entryUsername = entryUsername;
  }

  /**
   * Private, so outside code cannot replace the ciphertext without also replacing its key id;
   * Hibernate still uses this pair as the mapped property for entry_xml.
   */
  @SuppressWarnings({"UnusedDeclaration", "UnnecessaryGetter"})
  @Column(name = "entry_xml")
  private String getEntryXml() {
    return m_entryXml;
  }

  @SuppressWarnings({"UnusedDeclaration", "UnnecessaryGetter"})
  private void setEntryXml(final String entryXml) {
    m_entryXml = entryXml;
  }

  @Column(name = "user_id")
  public Integer getUserId() {
    return m_userId;
  }

  @Column(name = "entry_attributes")
  public String getAttributes() {
    return m_entryAttributes;
  }

  public void setAttributes(final String attributesJSON) {
    m_entryAttributes = attributesJSON;
  }

  public void setUserId(final Integer userId) {
    m_userId = userId;
  }

  /**
   * Copies the ciphertext and key id from one attribute, so the stored text and the key that
   * decrypts it change as a pair. A null argument throws NullPointerException with the given
   * message before either field is touched.
   */
  public void setEntryXmlAndAssetKey(final EncryptedAttribute entryXmlAndAssetKey) {
    Preconditions.checkNotNull(entryXmlAndAssetKey, "The encrypted credential cannot be null.");
    setEntryXml(entryXmlAndAssetKey.getEncryptedText());
    setAssetKeyId(entryXmlAndAssetKey.getAssetKeyId());
  }

  /**
   * Transient, so it is not a column. Each call builds a fresh EncryptedAttribute from the current
   * key id and text, so changing the returned object leaves this entity as it was.
   */
  @SuppressWarnings({"UnusedDeclaration", "UnnecessaryGetter"})
  @Transient
  public EncryptedAttribute getEntryXmlAndAssetKey() {
    return new EncryptedAttribute(m_assetKeyId, m_entryXml);
  }

  @SuppressWarnings({"UnusedDeclaration", "UnnecessaryGetter"})
  @Column(name = "asset_key_id")
  public Integer getAssetKeyId() {
    return m_assetKeyId;
  }

  /**
   * There is no public way to set the key id alone. Apart from Hibernate loading, it changes only
   * together with the ciphertext, through setEntryXmlAndAssetKey.
   */
  @SuppressWarnings({"UnusedDeclaration", "UnnecessaryGetter"})
  private void setAssetKeyId(final Integer assetKeyId) {
    m_assetKeyId = assetKeyId;
  }

  @Column(name = "entry_instance_url")
  public String getEntryInstanceUrl() {
    return m_entryInstanceUrl;
  }

  public void setEntryInstanceUrl(final String entryInstanceUrl) {
    m_entryInstanceUrl = entryInstanceUrl;
  }

  @Column(name = "entry_role")
  public String getEntryRole() {
    return m_entryRole;
  }

  public void setEntryRole(final String entryRole) {
    m_entryRole = entryRole;
  }

  @Column(name = "site_id")
  public Integer getSiteId() {
    return m_siteId;
  }

  public void setSiteId(final Integer siteId) {
    m_siteId = siteId;
  }
}
