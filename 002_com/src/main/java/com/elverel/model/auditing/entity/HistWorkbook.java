package com.elverel.model.auditing.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 *  Object representation of historical data from the hist_workbooks table.
 */
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "hist_workbooks")
public class HistWorkbook implements Serializable {

  /** Id for the record in the hist_workbooks table. */
  protected Integer m_id;
  /** Workbook id from the archived table. */
  protected Integer m_workbookId;
  /** Workbook name from the archived table. */
  protected String m_name;
  /** Workbook repository url. */
  protected String m_repositoryUrl;
  /** Workbook size. */
  protected Long m_size;
  /** Workbook revision. */
  protected String m_revision;

  /** Default constructor. */
  public HistWorkbook() {
  }

  @Id
  @SequenceGenerator(name ="histWorkbookGen", sequenceName="hist_workbooks_id_seq")
  @GeneratedValue(generator="histWorkbookGen")
  public Integer getId() {
    return m_id;
  }

  public void setId(Integer id) {
    m_id = id;
  }

  @Column(name = "workbook_id")
  public Integer getWorkbookId() {
    return m_workbookId;
  }

  public void setWorkbookId(Integer workbookId_) {
    m_workbookId = workbookId_;
  }

  public String getName() {
    return m_name;
  }

  public void setName(String name_) {
    m_name = name_;
  }

  @Column(name = "repository_url")
  public String getRepositoryUrl() {
    return m_repositoryUrl;
  }

  public void setRepositoryUrl(String repositoryUrl_) {
    m_repositoryUrl = repositoryUrl_;
  }

  public Long getSize() {
    return m_size;
  }

  public void setSize(Long size_) {
    m_size = size_;
  }

  public String getRevision() {
    return m_revision;
  }

  public void setRevision(String revision_) {
    m_revision = revision_;
  }
}
