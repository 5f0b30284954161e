/*
 * Maps one row of the hist_tasks table as a JPA entity holding a generated key plus the task id,
 * type, priority and state it records. Hibernate accesses all of these through the getters and
 * setters.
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
@Table(name = "hist_tasks")
public class HistTask implements Serializable {

  private Integer m_id;
  private Integer m_taskId;
  private String m_type;
  private Integer m_priority;
  private Integer m_state;

  /** Default constructor. */
  public HistTask () {
  }

  /**
   * The key is drawn from hist_tasks_id_seq when the entity is persisted.
   */
  @Id
  @SequenceGenerator(name ="histTaskGen", sequenceName="hist_tasks_id_seq")
  @GeneratedValue(generator="histTaskGen")
  public Integer getId() {
    return m_id;
  }

  public void setId(Integer id) {
    m_id = id;
  }

  @Column(name = "task_id")
  public Integer getTaskId() {
    return m_taskId;
  }

  public void setTaskId(Integer taskId) {
    m_taskId = taskId;
  }

  /**
   * Type, priority and state carry no column annotations, so each maps to a column named after its
   * property; with dynamic insert, any left null are omitted from the INSERT.
   */
  public String getType() {
    return m_type;
  }

  public void setType(String type) {
    m_type = type;
  }

  public Integer getPriority() {
    return m_priority;
  }

  public void setPriority(Integer priority) {
    m_priority = priority;
  }

  public Integer getState() {
    return m_state;
  }

  public void setState(Integer state) {
    m_state = state;
  }
}
