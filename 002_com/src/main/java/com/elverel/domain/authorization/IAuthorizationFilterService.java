package com.elverel.domain.authorization;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

/**
 * One filter covers a single user and a single authorizable type; other types need their own call.
 */
public interface IAuthorizationFilterService
{

    /**
     * Gets an IAuthorizationFilter which can then be used in the DAO to
     * fetch the subset of workbooks, data sources, etc. that the user can see.
     */
    IAuthorizationFilter getPermissibleResourcesFilter(IAuthenticatedUser user,
                                                       AuthorizableType authorizableType,
                                                       List<Cap> capabilityImpliedByQueries);
}
