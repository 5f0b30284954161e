/*
 * Maps one row of the tags table to an id, a name and a site id, with the id drawn from the
 * tags_id_seq database sequence. The mapping annotations sit on the getters, so JPA reads and
 * writes the row through the getter and setter pairs rather than through the fields.
 */
package com.elverel.domain.content.tags.entity;

import com.elverel.domain.content.tags.ITag;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * One tag name of one site; taggings point at it through tag_id.
 */
@Entity
@Table(name = "tags")
public class Tag implements ITag, Serializable {

    private int m_id;

    private String m_name;

    private int m_siteId;

    /**
     * JPA builds instances through this no-argument constructor when it loads rows.
     */
    public Tag() {

    }

    /**
     * The id stays 0 until persisting draws one from the sequence.
     */
    public Tag(String name, int siteId) {

        m_name = name;
        m_siteId = siteId;
    }

    @SequenceGenerator(name = "TagIdGenerator", sequenceName = "tags_id_seq")
    @Id
    @GeneratedValue(generator = "TagIdGenerator")
    @Override
    public int getId() {

        return m_id;
    }

    public void setId(int id) {

        m_id = id;
    }

    @Column(name = "name")
    @Override
    public String getName() {

        return m_name;
    }

    public void setName(String name) {

        m_name = name;
    }

    @Column(name = "site_id")
    @Override
    public int getSiteId() {

        return m_siteId;
    }

    public void setSiteId(int siteId) {

        m_siteId = siteId;
    }
}
