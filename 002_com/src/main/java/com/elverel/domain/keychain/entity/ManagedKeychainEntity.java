/*
 * Maps a managed_keychains row: one encrypted keychain string, the id of the asset key that
 * encrypted it, and a site id. The text and key id are private properties that Hibernate maps.
 * Callers set and read them only as a pair, through EncryptedAttribute.
 */
package com.elverel.domain.keychain.entity;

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

@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "managed_keychains")
public class ManagedKeychainEntity extends BaseEntity implements Serializable {

  /**
   * Protected, so subclasses can reach these raw fields directly, without going through the paired
   * setter.
   */
  protected Integer m_id;
  protected String m_keychain;
  protected Integer m_assetKeyId;
  protected Integer m_siteId;

  @Id
  @SequenceGenerator(name = "ManagedKeychainGen", sequenceName = "managed_keychains_id_seq")
  @GeneratedValue(generator = "ManagedKeychainGen")
  public Integer getId() {
    return m_id;
  }

  public void setId(final Integer id) {
    m_id = id;
  }

  @SuppressWarnings({"UnusedDeclaration"})
  @Column(name = "keychain")
  private String getKeychain() {
    return m_keychain;
  }

  @SuppressWarnings({"UnusedDeclaration"})
  private void setKeychain(final String keychain) {
    m_keychain = keychain;
  }

  /**
   * Unlike KeychainEntryEntity, this accepts null and clears both the text and the key id. A
   * non-null value copies both, so the stored pair never mixes values from two attributes.
   */
  public void setKeychainAndAssetKey(final EncryptedAttribute keychain) {
    if (keychain == null) {
      m_keychain = null;
      m_assetKeyId = null;
    } else {
      setKeychain(keychain.getEncryptedText());
      setAssetKeyId(keychain.getAssetKeyId());
    }
  }

  @SuppressWarnings({"UnusedDeclaration", "UnnecessaryGetter"})
  @Transient
  public EncryptedAttribute getKeychainAndAssetKey() {
    // Returns a new object on every call, even after clearing. After setKeychainAndAssetKey(null),
    // it gives an EncryptedAttribute whose key id and text are both null, so callers must check
    // its contents rather than testing the result for null.
    return new EncryptedAttribute(getAssetKeyId(), getKeychain());
  }

  @SuppressWarnings({"UnusedDeclaration", "UnnecessaryGetter"})
  @Column(name = "asset_key_id")
  private Integer getAssetKeyId() {
    return m_assetKeyId;
  }

  @SuppressWarnings({"UnusedDeclaration", "UnnecessaryGetter"})
  private void setAssetKeyId(final Integer assetKeyId) {
    m_assetKeyId = assetKeyId;
  }

  @Column(name = "site_id")
  public Integer getSiteId() {
    return m_siteId;
  }

  public void setSiteId(final Integer siteId) {
    m_siteId = siteId;
  }

}
