/*
 * Declares capability queries about a user: some filter a given set of Cap values or return the
 * denied part of it, some fetch a Cap set, and the rest answer yes or no, with
 * userSiteRoleAllowsCapability taking either an IUser or an IAuthenticatedUser.
 */
package com.elverel.domain.authorization;

import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import java.util.Set;

public interface IUserCapabilityService {

    Set<Cap> filterCapsByUser(IUser user, Set<Cap> inputCaps);

    Set<Cap> fetchCapsForMetricsAndAdminWorkbooks(IUser user);

    Set<Cap> fetchCapsForUserSiteRole(IUser user);

    boolean userSiteRoleAllowsProjectOwnership(IUser user);

    boolean userHasLicensedSiteRole(IUser user);

    boolean userSiteRoleAllowsCapability(IUser user, Cap capability);

    boolean userSiteRoleAllowsCapability(IAuthenticatedUser authUser, Cap capability);

    Set<Cap> getDeniedCapsByUser(IUser user, Set<Cap> capabilities);

    boolean canUserQueryOtherUsers(IUser user);

    boolean userIsExplorerOrAbove(IUser user);
}
