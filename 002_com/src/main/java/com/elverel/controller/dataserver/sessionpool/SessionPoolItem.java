package com.elverel.controller.dataserver.sessionpool;

import com.elverel.controller.dataserver.SessionInfo;

import java.util.Optional;

/**
 * Result from executing a borrow session against the {@link ISessionPool} interface.
 * This result represents the fact that when getting an item from the session pool,
 * the outcome required to be represented when an error occurred during the borrowing
 * of session info from the pool. This result encapsulates either the borrowed session
 * info object or the error if something unexpected happened, such that the caller
 * can inspect further into the error.
 */
public class SessionPoolItem {

    /**
     * Exactly one of these two is present. The constructors enforce this, so isError alone tells
     * which one it is.
     */
    private final Optional<SessionInfo> m_sessionInfo;
    private final Optional<Throwable> m_error;

    /**
     * Constructor that takes a non null sessionInfo param and saves it as the item's session info
     * @param sessionInfo the session info object
     * @see #getSessionInfo()
     * @see #isError()
     */
    public SessionPoolItem(SessionInfo sessionInfo) {
        if (sessionInfo == null) {
            // Rejecting null keeps an item from holding neither a session nor an error.
            throw new IllegalArgumentException("sessionInfo can not be null");
        }

        m_sessionInfo = Optional.of(sessionInfo);
        m_error = Optional.empty();
    }

    /**
     * Constructor that takes a non null error param and saves it as the item's error
     * @param error the error that occurred trying to get a session info object from the session pool
     * @see #getError()
     * @see #isError()
     */
    public SessionPoolItem(Throwable error) {
        if (error == null) {
            // The same rule applies here, so an error item always carries a cause for the caller
            // to inspect.
            throw new IllegalArgumentException("error can not be null");
        }

        m_sessionInfo = Optional.empty();
        m_error = Optional.of(error);
    }

    /**
     * @return an Optional object containing a SessionInfo object if the borrowing operation from
     * the session pool was successful
     */
    public Optional<SessionInfo> getSessionInfo() {
        return m_sessionInfo;
    }

    /**
     * @return an Optional object containing a Throwable object if the borrowing operation from
     * the session pool had problems
     */
    public Optional<Throwable> getError() {
        return m_error;
    }

    /**
     * @return boolean stating if an error occurred while borrowing a session info item from the pool
     */
    public boolean isError() {
        // When this returns false, getSessionInfo is always present, and when it returns true,
        // getSessionInfo is always empty.
        return m_error.isPresent();
    }

}
