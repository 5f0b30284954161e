package com.elverel.service.repository.user;

/**
 * The credentials of a repository user: its role name, the name it logs in with (which some
 * flavors decorate), its password and whether it may log in.
 */
public interface IBasicRepositoryUserInfo {

    String getUsername();

    String getLogin();

    String getSecret();

    boolean isEnabled();
}
