package com.elverel.model.auditing.entity;

import com.elverel.core.entity.SystemUserIdConverter;
import com.elverel.domain.user.SystemUserId;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * Historical user data for a system or site user.
 */
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "hist_users")
public class HistUser implements Serializable {

  /** Unique record identifier. */
  protected Integer m_id;
  /** User id from the archived table. */
  protected Integer m_userId;
  /** Username from the archived table. */
  protected String m_name;
  /** Domain name from the archived table. */
  protected String m_domainName;
  /** Email address from the archived table. */
  protected String m_email;
  /** System user id from the archived table. */
  protected SystemUserId m_systemUserId;
  /** System admin level from the archived table. */
  protected Integer m_systemAdminLevel;
  /** User licensing role information. */
  protected HistLicensingRole m_histLicensingRole;
  /** Site adminsitrator level from the archived table. */
  protected Integer m_siteAdminLevel;
  /** Publisher tristate value from the archived table. */
  protected Integer m_publisherTristate;
  /** Site role id, indicating the user's role in a site. */
  protected Integer m_siteRoleId;

  /** Default constructor. */
  public HistUser() {
  }

  /**
   * Generated from hist_users_id_seq on persist. The archived user's own id is kept in user_id.
   */
  @Id
  @SequenceGenerator(name ="histUserGen", sequenceName="hist_users_id_seq")
  @GeneratedValue(generator="histUserGen")
  public Integer getId() {
    return m_id;
  }

  public void setId(Integer id_) {
    m_id = id_;
  }

  @Column(name = "user_id")
  public Integer getUserId() {
    return m_userId;
  }

  public void setUserId(Integer userId_) {
    m_userId = userId_;
  }

  public String getName() {
    return m_name;
  }

  public void setName(String name_) {
    m_name = name_;
  }

  @Column(name = "domain_name")
  public String getDomainName() {
    return m_domainName;
  }

  public void setDomainName(String domainName_) {
    m_domainName = domainName_;
  }

  public String getEmail() {
    return m_email;
  }

  public void setEmail(String email_) {
    m_email = email_;
  }

  /**
   * SystemUserIdConverter translates between SystemUserId and the value stored in system_user_id.
   * Hibernate applies it on every read and write.
   */
  @Column(name="system_user_id")
  @Convert(converter=SystemUserIdConverter.class)
  public SystemUserId getSystemUserId() {
    return m_systemUserId;
  }

  public void setSystemUserId(SystemUserId systemUserId_) {
    m_systemUserId = systemUserId_;
  }

  @Column(name="system_admin_level")
  public Integer getSystemAdminLevel() {
    return m_systemAdminLevel;
  }

  public void setSystemAdminLevel(Integer systemAdminLevel_) {
    m_systemAdminLevel = systemAdminLevel_;
  }

  @ManyToOne
  @JoinColumn(name="hist_licensing_role_id")
  public HistLicensingRole getHistLicensingRole() {
    return m_histLicensingRole;
  }

  public void setHistLicensingRole(HistLicensingRole histLicensingRole_) {
    m_histLicensingRole = histLicensingRole_;
  }

  @Column(name="site_admin_level")
  public Integer getSiteAdminLevel() {
    return m_siteAdminLevel;
  }

  public void setSiteAdminLevel(Integer siteAdminLevel_) {
    m_siteAdminLevel = siteAdminLevel_;
  }

  /**
   * Stored as a plain Integer code, and any Integer is accepted here.
   */
  @Column(name="publisher_tristate")
  public Integer getPublisherTristate() {
    return m_publisherTristate;
  }

  public void setPublisherTristate(Integer publisherTristate_) {
    m_publisherTristate = publisherTristate_;
  }

  @Column(name="site_role_id")
  public Integer getSiteRoleId() {
    return m_siteRoleId;
  }

  public void setSiteRoleId(Integer siteRoleId) {
    m_siteRoleId = siteRoleId;
  }

}
