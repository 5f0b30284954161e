/*
 * A RepositoryUserSourceException that also records which repository user lacked configured
 * credentials.
 */
package com.elverel.service.repository.user.source;

import com.elverel.service.repository.user.IRepositoryUser;

/**
 * The configuration lacks credentials of a repository user.
 */
public class RepositoryUserNotConfiguredException extends RepositoryUserSourceException {
    private static final long serialVersionUID = 1L;

    /**
     * Transient, so it is not serialized and reads back as null after deserialization.
     */
    private final transient IRepositoryUser m_user;

    public RepositoryUserNotConfiguredException(IRepositoryUser user, String message) {
        super(message);
        m_user = user;
    }

    public IRepositoryUser getUser() {
        return m_user;
    }
}
