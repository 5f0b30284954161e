/*
 * Supplies a fixed, sessionless authenticated user for authorization checks made on behalf of a
 * service process rather than a person. The outer class answers identity questions with empty
 * strings or zero and admin questions with true, and it takes its site id and optional site
 * details from the constructor. Two nested classes back it. One is a system-level user whose
 * methods return constants, mostly null, false or zero. The other is a site-level user that wraps
 * that system user and the site id, and reports full admin level, publisher and content-admin
 * rights, no groups, read-only and hidden. No method changes any state after construction.
 */
package com.elverel.domain.authorization;

import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IDomain;
import com.elverel.domain.user.ILicensingRole;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.SiteRole;
import com.elverel.domain.user.SystemUserId;
import com.elverel.domain.user.auth.EncryptedAttribute;
import com.elverel.domain.user.auth.ISession;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;

/**
 * Dummy user to represent a non-site User in the form of a Tableau Service Process for Authorization.
 *
 * This user can do everything, exactly like an admin.
 */
public class ServiceProcessUser implements IAuthenticatedUser {

    /**
     * Set in the field initializer, which runs before any constructor body, so the site-level user
     * created in the constructor always receives this non-null system user.
     */
    private final ServiceProcessISystemUserImpl m_systemUser = new ServiceProcessISystemUserImpl();
    private final ServiceProcessIUserImpl m_user;
    /**
     * Site LUID, name and URL namespace stay null unless the four-argument constructor is used.
     */
    private String m_siteLuid;
    private String m_siteName;
    private String m_siteUrlNamespace;

    /**
     * System-level identity made of constants: id 0, SystemUserId.ZERO, no email, names, domain or
     * password data, and false for system admin, local, guest and active.
     */
    public static class ServiceProcessISystemUserImpl implements ISystemUser {
        public int getId() {
            return 0;
        }

        @Override
        public SystemUserId getSystemUserId() {
            return SystemUserId.ZERO;
        }

        @Override
        public String getEmail() {
            return null;
        }

        @Override
        public String getName() {
            return null;
        }

        @Override
        public String getQualifiedName() {
            return null;
        }

        public EncryptedAttribute getKeychainAndAssetKey() {
            return null;
        }

        public Integer getAdminLevel() {
            return null;
        }

        public boolean isSystemAdmin() {
            return false;
        }

        public String getProtectedPassword() {
            return null;
        }

        @Override
        public String getFriendlyName() {
            return null;
        }

        public IDomain getDomain() {
            return null;
        }

        public String getAuthUserId() {
            return null;
        }

        public Object getStructuralObject() {
            return null;
        }

        /**
         * Returns a new Date on every call, so the value is the time of the call rather than a
         * stored timestamp.
         */
        public Date getLastPasswordUpdate() {
            return new Date();
        }

        public boolean getForcePasswordUpdate() {
            return false;
        }

        public Date getLastFailedLogin() {
            return null;
        }

        public Integer getFailedLoginAttempts() {
            return 0;
        }

        public boolean isLocalUser() {
            return false;
        }

        public boolean isGuest() {
            return false;
        }

        public boolean isActive() {
            return false;
        }

        public Date getCreatedAt() {
            return null;
        }

        public ISystemUser.State getState() {
            return null;
        }

        public String getHashedPassword() {
            return null;
        }

        public String getSalt() {
            return null;
        }
    }

    /**
     * Site-level view of the service process. It holds only the system user and site id it was
     * built with, and every other method returns a constant.
     */
    public static class ServiceProcessIUserImpl implements IUser {

        private ISystemUser m_systemUser;
        private int m_siteId;

        public ServiceProcessIUserImpl(ISystemUser systemUser, int siteId) {
            m_systemUser = systemUser;
            m_siteId = siteId;
        }

        @Override
        public ISystemUser getSystemUser() {
            return m_systemUser;
        }

        @Override
        public int getSiteId() {
            return m_siteId;
        }

        @Override
        public boolean isAdmin() {
            return true;
        }

        @Override
        public boolean isSystemAdmin() {
            return true;
        }

        @Override
        public boolean isSiteAdmin() {
            return true;
        }

        public boolean isGuest() {
            return false;
        }

        @Override
        public boolean isUnlicensed() {
            return false;
        }

        public Long getQueryLimit() {
            return null;
        }

        @Override
        public int getId() {
            return 0;
        }

        public Boolean getSystemAdminAuto() {
            return null;
        }

        @Override
        public String getEmail() {
            return null;
        }

        public Integer getStorageLimit() {
            return null;
        }

        public Boolean getExtractsRequired() {
            return null;
        }

        public Integer getRowLimit() {
            return null;
        }

        public Date getLoginAt() {
            return null;
        }

        @Override
        public String getLuid() {
            return null;
        }

        public Object getStructuralObject() {
            return null;
        }

        @Override
        @Deprecated
        public com.elverel.domain.user.SiteRole getSiteRole() {
            return null;
        }

        public boolean isServiceProcessUser() {
            return true;
        }

        public boolean isHidden() {
            return true;
        }

        @Override
        public boolean isReadOnly() {
            return true;
        }

        /**
         * Delegates to the system user, whose qualified name is null. The outer class's
         * getQualifiedName returns an empty string instead.
         */
        public String getQualifiedName() {
            return m_systemUser.getQualifiedName();
        }

        public ILicensingRole getLicensingRole() {
            return null;
        }

        /**
         * The own and combined admin levels both report IUser.DB_ADMIN_FULL.
         */
        public Integer getAdminLevel() {
            return IUser.DB_ADMIN_FULL;
        }

        public Integer getCombinedAdminLevel() {
            return IUser.DB_ADMIN_FULL;
        }

        public ISite getSite() {
            return null;
        }

        public boolean isExplicitPublisher() {
            return true;
        }

        public boolean isPublisher() {
            return true;
        }

        public boolean isAdmin(boolean strict) {
            return true;
        }

        public boolean isContentAdmin() {
            return true;
        }

        /**
         * Empty, so lookups that go through group membership find nothing for this user.
         */
        public Collection<Integer> getGroupIds() {
            return Collections.emptyList();
        }

        public Integer getPublisherTristate() {
            return null;
        }
    }

    /**
     * With no site given, the site id is 0.
     */
    public ServiceProcessUser() {
        this(0);
    }

    public ServiceProcessUser(int siteId) {
        m_user = new ServiceProcessIUserImpl(m_systemUser, siteId);
    }

    public ServiceProcessUser(int siteId, String siteLuid, String siteName, String siteUrlNamespace) {
        this(siteId);
        m_siteLuid = siteLuid;
        m_siteName = siteName;
        m_siteUrlNamespace = siteUrlNamespace;
    }

    /**
     * Identity strings on the outer class are empty strings, not null as in the nested system
     * user.
     */
    @Override
    public String getName() {
        return "";
    }

    public String getQualifiedName() {
        return "";
    }

    @Override
    public String getEmail() {
        return "";
    }

    @Override
    public int getUserId() {
        return 0;
    }

    @Override
    public int getSiteId() {
        // Read from the site-level user, which holds the id passed to the constructor.
        return m_user.getSiteId();
    }

    @Override
    public String getSiteName() {
        return m_siteName;
    }

    @Override
    public String getSiteUrlNamespace() {
        return m_siteUrlNamespace;
    }

    @Override
    public String getSiteLuid() {
        return m_siteLuid;
    }

    public String getSessionId() {
        return "";
    }

    public String getSessionToken() {
        return "";
    }

    public ISession getSession() {
        return null;
    }

    @Override
    public IUser getUser() {
        return m_user;
    }

    @Override
    public boolean isGuest() {
        return false;
    }

    public boolean isTrustedSession() {
        return false;
    }

    /**
     * These admin checks return true directly, while isGuest and isTrustedSession return false.
     */
    @Override
    public boolean isSystemAdmin() {
        return true;
    }

    @Override
    public boolean isSiteAdmin() {
        return true;
    }

    @Override
    public boolean isServiceProcessUser() {
        // Delegates to the site-level user, which returns true.
        return m_user.isServiceProcessUser();
    }
}
