/*
 * Turns a sorted map from system user id to that id's user records into a list of entries. Each
 * entry holds one SiteRoleViewModel per user record. The list keeps the map's key order, and
 * construction fails if any id maps to no users.
 */
package com.elverel.api.webclient.viewmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.google.common.collect.Lists;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.SystemUserId;

import java.util.List;
import java.util.Map;
import java.util.SortedMap;

public class UserSiteRoleListViewModel
{
    private final List<UserSiteRoleViewModel> m_users;

    public UserSiteRoleListViewModel(SortedMap<SystemUserId, List<IUser>> userMap)
    {
        // Sized from the map up front; iteration follows the SortedMap key order.
        m_users = Lists.newArrayListWithExpectedSize(userMap.keySet().size());
        for (Map.Entry<SystemUserId, List<IUser>> m : userMap.entrySet())
        {
            m_users.add(new UserSiteRoleViewModel(m.getKey(), m.getValue()));
        }
    }

    @JsonInclude(Include.NON_NULL)
    public List<UserSiteRoleViewModel> getUsers()
    {
        return m_users;
    }

    /**
     * One entry per system user id, holding a site role view for each user record found under that
     * id.
     */
    private final class UserSiteRoleViewModel
    {
        private final SystemUserId m_systemUserId;
        private final List<SiteRoleViewModel> m_siteRoleViewModel;

        private UserSiteRoleViewModel(SystemUserId systemUserId, List<IUser> users)
        {
            m_systemUserId = systemUserId;
            // A null or empty list throws InvalidParameterException, which escapes the outer
            // constructor and stops the whole list from being built.
            if (users != null && !users.isEmpty())
            {
                m_siteRoleViewModel = Lists.newArrayListWithExpectedSize(users.size());
                for (IUser user : users)
                {
                    m_siteRoleViewModel.add(new SiteRoleViewModel(user));
                }
            }
            else
            {
                throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_NULL_OR_EMPTY_PARAMETER, "There must be at least one user corresponding to the specified system user id = " + systemUserId);
            }
        }

        public String getId()
        {
            // The id is the SystemUserId in its toString form.
            return m_systemUserId.toString();
        }

        @JsonInclude(Include.NON_NULL)
        public List<SiteRoleViewModel> getSites()
        {
            return m_siteRoleViewModel;
        }
    }
}
