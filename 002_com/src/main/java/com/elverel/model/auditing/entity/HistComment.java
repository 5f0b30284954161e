/*
 * Maps a row of hist_comments to an entity holding a comment snapshot: an id drawn from
 * hist_comments_id_seq, the source comment id and the comment text. Annotations on the getters
 * give property access. DynamicInsert and DynamicUpdate make Hibernate omit null columns from
 * inserts and unchanged columns from updates.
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

/**
 * Comment snapshot saved as part of "historical events".
 */

@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "hist_comments")
public class HistComment implements Serializable {

    // -- Fields ---------------------------------------------------------------------------------

    protected Integer m_id;
    /**
     * Plain integer column, not an association, so loading the snapshot loads no other entity.
     */
    protected Integer m_commentId;
    protected String m_commentString;

    // -- Constructors ---------------------------------------------------------------------------

    public HistComment() {
    }

    // -- Accessors ------------------------------------------------------------------------------
    @Id
    @SequenceGenerator(name = "histCommentGen", sequenceName = "hist_comments_id_seq")
    @GeneratedValue(generator = "histCommentGen")
    public Integer getId() {
        return m_id;
    }

    public void setId(Integer id) {
        this.m_id = id;
    }

    @Column(name = "comment_id")
    public Integer getCommentId() {
        return m_commentId;
    }

    public void setCommentId(Integer commentId) {
        this.m_commentId = commentId;
    }

    /**
     * The property is commentString but the column is named comment, so queries against the table
     * must use comment.
     */
    @Column(name = "comment")
    public String getCommentString() {
        return m_commentString;
    }

    public void setCommentString(String commentString) {
        this.m_commentString = commentString;
    }
}
