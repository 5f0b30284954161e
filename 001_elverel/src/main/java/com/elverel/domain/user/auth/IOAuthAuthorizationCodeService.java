package com.elverel.domain.user.auth;

import java.util.Date;
import java.util.UUID;

/**
 * Keeps the OAuth authorization codes that were handed out, until they expire.
 */
public interface IOAuthAuthorizationCodeService {

    /** Whether a code with this id was handed out and is still stored. */
    boolean exists(UUID authCodeUUID);

    /** Stores a code handed out, with the time it expires. */
    void persist(UUID authCodeUUID, Date expireAt);

    /** Deletes the expired codes; returns how many were deleted. */
    int cleanup();
}
