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
 * Historical data from the hist_views table.
 */
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "hist_views")
public class HistView implements Serializable {

  /** Id for the record in the hist_views table. */
  protected Integer m_id;
  /** View id from the archived table. */
  protected Integer m_viewId;
  /** View name from the archived table. */
  protected String m_name;
  /** View respository url. */
  protected String m_repositoryUrl;
  /** View revision. */
  protected String m_revision;

  /** Default Constructor. */
  public HistView() {
  }

  /**
   * Generated key for hist_views, distinct from the archived view's id in view_id. The generator
   * fills it on persist.
   */
  @Id
  @SequenceGenerator(name ="histViewGen", sequenceName="hist_views_id_seq")
  @GeneratedValue(generator="histViewGen")
  public Integer getId() {
    return m_id;
  }

  public void setId(Integer id_) {
    m_id = id_;
  }

  @Column(name = "view_id")
  public Integer getViewId() {
    return m_viewId;
  }

  public void setViewId(Integer viewId_) {
    m_viewId = viewId_;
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

  public String getRevision() {
    return m_revision;
  }

  public void setRevision(String revision_) {
    m_revision = revision_;
  }
}
