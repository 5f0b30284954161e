/*
 * Turns domain users into user view models. The collection method looks up each user's image id by
 * system user id and turns a found id into an image URL. It then hands each user to the
 * single-user method. That method copies identity, display, domain and permission details into a
 * builder that the view model constructor reads through its getters.
 */
package com.elverel.api.webclient.viewmodels.commenting;

import com.elverel.api.webclient.viewmodels.UserViewModel;
import com.elverel.core.controller.UserImageUrlHelper;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.SystemUserId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * View model builder for users.
 */
public final class UserViewModelBuilder
{
    private final String m_id;
    private final String m_displayName;
    private final String m_userName;
    private final String m_domainName;
    /**
     * Set from the user's system-admin flag.
     */
    private final boolean m_hasServerDisplay;
    private final boolean m_isReadOnly;
    private final String m_userImageUrl;

    private UserViewModelBuilder (final String id, final String displayName, final String userName, final String domainName, final boolean hasServerDisplay, final boolean isReadOnly,
           final String userImageUrl)
    {
            m_id = id;
            m_displayName = displayName;
            m_userName = userName;
            m_domainName = domainName;
            m_hasServerDisplay = hasServerDisplay;
            m_isReadOnly = isReadOnly;
            m_userImageUrl = userImageUrl;
    }

    public static List<UserViewModel> build (final Collection<IUser> users,
                                             final Map<SystemUserId, Integer> systemUserIdsToUserImageIds)
    {
        // A null user collection gives null; an empty one gives an empty list.
        if (users == null) {
            return null;
        }
        final List<UserViewModel> userViewModels = new ArrayList<UserViewModel>(users.size());

        for (final IUser user : users) {
            // The image id map must not be null; a user with no entry gets a null image URL rather
            // than an error.
            final Integer userImageId = systemUserIdsToUserImageIds.get(user.getSystemUser().getSystemUserId());
            final String userImageUrl = userImageId == null ? null :
                    UserImageUrlHelper.getUserImageUrl(userImageId);
            userViewModels.add(build(user, userImageUrl));
        }
        return userViewModels;
    }

    /**
     * Can be called directly when the image URL is already known or is null.
     */
    public static UserViewModel build (final IUser user, final String userImageUrl)
    {
        // The numeric user id is turned into a string. The friendly name becomes the display name,
        // and the system user name becomes the user name.
        final UserViewModelBuilder builder = new UserViewModelBuilder(String.valueOf(user.getId()), user.getSystemUser().getFriendlyName(),
                user.getSystemUser().getName(), user.getSystemUser().getDomain().getName(), user.isSystemAdmin(), user.isReadOnly(),
                userImageUrl);
        return new UserViewModel(builder);
    }

    public String getId()
    {
        return m_id;
    }

    public String getDisplayName()
    {
        return m_displayName;
    }

    public String getUserName()
    {
        return m_userName;
    }

    public String getDomainName()
    {
        return m_domainName;
    }

    public boolean hasServerDisplay()
    {
        return m_hasServerDisplay;
    }

    public boolean isReadOnly()
    {
        return m_isReadOnly;
    }

    public String getUserImageUrl()
    {
        return m_userImageUrl;
    }
}
