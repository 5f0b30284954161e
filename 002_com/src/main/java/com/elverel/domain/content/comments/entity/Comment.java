/*
 * Maps the comments table as a Hibernate entity. Its columns are read and written through the
 * annotated getters and setters. DynamicInsert and DynamicUpdate limit the generated SQL to the
 * non-null or changed columns. The convenience constructor always produces a comment on a view.
 */
package com.elverel.domain.content.comments.entity;

import com.elverel.core.entity.BaseEntity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

@Table(name = "comments")
@DynamicInsert
@DynamicUpdate
@Entity
public class Comment extends BaseEntity implements Serializable {

  private Integer m_id;
  private String m_comment;
  private Integer m_commentableId;
  private String m_commentableType;
  private Integer m_userId;

  /**
   * JPA needs this no-argument constructor to build instances when loading rows.
   */
  public Comment() {
  }

  /**
   * The commentable type is fixed to "View", and because viewId is an int, commentableId is never
   * null here.
   */
  public Comment(String comment, int viewId, Integer userId) {
    this.m_comment = comment;
    this.m_commentableId = viewId;
    this.m_commentableType = "View";
    this.m_userId = userId;
  }

  /**
   * Ids come from the comments_id_seq sequence when the row is persisted, so a new Comment has a
   * null id until then.
   */
  @SequenceGenerator(name = "CommentIdGenerator", sequenceName = "comments_id_seq")
  @Id
  @GeneratedValue(generator = "CommentIdGenerator")
  public Integer getId() {
    return m_id;
  }

  /**
   * Private, so only Hibernate sets the id, through property access.
   */
  private void setId(Integer id) {
    this.m_id = id;
  }

  @Column(name = "comment")
  public String getComment() {
    return m_comment;
  }

  public void setComment(String comment) {
    this.m_comment = comment;
  }

  @Column(name = "commentable_id")
  public Integer getCommentableId() {
    return m_commentableId;
  }

  public void setCommentableId(Integer commentableId) {
    this.m_commentableId = commentableId;
  }

  @Column(name = "commentable_type")
  public String getCommentableType() {
    return m_commentableType;
  }

  public void setCommentableType(String commentableType) {
    this.m_commentableType = commentableType;
  }

  @Column(name = "user_id")
  public Integer getUserId() {
    return m_userId;
  }

  public void setUserId(Integer userId) {
    this.m_userId = userId;
  }
}
