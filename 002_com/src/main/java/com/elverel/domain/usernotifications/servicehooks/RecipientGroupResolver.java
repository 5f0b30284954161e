/*
 * Maps a recipient group to the set of site-user ids that should get a notification on one site.
 * getUserIds picks a path by group. Site admins are looked up directly with a process user scoped
 * to the site. System admins are listed platform-wide and each is matched to a site-user row, and
 * a hidden site user is created for any admin that has none. Both paths collect ids into a set, so
 * a repeated id appears once.
 */
package com.elverel.domain.usernotifications.servicehooks;

import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.ISystemUserService;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserManagementService;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.domain.usernotifications.exceptions.UserNotificationException;
import com.elverel.domain.usernotifications.models.RecipientGroup;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * This file acts as an adapter to retrieve userIds from the respective identity services.
 */
@Component
public final class RecipientGroupResolver implements IRecipientGroupResolver {

    private final IAuthorizationService m_authorizationService;
    private final IUserService m_userService;
    private final ISystemUserService m_systemUserService;
    private final IUserManagementService m_userManagementService;
    private final ISiteService m_siteService;

    @Autowired
    public RecipientGroupResolver(IAuthorizationService authorizationService,
                                  IUserService userService,
                                  ISystemUserService systemUserService,
                                  IUserManagementService userManagementService,
                                  ISiteService siteService) {
        m_authorizationService = authorizationService;
        m_userService = userService;
        m_systemUserService = systemUserService;
        m_userManagementService = userManagementService;
        m_siteService = siteService;
    }

    /**
     * A null group fails in the switch itself with a NullPointerException before any case runs. An
     * enum constant with no case here reaches the default and raises UserNotificationException.
     */
    public Set<Integer> getUserIds(int siteId, RecipientGroup recipientGroup) {
        switch( recipientGroup ) {
            case SYSTEM_ADMINS:
                return getSiteUserIdsForSystemAdmins(siteId);
            case SITE_ADMINS:
                return getSiteUserIdsForSiteAdmins(siteId);
            default:
                throw new UserNotificationException("Unknown user group " + recipientGroup);
        }
    }

    Set<Integer> getSiteUserIdsForSiteAdmins(int siteId) {
        // The process user is obtained for this site, and findAllSiteAdmins is called with that
        // same user and site id. An empty admin list gives an empty set.
        final IAuthenticatedUser processUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        final List<IUser> siteAdmins = m_userService.findAllSiteAdmins(processUser, siteId);

        return siteAdmins.stream()
                .map(ISearchServiceItem::getId)
                .collect(Collectors.toSet());
    }


    /**
     * This method tries to locate a sys admin, which corresponds to the site-user table
     * using their sysAdminId. If this doesn't exist, the sysadmin is not a member of the site
     * and we need to create a hidden site user.
     */
    Set<Integer> getSiteUserIdsForSystemAdmins(int siteId) {

        // Unlike the site-admin path, the process user here is fetched without a site id. This one
        // instance is reused for the admin listing, the site lookup, every site-user lookup and
        // every hidden-user creation.
        final IAuthenticatedUser processUser = m_authorizationService.getAuthenticatedServiceProcessUser();

        final List<ISystemUser> systemAdmins = m_systemUserService.findAllSystemAdmins(processUser);

        // The site is read once, before the stream, because only its URL namespace is needed, and
        // only when a hidden site user has to be created.
        final ISite site = m_siteService.getSite(processUser, siteId);

        final String siteUrlNamespace = site.getUrlNamespace();

        return systemAdmins
                .stream()
                .map(admin -> {
                    // try to grab site user
                    IUser sysAdminUser = CheckedExceptionHandler.wrapUserVisibilityException(() ->
                            m_userService.getSiteUser(processUser, siteId, admin.getSystemUserId())
                    );

                    // A null result from the wrapped lookup means the admin has no site user on
                    // this site. The newly created hidden user takes its place, and that user's id
                    // is what gets collected below.
                    if( sysAdminUser == null ) {
                        sysAdminUser = m_userManagementService.createHiddenSiteUserForSystemAdmin(
                                processUser,
                                siteUrlNamespace,
                                admin.getSystemUserId()
                        );
                    }

                    return sysAdminUser.getId();
                }).collect(Collectors.toSet());
    }
}
