package com.elverel.domain.user.auth;

import com.elverel.auth.Hashes;
import com.elverel.domain.exceptions.ApiTokenAlreadyRevokedException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;

import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.apache.commons.lang.RandomStringUtils;
import org.springframework.stereotype.Service;

/**
 * The API tokens of the users. The repository has no table for them, so they are kept in this process: a token's
 * secret is handed out once, when it is made, and only its unsalted hash is kept (as ApiTokenKeySerializer reads it
 * back from a request). A revoked token stays known as revoked.
 */
@Service
public class ApiTokenService implements IApiTokenService {

    private static final SecureRandom SECURE_RANDOM = new SecureRandom();
    private static final int SECRET_LENGTH = 32;

    private static final class Entry {
        final int m_userId;
        final ApiToken m_token;
        volatile boolean m_revoked;

        Entry(int userId, ApiToken token) {
            m_userId = userId;
            m_token = token;
        }
    }

    private final Map<UUID, Entry> m_tokens = new ConcurrentHashMap<>();

    @Override
    public List<ApiToken> getApiTokensIfNotRevoked(IAuthenticatedUser user) {
        return m_tokens.values().stream()
            .filter(entry -> entry.m_userId == user.getUserId() && !entry.m_revoked)
            .map(entry -> entry.m_token)
            .collect(Collectors.toList());
    }

    @Override
    public ApiToken createApiToken(IAuthenticatedUser user, String clientName, String scope) {
        String secret = RandomStringUtils.random(SECRET_LENGTH, 0, 0, true, true, null, SECURE_RANDOM);
        ApiTokenKey key = new ApiTokenKey(UUID.randomUUID(), Hashes.generateFastSaltedHash(secret, ""), secret);
        m_tokens.put(key.id(), new Entry(user.getUserId(),
            new ApiToken(new ApiTokenKey(key.id(), key.hashedSecret()), clientName, scope)));
        return new ApiToken(key, clientName, scope);
    }

    @Override
    public void revokeApiToken(IAuthenticatedUser user, UUID apiTokenId) {
        Entry entry = m_tokens.get(apiTokenId);
        if (entry == null || entry.m_userId != user.getUserId()) {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE, "No API token " + apiTokenId);
        }
        if (entry.m_revoked) {
            throw new ApiTokenAlreadyRevokedException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,
                "API token " + apiTokenId + " was already revoked");
        }
        entry.m_revoked = true;
    }
}
