/*
 * Maps one row of public.quota_limits: a limit value for one quota definition and one site UUID,
 * with the time it was last set. QuotaCheckUtil skips a check when this entity is absent or its
 * limit is below 1. It also compares last_updated with an incoming timestamp to decide whether a
 * newer limit replaces the stored one.
 */
package com.elverel.domain.quota.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.Type;

/**
 * Quota limit entity class
 */
@Entity
@Table(name = "quota_limits", schema = "public")
public class QuotaLimitEntity implements Serializable {

  @Id
  @SequenceGenerator(name = "QuotaLimitsIdGenerator", sequenceName = "public.quota_limits_id_seq")
  @GeneratedValue(generator = "QuotaLimitsIdGenerator")
  @Column(name = "id")
  private Integer m_id;
  @ManyToOne
  @JoinColumn(name = "quota_definition_id")
  private QuotaDefinitionEntity m_quotaDefinition;
  /**
   * Stored through Hibernate's pg-uuid type, which maps to a PostgreSQL uuid column.
   */
  @Type(type = "pg-uuid")
  @Column(name = "site_luid")
  private UUID m_siteLuid;
  /**
   * QuotaCheckUtil unboxes this to a long, so it must be non-null when checked; a value of 0 or
   * less turns enforcement off.
   */
  @Column(name = "limit_value")
  private Long m_limitValue;
  /**
   * When null, any new limit is written; otherwise the incoming epoch-millisecond timestamp must
   * be strictly later, so a stored 1000 with an incoming 1000 is kept, while 1001 replaces it.
   */
  @Column(name = "last_updated")
  private Date m_lastUpdated;

  public QuotaLimitEntity() {
  }

  public Integer getId() {
    return m_id;
  }

  public void setId(int id) {
    m_id = id;
  }

  public QuotaDefinitionEntity getQuotaDefinition() {
    return m_quotaDefinition;
  }

  public void setQuotaDefinition(QuotaDefinitionEntity quotaDefinition) {
    m_quotaDefinition = quotaDefinition;
  }

  public UUID getSiteLuid() {
    return m_siteLuid;
  }

  public void setSiteLuid(UUID siteLuid) {
    m_siteLuid = siteLuid;
  }

  public Long getLimitValue() {
    return m_limitValue;
  }

  public void setLimitValue(Long limitValue) {
    m_limitValue = limitValue;
  }

  public Date getLastUpdated() {
    return m_lastUpdated;
  }

  public void setLastUpdated(Date lastUpdated) {
    m_lastUpdated = lastUpdated;
  }
}
