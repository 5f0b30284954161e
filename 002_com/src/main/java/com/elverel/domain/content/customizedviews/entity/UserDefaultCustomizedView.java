/*
 * Maps the user_default_customized_views table, whose rows tie a user and a view to one customized
 * view. The referenced customized view is a many-to-one link through the customized_view_id
 * column. The site id is kept as a separate column on this row.
 */
package com.elverel.domain.content.customizedviews.entity;

import com.elverel.core.entity.BaseEntity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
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
@Table(name = "user_default_customized_views")
public class UserDefaultCustomizedView extends BaseEntity implements Serializable {
    protected Integer m_id;
    protected Integer m_viewId;
    protected Integer m_userId;
    protected CustomizedViewEntity m_customizedView;
    protected Integer m_siteId;

    /**
     * Lets Hibernate build instances when it loads rows. It is protected, so other code goes
     * through the public constructor.
     */
    protected UserDefaultCustomizedView() {
    }

    /**
     * The customized view must not be null, because its site id is read straight from the field
     * here. The copied site id is not kept in step if that view's site id changes later, or if
     * setCustomizedView later points at another view.
     */
    public UserDefaultCustomizedView(Integer viewId, Integer userId, CustomizedViewEntity customizedView) {
        m_viewId = viewId;
        m_userId = userId;
        m_customizedView = customizedView;
        m_siteId = customizedView.m_siteId;
    }

    @Id
    @SequenceGenerator(name = "userDefaultCustomizedViewGen", sequenceName = "user_default_customized_views_id_seq")
    @GeneratedValue(generator = "userDefaultCustomizedViewGen")
    public Integer getId() {
        return m_id;
    }
    public void setId(final Integer id) {
        m_id = id;
    }

    @Column(name="view_id")
    public Integer getViewId() {
        return m_viewId;
    }
    public void setViewId(final Integer viewId) {
        m_viewId = viewId;
    }

    @Column(name="user_id")
    public Integer getUserId() {
        return m_userId;
    }
    public void setUserId(final Integer userId) {
        m_userId = userId;
    }

    /**
     * Many rows can name the same customized view. The join column holds that view's id.
     */
    @ManyToOne
    @JoinColumn(name="customized_view_id")
    public CustomizedViewEntity getCustomizedView() {
        return m_customizedView;
    }
    public void setCustomizedView(final CustomizedViewEntity customizedView) {
        m_customizedView = customizedView;
    }

    @Column(name="site_id")
    public Integer getSiteId() {
        return m_siteId;
    }
    public void setSiteId(final Integer siteId) {
        m_siteId = siteId;
    }
}
