/*
 * Maps one row of the background_jobs_cancel table through Hibernate, which reads the mapping from
 * annotations on the getters. The id comes from the background_jobs_cancel_id_seq sequence. Users
 * to notify are stored as one comma-separated string. The List setter joins ids into that string,
 * and the static parser splits it back into a list. The DynamicInsert and DynamicUpdate
 * annotations make Hibernate write only non-null columns on insert and only changed columns on
 * update.
 */
package com.elverel.domain.backgroundjobs;

import com.elverel.core.entity.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.apache.commons.lang.StringUtils;
import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * Hibernate entity for the background_jobs_cancel table.
 */
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "background_jobs_cancel")
public class BackgroundJobCancelEntity extends BaseEntity implements Serializable {
  /**
   * A primitive int, so setId(null) throws NullPointerException while unboxing. setBackgroundJobId
   * behaves the same way.
   */
  protected int m_id;

  protected Integer m_userId;

  protected int m_backgroundJobId;

  protected String m_cancellationReason;

  protected String m_usersToNotify;
  
  @Id
  @SequenceGenerator(name = "backgroundJobsCancelIdGen", sequenceName = "background_jobs_cancel_id_seq")
  @GeneratedValue(generator = "backgroundJobsCancelIdGen")
  public int getId() {
    return m_id;
  }

  public BackgroundJobCancelEntity setId(Integer id) {
    m_id = id;
    return this;
  }


  @Column(name = "user_id")
  public Integer getUserId() {
    return m_userId;
  }

  public BackgroundJobCancelEntity setUserId(Integer userId) {
    m_userId = userId;
    return this;
  }


  @Column(name = "background_job_id")
  public int getBackgroundJobId() {
    return m_backgroundJobId;
  }

  public BackgroundJobCancelEntity setBackgroundJobId(Integer backgroundJobId) {
    m_backgroundJobId = backgroundJobId;
    return this;
  }


  @Column(name = "cancellation_reason", nullable = true)
  public String getCancellationReason() {
    return m_cancellationReason;
  }

  public BackgroundJobCancelEntity setCancellationReason(String cancellationReason) {
    m_cancellationReason = cancellationReason;
    return this;
  }


  @Column(name = "users_to_notify")
  public String getUsersToNotify() {
    return m_usersToNotify;
  }

  // Parses a comma-separated list of user ids.
  public static List<Integer> usersToNotifyStringToIntegerArray(String usersToNotify) {
    // A null column gives a new empty list rather than null.
    if (usersToNotify == null) {
      return new ArrayList<>();
    }
    // For example, "3,7" becomes [3, 7]. StringUtils.split drops empty tokens, so "3,,7" also
    // gives [3, 7]. A non-numeric token throws NumberFormatException.
    return Arrays.stream(StringUtils.split(usersToNotify, ',')).map(Integer::parseInt).collect(Collectors.toList());
  }

  public BackgroundJobCancelEntity setUsersToNotify(String usersToNotify) {
    m_usersToNotify = usersToNotify;
    return this;
  }

  public BackgroundJobCancelEntity setUsersToNotify(List<Integer> usersToNotify) {
    // For example, [3, 7] becomes "3,7". A null list stores null.
    m_usersToNotify = StringUtils.join(usersToNotify, ',');
    return this;
  }
}
