package com.elverel.model.vizql.service.vizsnapshot;

/**
 * Implementations reject a missing session or user by throwing, so a returned cookie has already
 * passed the checks.
 */
public interface IVizSnapshotPermissionsService {
    /**
     * Validate the current wg_session and its user, returning the session cookie
     */
    String validateUserWgSession() throws Exception;
}
