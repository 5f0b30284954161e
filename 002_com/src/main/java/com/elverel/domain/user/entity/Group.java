package com.elverel.domain.user.entity;

import com.elverel.domain.user.GrantLicenseMode;
import com.elverel.domain.user.SiteRole;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.Type;

/**
 * A group of site users (the groups table). A group with a minimum site role and the ON_LOGIN
 * grant mode licenses its members at sign-in with at least that role. The minimum site role is
 * kept as the SiteRole id (as users.site_role_id), the grant mode as its string identifier.
 * Queries name the entity UserGroup, since GROUP is a query keyword.
 */
@Entity(name = "UserGroup")
@DynamicInsert
@DynamicUpdate
@Table(name = "groups")
public class Group implements Serializable {

    private Integer m_id;
    private String m_name;
    private Integer m_siteId;
    private Integer m_domainId;
    private UUID m_luid;
    private Integer m_minimumSiteRoleId;
    private String m_grantLicenseMode;
    private Date m_createdAt;
    private Date m_updatedAt;

    @Id
    @SequenceGenerator(name = "GroupGen", sequenceName = "groups_id_seq")
    @GeneratedValue(generator = "GroupGen")
    public Integer getId() {
        return m_id;
    }

    public void setId(Integer id) {
        m_id = id;
    }

    @Column(name = "name")
    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }

    @Column(name = "site_id")
    public Integer getSiteId() {
        return m_siteId;
    }

    public void setSiteId(Integer siteId) {
        m_siteId = siteId;
    }

    @Column(name = "domain_id")
    public Integer getDomainId() {
        return m_domainId;
    }

    public void setDomainId(Integer domainId) {
        m_domainId = domainId;
    }

    @Type(type = "pg-uuid")
    @Column(name = "luid")
    public UUID getLuid() {
        return m_luid;
    }

    public void setLuid(UUID luid) {
        m_luid = luid;
    }

    @Column(name = "minimum_site_role_id")
    public Integer getMinimumSiteRoleId() {
        return m_minimumSiteRoleId;
    }

    public void setMinimumSiteRoleId(Integer minimumSiteRoleId) {
        m_minimumSiteRoleId = minimumSiteRoleId;
    }

    @Column(name = "grant_license_mode")
    public String getGrantLicenseModeValue() {
        return m_grantLicenseMode;
    }

    public void setGrantLicenseModeValue(String grantLicenseMode) {
        m_grantLicenseMode = grantLicenseMode;
    }

    @Column(name = "created_at")
    public Date getCreatedAt() {
        return m_createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        m_createdAt = createdAt;
    }

    @Column(name = "updated_at")
    public Date getUpdatedAt() {
        return m_updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        m_updatedAt = updatedAt;
    }

    /** The minimum site role its members get, or null when the group grants none. */
    @Transient
    public SiteRole getMinimumSiteRole() {
        if (m_minimumSiteRoleId == null) {
            return null;
        }
        for (SiteRole role : SiteRole.values()) {
            if (role.getId() == m_minimumSiteRoleId) {
                return role;
            }
        }
        return null;
    }

    public void setMinimumSiteRole(SiteRole minimumSiteRole) {
        m_minimumSiteRoleId = minimumSiteRole == null ? null : minimumSiteRole.getId();
    }

    /** When the group grants its minimum site role, or null when it grants none. */
    @Transient
    public GrantLicenseMode getGrantLicenseMode() {
        return m_grantLicenseMode == null ? null : GrantLicenseMode.fromString(m_grantLicenseMode);
    }

    public void setGrantLicenseMode(GrantLicenseMode grantLicenseMode) {
        m_grantLicenseMode = grantLicenseMode == null ? null : grantLicenseMode.getStrIdentifier();
    }
}
