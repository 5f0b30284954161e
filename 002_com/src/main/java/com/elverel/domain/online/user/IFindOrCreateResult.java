package com.elverel.domain.online.user;

/**
 * Represents the result of a user lookup / creation attempt.
 */
public interface IFindOrCreateResult
{
    /**
     * Returns the user that was found or created.
     *
     * @return the user that was found or created.
     */
    IAuthUser getUser();

    /**
     * Represents the status of the lookup / creation attempt.
     */
    enum Status
    {
        /** A new user was successfully created. */
        CREATED(true),

        /** A matching user was successfully located, but not created. */
        FOUND(true),

        /** User principal name is invalid and could not be used for creation. */
        INVALID_USER_NAME(false),

        /** The user looking up / creating the user is not a valid inviter. */
        INVALID_INVITER_NAME(false),

        /** Failure / error not covered by other values. */
        UNKNOWN(false);

        /**
         * Fixed per constant: only CREATED and FOUND succeed, and every failure status, UNKNOWN
         * included, is false.
         */
        private final boolean m_success;

        /**
         * Each constant passes its flag here, so a new status must state whether it counts as
         * success.
         */
        Status(boolean success)
        {
            m_success = success;
        }

        /**
         * Returns <code>true</code> if the lookup / creation attempt succeeded.
         *
         * @return <code>true</code> if the lookup / creation attempt succeeded
         */
        public boolean success()
        {
            // Depends only on the constant, so callers can branch on success without listing each
            // failure status.
            return m_success;
        }
    }

    /**
     * Returns the status of the lookup / creation attempt.
     *
     * @return the status of the lookup / creation attempt
     */
    Status getStatus();

    /**
     * Returns <code>true</code> if the lookup / creation attempt succeeded.
     *
     * @return <code>true</code> if the lookup / creation attempt succeeded.
     */
    boolean isSuccessful();
}
