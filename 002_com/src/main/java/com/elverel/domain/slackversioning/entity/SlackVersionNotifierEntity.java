/*
 * Persistent record of the single notifier flag in table slack_version_update, mapped through its
 * getters. DynamicInsert and DynamicUpdate make Hibernate write only the columns that are set or
 * changed.
 */
package com.elverel.domain.slackversioning.entity;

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
@Table(name = "slack_version_update")
public class SlackVersionNotifierEntity implements Serializable
{
  private int m_id;
  boolean m_hasExecuted = false;

  /**
   * Both constructors fix the id at 1, the row the DAO reads, even though the getter also declares
   * a sequence generator.
   */
  public SlackVersionNotifierEntity(){
    m_id = 1;
  }
  public SlackVersionNotifierEntity(boolean flag){
    this();
    m_hasExecuted = flag;
  }
  @Id
  @SequenceGenerator(name = "slackVersionUpdateIDGen", sequenceName = "slack_version_update_id_seq")
  @GeneratedValue(generator = "slackVersionUpdateIDGen")
  public Integer getId()
  {
    return m_id;
  }

  public void setId(Integer id)
  {
    this.m_id = id;
  }

  @Column(name = "has_executed")
  public boolean getHasExecuted()
  {
    return m_hasExecuted;
  }

  public void setHasExecuted(boolean executed)
  {
    this.m_hasExecuted = executed;
  }
}
