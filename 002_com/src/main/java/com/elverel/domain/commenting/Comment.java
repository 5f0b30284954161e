/*
 * Holds one comment as a read model behind IComment: its id, author, the target it belongs to
 * (type plus id), text, creation time as a long, attachments and mentions, all fixed by the
 * constructor. Only the site id changes afterwards, through setSiteId.
 */
package com.elverel.domain.commenting;

import com.elverel.domain.mentions.Mention;

import java.util.List;

import javax.persistence.Column;

public class Comment implements IComment {
  /**
   * Stores every argument as given; the two lists are kept by reference, not copied, so later
   * changes the caller makes to them show through the getters.
   */
  public Comment(int id, Integer authorId, int commentableId, CommentableType commentableType, String text,
      long createdAt, List<CommentAttachment> attachments, List<Mention> mentions) {
    m_id = id;
    m_authorId = authorId;
    m_commentableId = commentableId;
    m_commentableType = commentableType;
    m_text = text;
    m_createdAt = createdAt;
    m_attachments = attachments;
    m_mentions = mentions;
  }

  @Override
  public int getId() {
    return m_id;
  }

  @Override
  public Integer getAuthorId() {
    return m_authorId;
  }

  @Override
  public int getCommentableId() {
    return m_commentableId;
  }

  @Override
  public CommentableType getCommentableType() {
    return m_commentableType;
  }

  @Override
  public String getText() {
    return m_text;
  }

  @Override
  public long getCreatedAt() {
    return m_createdAt;
  }

  @Override
  public List<CommentAttachment> getAttachments() {
    return m_attachments;
  }
  
  @Override
  public List<Mention> getMentions() {
    return m_mentions;
  }
  
  @Column(name = "site_id")
  public Integer getSiteId() {
    return m_siteId;
  }
  
  public void setSiteId(Integer siteId) {
    m_siteId = siteId;
  }
  
  private int m_id;
  private Integer m_authorId;
  private int m_commentableId;
  private CommentableType m_commentableType;
  private String m_text;
  private long m_createdAt;
  private List<CommentAttachment> m_attachments;
  private List<Mention> m_mentions;
  /**
   * Null until setSiteId is called, because the constructor does not take a site id.
   */
  private Integer m_siteId;
}
