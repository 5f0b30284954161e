/*
 * JPA entity for one row of the caching_policies table, tying a site and workbook pair to a policy
 * stored as a JSON string.
 */
package com.elverel.data.caching.policies.entity;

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
 * Hibernate's dynamic insert and update write only the columns that are set or changed, so null
 * fields are left out of the generated SQL.
 */
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "caching_policies")
public class CachingPoliciesEntity implements Serializable
{
  private int m_id;
  private int m_siteId;
  private int m_workbookId;
  private String m_policyDetailJson;

  public CachingPoliciesEntity() {

  }

  /**
   * Leaves the id at 0 and the JSON null; the id is filled from the sequence when the entity is
   * persisted.
   */
  public CachingPoliciesEntity(int siteId, int workbookId) {
    this.m_siteId = siteId;
    this.m_workbookId = workbookId;
  }

  /**
   * Mapping annotations sit on the getters, so JPA reads and writes the fields through these
   * accessors.
   */
  @Id
  @SequenceGenerator(name = "CachingPoliciesIDGen", sequenceName = "caching_policies_id_seq")
  @GeneratedValue(generator = "CachingPoliciesIDGen")
  public int getId()
  {
    return m_id;
  }

  public void setId(final int id)
  {
    m_id = id;
  }

  @Column(name = "site_id")
  public int getSiteId() {
    return m_siteId;
  }

  public void setSiteId(int siteId) {
    this.m_siteId = siteId;
  }

  @Column(name = "workbook_id")
  public int getWorkbookId() {
    return m_workbookId;
  }

  public void setWorkbookId(int workbookId) {
    this.m_workbookId = workbookId;
  }

  @Column(name = "policy_detail_json")
  public String getPolicyDetailJson() {
    return m_policyDetailJson;
  }

  public void setPolicyDetailJson(String policyDetailJson) {
    this.m_policyDetailJson = policyDetailJson;
  }
}
