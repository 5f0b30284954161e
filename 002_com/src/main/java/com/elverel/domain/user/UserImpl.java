/*
 * Wraps a site user entity as an IUser. Plain fields are read straight from the entity, and null
 * ids become 0. The site, the group ids and the licensing role come from suppliers that are called
 * again on every get. The admin, publisher, guest and unlicensed checks are all worked out from
 * the entity's site role and its system user's admin flag, so a change to either shows in the next
 * call. getIUser builds a view whose suppliers give null and an empty list, for callers that need
 * only the entity's own fields.
 */
package com.elverel.domain.user;

import com.elverel.domain.site.ISite;
import com.elverel.domain.user.entity.User;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.function.Supplier;

/**
 * The {@link IUser} view of a site user entity. The site, the group ids and the licensing role are
 * looked up only when asked for, through the suppliers the service gives.
 */
public class UserImpl implements IUser {

    /**
     * The wrapped entity. Every read-through getter goes to it, and getStructuralObject hands this
     * same reference out.
     */
    private final User m_user;
    /**
     * Called on each getSite and never cached, so what it returns, and what it costs, is set by
     * whoever built the view.
     */
    private final Supplier<ISite> m_site;
    private final Supplier<Collection<Integer>> m_groupIds;
    private final Supplier<ILicensingRole> m_licensingRole;

    public UserImpl(User user, Supplier<ISite> site, Supplier<Collection<Integer>> groupIds,
            Supplier<ILicensingRole> licensingRole) {
        m_user = user;
        m_site = site;
        m_groupIds = groupIds;
        m_licensingRole = licensingRole;
    }

    /** The view of a user entity without site, group and licensing lookups; null for a null entity. */
    public static IUser getIUser(User user) {
        // A null entity gives null rather than a view whose getters would fail on m_user. The
        // suppliers here give a null site, a null role and an empty group list.
        return user == null ? null : new UserImpl(user, () -> null, Collections::emptyList, () -> null);
    }

    @Override
    public ISystemUser getSystemUser() {
        return m_user.getSystemUser();
    }

    @Override
    public ILicensingRole getLicensingRole() {
        return m_licensingRole.get();
    }

    /** The site admin level that the site role gives. */
    @Override
    public Integer getAdminLevel() {
        com.elverel.domain.user.SiteRole role = getSiteRole();
        // Only the site role counts here: a system administrator without a site admin role gets
        // DB_ADMIN_NOT. getCombinedAdminLevel is where the system level is folded in.
        return role != null && role.isSiteAdmin() ? DB_ADMIN_CONTENT : DB_ADMIN_NOT;
    }

    @Override
    public int getSiteId() {
        return m_user.getSiteId() == null ? 0 : m_user.getSiteId();
    }

    @Override
    public ISite getSite() {
        return m_site.get();
    }

    @Override
    public boolean isExplicitPublisher() {
        // Checks for a null tristate before comparing it with the Explicit value.
        return m_user.getPublisherTristate() != null
                && m_user.getPublisherTristate() == PublisherState.Explicit.getValue();
    }

    @Override
    public boolean isPublisher() {
        com.elverel.domain.user.SiteRole role = getSiteRole();
        // Any one of three is enough: system admin, an explicit publisher tristate, or a site role
        // that allows project ownership. A null role fails only the last test.
        return isSystemAdmin() || isExplicitPublisher() || (role != null && role.allowsProjectOwnership());
    }

    @Override
    public boolean isAdmin() {
        return isAdmin(false);
    }

    /** Strict asks for server admin rights; otherwise site admin rights suffice. */
    @Override
    public boolean isAdmin(boolean strict) {
        // When not strict, a site admin or a system admin passes (isContentAdmin); when strict,
        // only a system admin passes.
        return strict ? isSystemAdmin() : isContentAdmin();
    }

    @Override
    public boolean isSystemAdmin() {
        return m_user.getSystemUser() != null && m_user.getSystemUser().isSystemAdmin();
    }

    @Override
    public boolean isSiteAdmin() {
        com.elverel.domain.user.SiteRole role = getSiteRole();
        return role != null && role.isSiteAdmin();
    }

    @Override
    public boolean isContentAdmin() {
        return isSystemAdmin() || isSiteAdmin();
    }

    @Override
    public Integer getCombinedAdminLevel() {
        Integer systemLevel = m_user.getSystemUser() == null ? null : m_user.getSystemUser().getAdminLevel();
        // A missing system user, or a null level on it, counts as DB_ADMIN_NOT, and the larger of
        // that number and the site-derived level is returned.
        return Math.max(systemLevel == null ? DB_ADMIN_NOT : systemLevel, getAdminLevel());
    }

    @Override
    public boolean isGuest() {
        // Compares the enum by identity, so a null site role is neither guest nor unlicensed.
        return getSiteRole() == com.elverel.domain.user.SiteRole.GUEST;
    }

    @Override
    public boolean isUnlicensed() {
        return getSiteRole() == com.elverel.domain.user.SiteRole.UNLICENSED;
    }

    @Override
    public Long getQueryLimit() {
        return m_user.getQueryLimit();
    }

    @Override
    public int getId() {
        // A null entity id is reported as 0, the same as for getSiteId.
        return m_user.getId() == null ? 0 : m_user.getId();
    }

    @Override
    public Collection<Integer> getGroupIds() {
        return m_groupIds.get();
    }

    @Override
    public Integer getPublisherTristate() {
        return m_user.getPublisherTristate();
    }

    @Override
    public Boolean getSystemAdminAuto() {
        return m_user.getSystemAdminAuto();
    }

    @Override
    public String getEmail() {
        return m_user.getSystemUser() == null ? null : m_user.getSystemUser().getEmail();
    }

    @Override
    public Integer getStorageLimit() {
        return m_user.getStorageLimit();
    }

    @Override
    public Boolean getExtractsRequired() {
        return m_user.getExtractsRequired();
    }

    @Override
    public Integer getRowLimit() {
        return m_user.getRowLimit();
    }

    @Override
    public Date getLoginAt() {
        return m_user.getLoginAt();
    }

    @Override
    public String getLuid() {
        return m_user.getLuid();
    }

    @Override
    public com.elverel.domain.user.SiteRole getSiteRole() {
        return m_user.getSiteRole();
    }

    @Override
    public boolean isServiceProcessUser() {
        return false;
    }

    @Override
    public Object getStructuralObject() {
        return m_user;
    }

    @Override
    public boolean isHidden() {
        // A null hidden flag counts as not hidden.
        return Boolean.TRUE.equals(m_user.getHidden());
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

    @Override
    public String getQualifiedName() {
        return m_user.getSystemUser() == null ? null : m_user.getSystemUser().getQualifiedName();
    }
}
