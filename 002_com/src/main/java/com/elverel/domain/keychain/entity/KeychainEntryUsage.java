/*
 * Maps a keychain_entry_usage row that links one keychain entry, through the keychain_entry_id
 * foreign key, to a workbook id or a datasource id within a site. Hibernate accesses it through
 * the annotated getters. The static factory builds the datasource form of the link.
 */
package com.elverel.domain.keychain.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

@Table(name = "keychain_entry_usage")
@Entity
@DynamicInsert
@DynamicUpdate
public class KeychainEntryUsage implements Serializable {
  private Integer m_id;
  private KeychainEntryEntity m_keychainEntry;
  private Integer m_workbookId;
  private Integer m_datasourceId;
  private Integer m_siteId;

  @Id
  @SequenceGenerator(name = "keychainUsageGen", sequenceName = "keychain_entry_usage_id_seq")
  @GeneratedValue(generator = "keychainUsageGen")
  public Integer getId() {
    return m_id;
  }

  public void setId(final Integer id) {
    m_id = id;
  }

  /**
   * Many usage rows may point to the same entry. The getter returns the associated entity rather
   * than the raw keychain_entry_id value.
   */
  @ManyToOne
  @JoinColumn(name = "keychain_entry_id")
  public KeychainEntryEntity getKeychainEntry() {
    return m_keychainEntry;
  }

  public void setKeychainEntry(final KeychainEntryEntity keychainEntry) {
    m_keychainEntry = keychainEntry;
  }

  @Column(name = "workbook_id")
  public Integer getWorkbookId() {
    return m_workbookId;
  }

  public void setWorkbookId(final Integer workbookId) {
    m_workbookId = workbookId;
  }

  @Column(name = "datasource_id")
  public Integer getDatasourceId() {
    return m_datasourceId;
  }

  public void setDatasourceId(final Integer datasourceId) {
    m_datasourceId = datasourceId;
  }

  @Column(name = "site_id")
  public Integer getSiteId() {
    return m_siteId;
  }

  public void setSiteId(final Integer siteId) {
    m_siteId = siteId;
  }

  /**
   * Builds an unsaved link with a null id and a null workbook id, and DynamicInsert leaves those
   * null columns out of the INSERT. For example, entry e, dsId 12 and siteId 3 give a row that
   * points to e, with datasource_id 12 and site_id 3.
   */
  public static KeychainEntryUsage generateForDatasource(
      final KeychainEntryEntity entry,
      final int dsId,
      final int siteId) {
    final KeychainEntryUsage usage = new KeychainEntryUsage();
    usage.setSiteId(siteId);
    usage.setKeychainEntry(entry);
    usage.setDatasourceId(dsId);
    return usage;
  }
}
