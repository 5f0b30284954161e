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
 *  Object representation of historical site data.
 */
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "hist_sites")
public class HistSite implements Serializable {

  /** Id for the record in the hist_sites table. */
  protected Integer m_id;
  /** Site id from the archived table. */
  protected Integer m_siteId;
  /** Site name from the archived table. */
  protected String m_name;
  /** Site url namespace */
  protected String m_urlNamespace;

  /** Default Constructor. */
  public HistSite() {
  }

  @Id
  @SequenceGenerator(name ="histSiteGen", sequenceName="hist_sites_id_seq")
  @GeneratedValue(generator="histSiteGen")
  public Integer getId() {
    return m_id;
  }

  public void setId(Integer id) {
    this.m_id = id;
  }

  @Column(name = "site_id")
  public Integer getSiteId() {
    return m_siteId;
  }

  public void setSiteId(Integer siteId) {
    this.m_siteId = siteId;
  }

  public String getName() {
    return m_name;
  }

  public void setName(String name) {
    this.m_name = name;
  }

  @Column(name = "url_namespace")
  public String getUrlNamespace() {
    return m_urlNamespace;
  }

  public void setUrlNamespace(String urlNamespace) {
    this.m_urlNamespace = urlNamespace;
  }
}
