package com.elverel.service.repository.user;

/**
 * A repository user's roles: the login in use (primary), the one of the last password rotation
 * (secondary, null without rotation) and the base role both are members of (the primary itself
 * without rotation). Its credentials are the primary's.
 */
public interface IRepositoryUserInfo extends IBasicRepositoryUserInfo {

    IRole getPrimaryUser();

    IRole getSecondaryUser();

    IRole getBaseRole();
}
