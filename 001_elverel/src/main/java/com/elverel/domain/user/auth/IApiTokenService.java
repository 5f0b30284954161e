package com.elverel.domain.user.auth;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;
import java.util.UUID;

/**
 * Creates, lists and revokes the API tokens of the calling user.
 */
public interface IApiTokenService {

    /** The caller's tokens that are not revoked. Their keys carry no secret. */
    List<ApiToken> getApiTokensIfNotRevoked(IAuthenticatedUser user);

    /** Creates a token for the caller; the key of the token returned carries its secret. */
    ApiToken createApiToken(IAuthenticatedUser user, String clientName, String scope);

    /**
     * Revokes the caller's token with this id.
     *
     * @throws com.elverel.domain.exceptions.ApiTokenAlreadyRevokedException when it was revoked before
     */
    void revokeApiToken(IAuthenticatedUser user, UUID apiTokenId);
}
