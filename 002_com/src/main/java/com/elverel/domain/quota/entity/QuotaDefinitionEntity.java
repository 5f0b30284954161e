/*
 * Maps one row of public.quota_definitions, a namespace paired with a quota name. The limit and
 * usage entities point to these rows through their quota_definition_id join columns, and the id is
 * filled from the quota_definitions_id_seq sequence on persist.
 */
package com.elverel.domain.quota.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * Quota definition entity class
 */
@Entity
@Table(name = "quota_definitions", schema = "public")
public class QuotaDefinitionEntity implements Serializable {

  /**
   * Stays null until the entity is persisted; setId takes a primitive int, so it cannot set the id
   * back to null.
   */
  @Id
  @SequenceGenerator(name = "QuotaDefinitionsIdGenerator", sequenceName = "quota_definitions_id_seq")
  @GeneratedValue(generator = "QuotaDefinitionsIdGenerator")
  @Column(name = "id")
  private Integer m_id;
  @Column(name = "namespace")
  private String m_namespace;
  @Column(name = "quota_name")
  private String m_quotaName;

  public QuotaDefinitionEntity() {
  }

  /**
   * Leaves the id null so persistence assigns one from the sequence.
   */
  public QuotaDefinitionEntity(String namespace, String quotaName) {
    m_namespace = namespace;
    m_quotaName = quotaName;
  }

  public Integer getId() {
    return m_id;
  }

  public void setId(int id) {
    m_id = id;
  }

  public String getNamespace() {
    return m_namespace;
  }

  public void setNamespace(String namespace) {
    m_namespace = namespace;
  }

  public String getQuotaName() {
    return m_quotaName;
  }

  public void setQuotaName(String quotaName) {
    m_quotaName = quotaName;
  }
}
