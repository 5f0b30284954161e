/*
 * Maps rows of the workbook_checksums table, each pairing a checksum string with a workbook id, a
 * site id and creation and expiry times. Ids come from the workbook_checksums_id_seq sequence
 * through property access on getId. The workbook is held as a plain int column rather than a JPA
 * relation, so loading a row never loads the workbook.
 */
package com.elverel.domain.content.workbooks.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

@Entity
@DynamicInsert
@DynamicUpdate
@Table(name="workbook_checksums")
public class WorkbookChecksumEntity implements Serializable {
  /**
   * Primitive ints default to 0, so an unsaved row has id 0 and workbook id 0 until set, while the
   * boxed site id may be null.
   */
  private int m_id;
  private int m_workbookId;
  private String m_checksum;
  private Date m_createdAt;
  private Date m_expiresAt;
  private Integer m_siteId;

  @SequenceGenerator(name="WorkbookChecksumIdGenerator", sequenceName="workbook_checksums_id_seq")
  @Id
  @GeneratedValue(generator="WorkbookChecksumIdGenerator")
  public int getId() {
    return m_id;
  }

  public void setId(final int id) {
    m_id = id;
  }
  
  @Column(name="workbook_id")
  public int getWorkbookId() {
    return m_workbookId;
  }

  public void setWorkbookId(final int workbookId) {
    m_workbookId = workbookId;
  }

  @Column(name="checksum")
  public String getChecksum() {
    return m_checksum;
  }

  public void setChecksum(final String checksum) {
    m_checksum = checksum;
  }

  @Column(name="created_at")
  public Date getCreatedAt() {
    return m_createdAt;
  }

  public void setCreatedAt(final Date createdAt) {
    m_createdAt = createdAt;
  }

  @Column(name="expires_at")
  public Date getExpiresAt() {
    return m_expiresAt;
  }

  public void setExpiresAt(final Date expiresAt) {
    m_expiresAt = expiresAt;
  }

  @Column(name="site_id")
  public Integer getSiteId() {
    return m_siteId;
  }

  public void setSiteId(final Integer siteId) {
    m_siteId = siteId;
  }
}
