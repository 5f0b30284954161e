package com.elverel.domain.user.service.impl;

import com.elverel.domain.user.SiteRole;
import com.elverel.domain.user.auth.SiteUserAuthSetting;

import java.util.UUID;

/**
 * The data of one user to create, import or update: who the user is (user name and domain,
 * identity), what to set on the system user (display name, email, password, system admin) and on
 * the site user (site role, authentication setting). A field left null is not set.
 */
public class UserActionParams {

    private String m_userName;
    private String m_domainName;
    private String m_displayName;
    private String m_email;
    private String m_password;
    private String m_externalId;
    private UUID m_identityUuid;
    private Boolean m_systemAdmin;
    private SiteRole m_siteRole;
    private SiteUserAuthSetting m_authSetting;

    public UserActionParams(String userName, String domainName) {
        m_userName = userName;
        m_domainName = domainName;
    }

    public String getUserName() {
        return m_userName;
    }

    /** The domain's name, or null for the local domain. */
    public String getDomainName() {
        return m_domainName;
    }

    /** DOMAIN\name for a user of a named domain, the plain user name otherwise. */
    public String getQualifiedName() {
        return m_domainName == null || m_domainName.isEmpty() ? m_userName : m_domainName + "\\" + m_userName;
    }

    public String getDisplayName() {
        return m_displayName;
    }

    public UserActionParams setDisplayName(String displayName) {
        m_displayName = displayName;
        return this;
    }

    public String getEmail() {
        return m_email;
    }

    public UserActionParams setEmail(String email) {
        m_email = email;
        return this;
    }

    public String getPassword() {
        return m_password;
    }

    public UserActionParams setPassword(String password) {
        m_password = password;
        return this;
    }

    public String getExternalId() {
        return m_externalId;
    }

    public UserActionParams setExternalId(String externalId) {
        m_externalId = externalId;
        return this;
    }

    public UUID getIdentityUuid() {
        return m_identityUuid;
    }

    public UserActionParams setIdentityUuid(UUID identityUuid) {
        m_identityUuid = identityUuid;
        return this;
    }

    public Boolean isSystemAdmin() {
        return m_systemAdmin;
    }

    public UserActionParams setSystemAdmin(Boolean systemAdmin) {
        m_systemAdmin = systemAdmin;
        return this;
    }

    public SiteRole getSiteRole() {
        return m_siteRole;
    }

    public UserActionParams setSiteRole(SiteRole siteRole) {
        m_siteRole = siteRole;
        return this;
    }

    public SiteUserAuthSetting getAuthSetting() {
        return m_authSetting;
    }

    public UserActionParams setAuthSetting(SiteUserAuthSetting authSetting) {
        m_authSetting = authSetting;
        return this;
    }
}
