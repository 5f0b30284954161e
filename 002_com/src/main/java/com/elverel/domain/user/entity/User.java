/*
 * Maps one row of the users table, a system user's membership in one site, as a JPA entity. Every
 * mapping annotation sits on a getter, so JPA reads and writes the row through these accessors.
 * The site role is stored only as the raw site_role_id; getSiteRole turns it into a SiteRole on
 * demand and setSiteRole writes the id back. The linked system user is fetched eagerly with the
 * row. With Hibernate's dynamic insert and update, null properties are left out of the INSERT and
 * only changed columns go into an UPDATE.
 */
package com.elverel.domain.user.entity;

import com.elverel.domain.user.SiteRole;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * The membership of a system user in one site (the users table), with the user's site role.
 */
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "users")
public class User implements Serializable {

    private Integer m_id;
    private Integer m_siteId;
    /**
     * Fetched eagerly through the system_user_id join column, so it is loaded together with the
     * user row.
     */
    private SystemUser m_systemUser;
    /**
     * The only stored form of the site role; getSiteRole and setSiteRole both go through this id,
     * so the two views cannot disagree.
     */
    private Integer m_siteRoleId;
    private String m_luid;
    private Date m_loginAt;
    /**
     * Wrapper types let each of these be null; under dynamic insert a null value is simply not
     * written in the INSERT.
     */
    private Integer m_publisherTristate;
    private Boolean m_systemAdminAuto;
    private Integer m_storageLimit;
    private Boolean m_extractsRequired;
    private Integer m_rowLimit;
    private Long m_queryLimit;
    private Boolean m_hidden;
    private Boolean m_showWelcomeScreen;
    private Boolean m_showMetricsBanner;
    private Boolean m_notificationsEnabled;

    /**
     * Null until the entity is persisted; the id is then taken from the users_id_seq sequence
     * through the UserGen generator.
     */
    @Id
    @SequenceGenerator(name = "UserGen", sequenceName = "users_id_seq")
    @GeneratedValue(generator = "UserGen")
    public Integer getId() {
        return m_id;
    }

    public void setId(Integer id) {
        m_id = id;
    }

    @Column(name = "site_id")
    public Integer getSiteId() {
        return m_siteId;
    }

    public void setSiteId(Integer siteId) {
        m_siteId = siteId;
    }

    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "system_user_id")
    public SystemUser getSystemUser() {
        return m_systemUser;
    }

    public void setSystemUser(SystemUser systemUser) {
        m_systemUser = systemUser;
    }

    @Column(name = "site_role_id")
    public Integer getSiteRoleId() {
        return m_siteRoleId;
    }

    public void setSiteRoleId(Integer siteRoleId) {
        m_siteRoleId = siteRoleId;
    }

    /**
     * Marked transient because mapping follows the getters; without it JPA would try to map this
     * derived role as its own column.
     */
    @Transient
    public SiteRole getSiteRole() {
        // A null id yields null without scanning the roles.
        if (m_siteRoleId == null) {
            return null;
        }
        // Linear scan over all roles, returning the first whose id equals the stored id; an id
        // that matches no role also yields null.
        for (SiteRole role : SiteRole.values()) {
            if (role.getId() == m_siteRoleId) {
                return role;
            }
        }
        return null;
    }

    public void setSiteRole(SiteRole siteRole) {
        // Passing null clears site_role_id, after which getSiteRole returns null.
        m_siteRoleId = siteRole == null ? null : siteRole.getId();
    }

    @Column(name = "luid")
    public String getLuid() {
        return m_luid;
    }

    public void setLuid(String luid) {
        m_luid = luid;
    }

    /**
     * TIMESTAMP keeps both the date and the time of day of the last login.
     */
    @Column(name = "login_at")
    @Temporal(TemporalType.TIMESTAMP)
    public Date getLoginAt() {
        return m_loginAt;
    }

    public void setLoginAt(Date loginAt) {
        m_loginAt = loginAt;
    }

    @Column(name = "publisher_tristate")
    public Integer getPublisherTristate() {
        return m_publisherTristate;
    }

    public void setPublisherTristate(Integer publisherTristate) {
        m_publisherTristate = publisherTristate;
    }

    @Column(name = "system_admin_auto")
    public Boolean getSystemAdminAuto() {
        return m_systemAdminAuto;
    }

    public void setSystemAdminAuto(Boolean systemAdminAuto) {
        m_systemAdminAuto = systemAdminAuto;
    }

    @Column(name = "storage_limit")
    public Integer getStorageLimit() {
        return m_storageLimit;
    }

    public void setStorageLimit(Integer storageLimit) {
        m_storageLimit = storageLimit;
    }

    @Column(name = "extracts_required")
    public Boolean getExtractsRequired() {
        return m_extractsRequired;
    }

    public void setExtractsRequired(Boolean extractsRequired) {
        m_extractsRequired = extractsRequired;
    }

    @Column(name = "row_limit")
    public Integer getRowLimit() {
        return m_rowLimit;
    }

    public void setRowLimit(Integer rowLimit) {
        m_rowLimit = rowLimit;
    }

    @Column(name = "query_limit")
    public Long getQueryLimit() {
        return m_queryLimit;
    }

    public void setQueryLimit(Long queryLimit) {
        m_queryLimit = queryLimit;
    }

    @Column(name = "hidden")
    public Boolean getHidden() {
        return m_hidden;
    }

    public void setHidden(Boolean hidden) {
        m_hidden = hidden;
    }

    @Column(name = "show_welcome_screen")
    public Boolean getShowWelcomeScreen() {
        return m_showWelcomeScreen;
    }

    public void setShowWelcomeScreen(Boolean showWelcomeScreen) {
        m_showWelcomeScreen = showWelcomeScreen;
    }

    @Column(name = "show_metrics_banner")
    public Boolean getShowMetricsBanner() {
        return m_showMetricsBanner;
    }

    public void setShowMetricsBanner(Boolean showMetricsBanner) {
        m_showMetricsBanner = showMetricsBanner;
    }

    @Column(name = "notifications_enabled")
    public Boolean getNotificationsEnabled() {
        return m_notificationsEnabled;
    }

    public void setNotificationsEnabled(Boolean notificationsEnabled) {
        m_notificationsEnabled = notificationsEnabled;
    }
}
