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
 *  Object representation of historical data from the hist_projects table.
 */
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "hist_projects")
public class HistProject implements Serializable {

  /** Id for the record in the hist_projects table. */
  protected Integer m_id;
  /** Project id from the archived table. */
  protected Integer m_projectId;
  /** Project name from the archived table. */
  protected String m_name;

  /** Default Constructor. */
  public HistProject() {
  }

  @Id
  @SequenceGenerator(name ="histProjectGen", sequenceName="hist_projects_id_seq")
  @GeneratedValue(generator="histProjectGen")
  public Integer getId() {
    return m_id;
  }

  public void setId(Integer id_) {
    m_id = id_;
  }

  @Column(name = "project_id")
  public Integer getProjectId() {
    return m_projectId;
  }

  public void setProjectId(Integer projectId_) {
    m_projectId = projectId_;
  }

  public String getName() {
    return m_name;
  }

  public void setName(String name_) {
    m_name = name_;
  }
}
