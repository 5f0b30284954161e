/*
 * JPA entity for one row of the taggings table, linking a tag to a content item that is identified
 * by taggable_id plus taggable_type. The mapping annotations sit on the getters, so the provider
 * reads and writes through the accessors rather than the fields. DynamicInsert and DynamicUpdate
 * make Hibernate's generated SQL include only non-null columns on insert and only changed columns
 * on update.
 */
package com.elverel.domain.content.tags.entity;

import com.elverel.domain.content.tags.ITag;
import com.elverel.domain.content.tags.TaggedType;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "taggings")
public class Tagging implements Serializable {

    private int m_id;

    private ITag m_tag;

    private int m_targetId;

    private TaggedType m_targetType;

    private int m_userId;

    private Integer m_siteId;

    /**
     * JPA needs this no-argument constructor to create instances for rows loaded from the
     * database.
     */
    public Tagging() {

    }

    /**
     * The id stays 0 here and is assigned from the sequence on persist, and siteId is boxed into
     * the nullable Integer field.
     */
    public Tagging(ITag tag, int targetId, TaggedType targetType, int userId, int siteId) {

        m_tag = tag;
        m_targetId = targetId;
        m_targetType = targetType;
        m_userId = userId;
        m_siteId = siteId;
    }

    /**
     * Ids are drawn from the taggings_id_seq database sequence when the entity is persisted.
     */
    @SequenceGenerator(name = "TaggingIdGenerator", sequenceName = "taggings_id_seq")
    @javax.persistence.Id
    @GeneratedValue(generator = "TaggingIdGenerator")
    public int getId() {

        return m_id;
    }

    public void setId(int id) {

        m_id = id;
    }

    /**
     * targetEntity is needed because the property type is the ITag interface, which JPA cannot map
     * by itself; the tag_id column joins to the Tag entity.
     */
    @ManyToOne(targetEntity = Tag.class)
    @JoinColumn(name = "tag_id")
    public ITag getTag() {

        return m_tag;
    }

    public void setTag(ITag tag) {

        m_tag = tag;
    }

    @Column(name = "taggable_id")
    public int getTargetId() {

        return m_targetId;
    }

    public void setTargetId(int targetId) {

        m_targetId = targetId;
    }

    @Column(name = "taggable_type")
    @Enumerated(EnumType.STRING)
    public TaggedType getTargetType() {

        return m_targetType;
    }

    public void setTargetType(TaggedType targetType) {

        m_targetType = targetType;
    }

    @Column(name = "user_id")
    public int getUserId() {

        return m_userId;
    }

    public void setUserId(int userId) {

        m_userId = userId;
    }

    @Column(name = "site_id")
    public Integer getSiteId() {

        return m_siteId;
    }

    public void setSiteId(Integer siteId) {

        m_siteId = siteId;
    }
}
