/*
 * Maps one row of the hist_groups table as a JPA entity that pairs a generated key with the group
 * id, name and domain name it records. Hibernate uses the getters and setters as the mapped
 * properties.
 */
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

@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "hist_groups")
public class HistGroup implements Serializable {

  protected Integer m_id;
  protected Integer m_groupId;
  protected String m_name;
  protected String m_domainName;

  /** Default constuctor. */
  public HistGroup() {
  }

  /**
   * Hibernate fills this key from hist_groups_id_seq when the entity is persisted.
   */
  @Id
  @SequenceGenerator(name ="histGroupGen", sequenceName="hist_groups_id_seq")
  @GeneratedValue(generator="histGroupGen")
  public Integer getId() {
    return m_id;
  }

  public void setId(Integer id_) {
    m_id = id_;
  }

  @Column(name = "group_id")
  public Integer getGroupId() {
    return m_groupId;
  }

  public void setGroupId(Integer groupId_) {
    m_groupId = groupId_;
  }

  /**
   * With no column annotation, the name property maps to a column named after the property.
   */
  public String getName() {
    return m_name;
  }

  public void setName(String name_) {
    m_name = name_;
  }

  @Column(name = "domain_name")
  public String getDomainName(){
    return m_domainName;
  }

  public void setDomainName(String domainName_) {
    m_domainName = domainName_;
  }
}
