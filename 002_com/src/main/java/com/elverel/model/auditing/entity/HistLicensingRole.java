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
 * Object representation of historical data from the hist_licensing_roles table.
 */
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "hist_licensing_roles")
public class HistLicensingRole implements Serializable {

  /** Id for the record in the hist_licensing_roles table. */
  protected Integer m_id;
  /** Licensing role id from the archived table. */
  protected Integer m_licensingRoleId;
  /** Licensing role name from the archived table. */
  protected String m_name;

  /** Default Constructor */
  public HistLicensingRole() {
  }

  /**
   * Hibernate draws this key from hist_licensing_roles_id_seq when the row is persisted, so new
   * objects leave it null. It is also the value HistUser stores in hist_licensing_role_id.
   */
  @Id
  @SequenceGenerator(name ="histLicensingRoleGen", sequenceName="hist_licensing_roles_id_seq")
  @GeneratedValue(generator="histLicensingRoleGen")
  public Integer getId() {
    return m_id;
  }

  public void setId(Integer id_) {
    m_id = id_;
  }

  /**
   * Id of the archived role, a plain column distinct from the generated key above.
   */
  @Column(name = "licensing_role_id")
  public Integer getLicensingRoleId() {
    return m_licensingRoleId;
  }

  public void setLicensingRoleId(Integer licensingRoleId_) {
    m_licensingRoleId = licensingRoleId_;
  }

  public String getName() {
    return m_name;
  }

  public void setName(String name_) {
    m_name = name_;
  }
}
