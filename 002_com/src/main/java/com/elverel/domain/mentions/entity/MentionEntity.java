/*
 * Maps one row of the mentions table to a Hibernate entity. The mapping annotations sit on the
 * getters, so the persistence provider reads and writes through these accessors. Dynamic insert
 * and update limit the generated SQL to columns that are set or changed.
 */
package com.elverel.domain.mentions.entity;

import com.elverel.domain.mentions.MentionType;
import com.elverel.domain.mentions.utils.MentionTypeConverter;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * The class representation of the mentions table.
 */
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "mentions")
public class MentionEntity implements Serializable
{
	/**
	 * Stays zero until the sequence generator assigns a key when the entity is persisted.
	 */
	private int m_id;
	private int m_commentId;
	private MentionType m_targetType;
	private int m_targetId;
	/**
	 * Nullable, unlike the int columns; the four-argument constructor fills it with the same value
	 * as the target id.
	 */
	private Integer m_mentionId;
	private Integer m_siteId;

	public MentionEntity()
	{
	}

	public MentionEntity(int commentId, MentionType targetType, int targetId, Integer siteId)
	{
		m_commentId = commentId;
		m_targetType = targetType;
		m_targetId = targetId;
		// The target id is written to both the target_id and mention_id columns.
		m_mentionId = targetId;
		m_siteId = siteId;
	}

	@Id
	@SequenceGenerator(name = "MentionIdGenerator", sequenceName = "mentions_id_seq")
	@GeneratedValue(generator = "MentionIdGenerator")
	public int getId()
	{
		return m_id;
	}

	/**
	 * Private so that only the persistence provider sets the generated key, through property
	 * access.
	 */
	private void setId(int id)
	{
		m_id = id;
	}

	@Column(name = "comment_id")
	public int getCommentId()
	{
		return m_commentId;
	}

	public void setCommentId(int commentId)
	{
		m_commentId = commentId;
	}

	/**
	 * Stored through MentionTypeConverter rather than the default enum mapping.
	 */
	@Column(name = "target_type")
	@Convert(converter = MentionTypeConverter.class)
	public MentionType getTargetType()
	{
		return m_targetType;
	}

	public void setTargetType(MentionType mentionType)
	{
		m_targetType = mentionType;
	}

	@Column(name = "target_id")
	public int getTargetId()
	{
		return m_targetId;
	}

	public void setTargetId(int mentionId)
	{
		m_targetId = mentionId;
	}

	@Column(name = "mention_id")
	public Integer getMentionId()
	{
		return m_mentionId;
	}

	public void setMentionId(Integer mentionId)
	{
		m_mentionId = mentionId;
	}

	@Column(name = "site_id")
	public Integer getSiteId() {
		return m_siteId;
	}

	public void setSiteId(Integer siteId) {
		m_siteId = siteId;
	}
}
