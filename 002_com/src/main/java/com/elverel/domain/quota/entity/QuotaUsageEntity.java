/*
 * Maps one row of public.quota_usage: a usage value for one quota definition, one site UUID and
 * one item UUID, with the time it was last set. Many rows may reference the same definition
 * through the many-to-one join. QuotaCheckUtil.shouldQuotaUsageValueBeUpdated compares
 * last_updated with an incoming timestamp to decide whether a new usage value should replace the
 * stored one.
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
 * Quota usage entity class
 */
@Entity
@Table(name = "quota_usage", schema = "public")
public class QuotaUsageEntity implements Serializable {

  @Id
  @SequenceGenerator(name = "QuotaUsageIdGenerator", sequenceName = "public.quota_usage_id_seq")
  @GeneratedValue(generator = "QuotaUsageIdGenerator")
  @Column(name = "id")
  private Integer m_id;
  @ManyToOne
  @JoinColumn(name = "quota_definition_id")
  private QuotaDefinitionEntity m_quotaDefinition;
  @Type(type = "pg-uuid")
  @Column(name = "site_luid")
  private UUID m_siteLuid;
  /**
   * Carries no pg-uuid type annotation, so Hibernate's default UUID mapping applies to this
   * column, unlike site_luid.
   */
  @Column(name = "item_luid")
  private UUID m_itemLuid;
  @Column(name = "usage_value")
  private Long m_usageValue;
  /**
   * When null, any new usage value is accepted; otherwise the incoming epoch-millisecond timestamp
   * must be strictly greater, so a stored 5000 rejects 5000 and accepts 5001.
   */
  @Column(name = "last_updated")
  private Date m_lastUpdated;

  public QuotaUsageEntity() {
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

  public UUID getItemLuid() {
    return m_itemLuid;
  }

  public void setItemLuid(UUID itemLuid) {
    m_itemLuid = itemLuid;
  }

  public Long getUsageValue() {
    return m_usageValue;
  }

  public void setUsageValue(Long usageValue) {
    m_usageValue = usageValue;
  }

  public Date getLastUpdated() {
    return m_lastUpdated;
  }

  public void setLastUpdated(Date lastUpdated) {
    m_lastUpdated = lastUpdated;
  }
}
