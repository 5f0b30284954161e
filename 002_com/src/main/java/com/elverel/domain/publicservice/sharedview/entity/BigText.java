/*
 * Maps a long text body to the big_texts table, with a site id and a modification time. Since @Id
 * sits on a getter, JPA uses property access, so the mapping comes from the getters and the m_
 * fields are not mapped directly. Both lifecycle callbacks overwrite updatedAt, so a value given
 * through setUpdatedAt is replaced whenever the entity is persisted or updated.
 */
package com.elverel.domain.publicservice.sharedview.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.Type;

@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "big_texts")
public class BigText implements Serializable {
    protected String m_txt;
    protected Integer m_id;
    protected Date m_updatedAt;
    protected Integer m_siteId;

    /**
     * Mapped as a large object of Hibernate's text type, so the body is not limited to an ordinary
     * varchar length.
     */
    @Type(type = "org.hibernate.type.TextType")
    @Lob
    public String getTxt() {
        return this.m_txt;
    }

    public void setTxt(String txt) {
        this.m_txt = txt;
    }

    /**
     * The id is taken from the big_texts_id_seq sequence, so callers leave it null on new
     * instances.
     */
    @Id
    @SequenceGenerator(name = "bigTextGen", sequenceName = "big_texts_id_seq")
    @GeneratedValue(generator = "bigTextGen")
    public Integer getId() {
        return m_id;
    }

    public void setId(Integer id) {
        this.m_id = id;
    }

    @Column(name = "updated_at")
    public Date getUpdatedAt() {
        return m_updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.m_updatedAt = updatedAt;
    }

    @Column(name = "site_id")
    public Integer getSiteId() {
        return m_siteId;
    }

    public void setSiteId(Integer siteId) {
        this.m_siteId = siteId;
    }

    /**
     * Runs just before the first insert, stamping the current time.
     */
    @PrePersist
    protected void onPersist() {
        this.m_updatedAt = new Date();
    }

    @PreUpdate
    protected void onMerge() {
        this.m_updatedAt = new Date();
    }
}
