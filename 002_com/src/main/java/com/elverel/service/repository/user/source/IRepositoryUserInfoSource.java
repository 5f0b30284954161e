package com.elverel.service.repository.user.source;

import com.vallalor.core.config.IAppConfig;
import com.elverel.service.repository.RepositoryFlavor;
import com.elverel.service.repository.user.IBasicRepositoryUserInfo;
import com.elverel.service.repository.user.IRepositoryUser;
import com.elverel.service.repository.user.IRepositoryUserInfo;
import com.elverel.service.repository.user.RepositoryUserInfo;

import java.util.List;

/**
 * Where the credentials of the repository's users come from, for one repository flavor. Credentials
 * convert between flavors through their normalized form, in which the login name is the role name.
 */
public interface IRepositoryUserInfoSource {

    RepositoryFlavor getRepositoryFlavor();

    IRepositoryUserInfo getUserInfo(IRepositoryUser user);

    IBasicRepositoryUserInfo getBasicUserInfo(IRepositoryUser user);

    List<IRepositoryUser> getRoleMemberships(IRepositoryUser user);

    void updateConfig(IAppConfig config);

    /** The user's credentials in the normalized form. */
    default IBasicRepositoryUserInfo getNormalizedUserInfo(IRepositoryUser user) {
        IBasicRepositoryUserInfo info = getBasicUserInfo(user);
        return new RepositoryUserInfo(info.getUsername(), info.getUsername(), info.getSecret(), info.isEnabled());
    }

    /** Credentials in the normalized form as this flavor has them. */
    default IBasicRepositoryUserInfo fromNormalizedUserInfo(IBasicRepositoryUserInfo normalized) {
        return new RepositoryUserInfo(normalized.getUsername(), normalized.getUsername(), normalized.getSecret(),
            normalized.isEnabled());
    }
}
