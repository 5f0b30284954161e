/*
 * Maps a row of group_users that links a user to a group on a site, holding only the three ids and
 * the row's own key. @DynamicInsert and @DynamicUpdate make Hibernate write only the non-null
 * columns on insert and only the changed columns on update.
 */
package com.elverel.domain.user.entity;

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
 * Membership of a site user in a group (the group_users table).
 */
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "group_users")
public class GroupUser implements Serializable {

    private Integer m_id;
    private Integer m_groupId;
    private Integer m_userId;
    private Integer m_siteId;

    /**
     * JPA needs this no-argument constructor to build instances from rows.
     */
    public GroupUser() {
    }

    /**
     * The id is left null so that the group_users_id_seq sequence assigns it on persist. The int
     * arguments are boxed, so none of the three ids can be null when built this way.
     */
    public GroupUser(int siteId, int groupId, int userId) {
        m_siteId = siteId;
        m_groupId = groupId;
        m_userId = userId;
    }

    @Id
    @SequenceGenerator(name = "GroupUserGen", sequenceName = "group_users_id_seq")
    @GeneratedValue(generator = "GroupUserGen")
    public Integer getId() {
        return m_id;
    }

    public void setId(Integer id) {
        m_id = id;
    }

    @Column(name = "group_id")
    public Integer getGroupId() {
        return m_groupId;
    }

    public void setGroupId(Integer groupId) {
        m_groupId = groupId;
    }

    @Column(name = "user_id")
    public Integer getUserId() {
        return m_userId;
    }

    public void setUserId(Integer userId) {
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
