package com.elverel.domain.authorization.permissionsets.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A row of the permission set classes table; its name is the name of a
 * {@link com.elverel.domain.authorization.PermissionSetClass} constant.
 */
@Entity
@Table(name = "permission_set_classes")
public class PermissionSetClassEntity implements Serializable {
  @Id
  @Column(name = "id")
  public int getId() {
    return m_id;
  }

  public void setId(int id) {
    m_id = id;
  }

  @Column(name = "name")
  public String getName() {
    return m_name;
  }

  public void setName(String name) {
    m_name = name;
  }

  protected int m_id;
  protected String m_name;
}
