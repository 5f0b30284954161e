package com.elverel.tabadmin.webapp.asyncjobs;

import com.elverel.service.repository.user.IRepositoryUser;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters of a repository users update: the users whose passwords change, with their new
 * passwords.
 */
public class UpdateRepositoryUsersJobParam {
    private Map<IRepositoryUser, String> m_usersAndPasswordsToUpdate = Collections.emptyMap();

    public Map<IRepositoryUser, String> getUsersAndPasswordsToUpdate() {
        return Collections.unmodifiableMap(m_usersAndPasswordsToUpdate);
    }

    public void setUsersAndPasswordsToUpdate(Map<IRepositoryUser, String> usersAndPasswordsToUpdate) {
        m_usersAndPasswordsToUpdate = new LinkedHashMap<>(usersAndPasswordsToUpdate);
    }
}
