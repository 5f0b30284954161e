/*
 * Issues, rotates, verifies and revokes refresh tokens, and ties each token to a device and to at
 * most one login session. A token string carries a GUID and a random secret. Only a salted hash of
 * the secret is stored, along with an optional "next" hash that rotation fills in. Issuing creates
 * or reuses a device record, replaces any token the user already holds for the same client,
 * enforces the per-user and per-device caps, and audits the result. Redemption goes through
 * getAndVerifyRefreshToken, which checks the secret against either stored hash, then the absolute
 * expiry, then idle time; the bulk deletes end each token's session before removing its rows.
 */
package com.elverel.domain.user.service;

import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.exceptions.InvalidRefreshTokenException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.RefreshTokenCountExceededException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.refreshtoken.dao.IRefreshTokenDao;
import com.elverel.domain.refreshtoken.dao.IRefreshTokenDeviceDao;
import com.elverel.domain.refreshtoken.entity.RefreshToken;
import com.elverel.domain.refreshtoken.entity.RefreshTokenDevice;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.ISystemUserService;
import com.elverel.domain.user.RefreshTokenDeviceImpl;
import com.elverel.domain.user.RefreshTokenImpl;
import com.elverel.domain.user.RefreshTokenSerializer;
import com.elverel.domain.user.SystemUserId;
import com.elverel.domain.user.audit.IUserAuditingService;
import com.elverel.domain.user.auth.IEncryptionService;
import com.elverel.domain.user.auth.IRefreshToken;
import com.elverel.domain.user.auth.IRefreshTokenDevice;
import com.elverel.domain.user.auth.IRefreshTokenService;
import com.elverel.domain.user.auth.ISessionService;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang.RandomStringUtils;
import org.apache.commons.lang.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Every collaborator is supplied through the constructor and never reassigned. The logger is per
 * instance, but all other state lives in the DAOs and config, so calls share nothing in memory
 * apart from the static random source.
 */
@Service
public class RefreshTokenService implements IRefreshTokenService {

    private IRefreshTokenDao m_refreshTokenDao;
    private IRefreshTokenDeviceDao m_refreshTokenDeviceDao;
    private IEncryptionService m_encryptionService;
    private IAppConfig m_app;
    private ISessionService m_sessionService;
    private UserActionPermissionHelper m_userActionPermissionHelper;
    private IUserAuditingService m_userAuditingService;
    private ISystemUserService m_systemUserService;
    private final Logger m_logger = LoggerFactory.getLogger(RefreshTokenService.class);
    
    /**
     * A single static SecureRandom is shared by issuing and rotation, so every token secret in the
     * process comes from it.
     */
    private static final SecureRandom SECURE_RANDOM = new SecureRandom();
    /**
     * Page size for the bulk deletes, and also their stop condition: a loop keeps going only while
     * a page comes back exactly this full.
     */
    private static final int MAX_FETCH_COUNT = 1000;
    
    /**
     * A negative idle expiry turns off the idle check in getAndVerifyRefreshToken. The value is
     * also handed to the DAO count and expiry queries.
     */
    private static final String IDLE_EXPIRY_IN_SECS_CONFIG = "refresh_token.idle_expiry_in_seconds";
    /**
     * Only exactly -1 turns the per-user cap off. Any other value is compared directly against the
     * count of valid tokens.
     */
    private static final String MAX_ISSUED_PER_USER_CONFIG = "refresh_token.max_count_per_user";
    /**
     * Length in characters of the alphanumeric secret placed in each token string.
     */
    private static final String TOKEN_SECRET_LENGTH_CONFIG = "refresh_token.secret_num_characters";
    /**
     * Seconds from issue to hard expiry; the value is read once, when the token is created.
     */
    private static final String ABSOLUTE_EXPIRY_IN_SECS_CONFIG = "refresh_token.absolute_expiry_in_seconds";
    private static final String USER_TOKEN_COUNT_LOGGING = "refresh_token.user_token_count_logging";
    /**
     * Most tokens one user may keep on one device; the least recently used ones beyond this are
     * revoked after each issue.
     */
    private static final String DEVICE_TOKEN_LIMIT = "refresh_token.max_count_per_device";

    @Autowired
    public RefreshTokenService(IRefreshTokenDao refreshTokenDao, IRefreshTokenDeviceDao refreshTokenDeviceDao, IEncryptionService encryptionService, ISessionService sessionService,
            IAppConfig app, UserActionPermissionHelper userActionPermissionHelper, IUserAuditingService userAuditingService, ISystemUserService systemUserService) {
        m_refreshTokenDao = refreshTokenDao;
        m_refreshTokenDeviceDao = refreshTokenDeviceDao;
        m_encryptionService = encryptionService;
        m_sessionService = sessionService;
        m_app = app;
        m_userActionPermissionHelper = userActionPermissionHelper;
        m_userAuditingService = userAuditingService;
        m_systemUserService = systemUserService;
    }

    /**
     * Returns the plain token string, which is the only place the unhashed secret ever exists. The
     * stored entity keeps just its hash and salt.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public String issueRefreshToken(IAuthenticatedUser user, String clientId, String deviceName, String deviceId) {
        m_logger.debug(String.format("issueRefreshToken with deviceId: %s", deviceId));
        // It is not possible to issue a refresh token during a session that was redeemed from a refresh token.
        RefreshToken existingToken = m_refreshTokenDao.findBySessionId(user.getSessionId());
        if (existingToken != null) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_OAUTH_SESSION_INSUFFICIENT_PERMISSIONS,
                    "Sessions redeemed from refresh tokens may not be used to issue refresh tokens");
        }

        // The site-restriction and count checks both run before any device or token row is
        // written, so a refused request changes nothing.
        SystemUserId systemUserId = user.getUser().getSystemUser().getSystemUserId();
        m_userActionPermissionHelper.verifySessionIsNotSiteRestricted(user, "issue refresh tokens");
        // With a cap of 5 and 5 valid tokens, this check passes because 5 > 5 is false. The second
        // check inside createOrReplaceRefreshToken then decides, based on whether this client's
        // old token was replaced.
        checkRefreshTokenCount(systemUserId);

        RefreshTokenDevice device;
        try {
            device = findOrCreateRefreshTokenDevice(systemUserId, deviceId, deviceName);
        }catch(DataIntegrityViolationException ex) {
            // The device may have been created concurrently; look it up again
            device = findOrCreateRefreshTokenDevice(systemUserId, deviceId, deviceName);
        }
        // If this user and client already had a token, it is removed here together with its
        // session, so the user keeps one token per client.
        String refreshToken = createOrReplaceRefreshToken(user, systemUserId, clientId, device);

        // Re-reads the freshly issued string through the normal verify path to get the entity's
        // GUID for audit and logging. As a side effect, this stamps lastUsedAt on the token and on
        // the device.
        IRefreshToken refreshTokenEntity = getRefreshToken(refreshToken);
        m_userAuditingService.auditIssueRefreshToken(user.getUserId(), refreshTokenEntity.getGuid());
        m_logger.info(createMessageWithTokenDetails(String.format("Issued refresh token to the following user: %s.", systemUserId), UUID.fromString(refreshTokenEntity.getGuid()), clientId));

        // Runs after the new token exists and has just been marked used, so it sorts among the
        // most recent and the eviction falls on older tokens.
        keepDeviceUnderLimit(device, user);
        return refreshToken;
    }

    /**
     * Revokes this user's least recently used tokens on the device until at most the configured
     * limit remain. Each revocation also ends that token's session and audits it.
     */
    private void keepDeviceUnderLimit(RefreshTokenDevice device, IAuthenticatedUser user) {
        int deviceLimit = m_app.getInt(DEVICE_TOKEN_LIMIT);
        SystemUserId id = user.getUser().getSystemUser().getSystemUserId();
        List<RefreshToken> refreshTokenList = m_refreshTokenDao.findAllByDeviceAndUser(device.getId(), id);
        // The common case: at or under the limit, nothing is deleted.
        if(refreshTokenList.size() <= deviceLimit) {
            m_logger.debug(String.format("User is within token limit for device: %s. User: %s. Number of tokens: %d", device.getDeviceName(), id, refreshTokenList.size()));
            return;
        }

        m_logger.info(String.format("User has hit the token limit for device: %s. User: %s. Number of tokens: %d", device.getDeviceName(), id, refreshTokenList.size()));

        // Sorted newest first, so the tail of the list holds the least recently used tokens.
        refreshTokenList.sort(Comparator.comparing(RefreshToken::getLastUsedAt).reversed());
        // Walks from the last index down to the limit. With a limit of 3 and 5 tokens, i=5 deletes
        // index 4 and i=4 deletes index 3, leaving the three most recent. Deletion does not shrink
        // the in-memory list, which is why indexes stay stable.
        for (int i = refreshTokenList.size(); i > deviceLimit; i--) {
            RefreshToken tokenEntity = refreshTokenList.get(i-1);
            deleteRefreshToken(tokenEntity, "exceeded device limit");
        }
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    private String createOrReplaceRefreshToken(IAuthenticatedUser user, SystemUserId systemUserId, String clientId, RefreshTokenDevice device) {
        m_logger.debug(String.format("createOrReplaceRefreshToken with deviceId: %s", device.getDeviceId()));
        // Lookup is by user plus client, the same key that deleteBySystemUserIdAndClientId removes
        // by, so at most one row matches.
        RefreshToken existingEntity = m_refreshTokenDao.findBySystemUserIdAndClientId(systemUserId, clientId);
        if (existingEntity != null) {
            UUID existingGuid = existingEntity.getGuid();
            deleteCurrentSession(existingEntity);
            // The old session is ended before the row is deleted, because the session id is only
            // reachable through the entity.
            m_refreshTokenDao.deleteBySystemUserIdAndClientId(systemUserId, clientId);
            m_logger.info(createMessageWithTokenDetails(String.format("Removing refresh token to issue new one for same client. User: %s.", systemUserId), existingEntity));
        }

        int secretLength = m_app.getInt(TOKEN_SECRET_LENGTH_CONFIG);
        // With start and end both 0, the characters are drawn from the printable range, filtered
        // to letters and digits, using the shared SecureRandom.
        String secretString = RandomStringUtils.random(secretLength, 0, 0, true, true, null, SECURE_RANDOM);
        String secretSalt = m_encryptionService.generateSalt();
        UUID refreshTokenGuid = UUID.randomUUID();

        String refreshTokenString = new RefreshTokenSerializer(refreshTokenGuid, secretString).getTokenString();
        // Only the salted hash is stored; getAndVerifyRefreshToken later recomputes it from the
        // secret carried in the presented string.
        String hashedSecret = m_encryptionService.calculateTableauSHA1PasswordHash(secretString, secretSalt);

        Date now = new Date();

        RefreshToken entity = new RefreshToken();
        entity.setSystemUserId(systemUserId);
        entity.setClientId(clientId);
        entity.setIssuedAt(now);
        // lastUsedAt starts at the issue time, so the idle clock runs from creation even if the
        // token is never redeemed.
        entity.setLastUsedAt(now);
        entity.setRefreshTokenDevice(device);

        // A negative value means the token has no absolute expiry
        int absoluteExpirySeconds = m_app.getInt(ABSOLUTE_EXPIRY_IN_SECS_CONFIG);
        if (absoluteExpirySeconds >= 0) {
            entity.setExpiresAt(DateUtils.addSeconds(now, absoluteExpirySeconds));
        }

        entity.setHashedSecret(hashedSecret);
        entity.setSalt(secretSalt);
        entity.setGuid(refreshTokenGuid);

        // The count is checked again after the save so the new token is included. With a cap of 5
        // and 5 tokens for other clients, the count becomes 6 and
        // RefreshTokenCountExceededException propagates out of issueRefreshToken, whose
        // transaction rolls back on any exception.
        m_refreshTokenDao.persist(entity);
        checkRefreshTokenCount(systemUserId);
        return refreshTokenString;
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    private RefreshTokenDevice findOrCreateRefreshTokenDevice(SystemUserId systemUserId, String deviceId, String deviceName) {
        m_logger.debug(String.format("findOrCreateRefreshTokenDevice with deviceId: %s", deviceId));
        RefreshTokenDevice device = m_refreshTokenDeviceDao.findBySystemUserIdAndDeviceId(systemUserId, deviceId);
        if(device == null) {
            device = new RefreshTokenDevice();
            device.setDeviceId(deviceId);
            device.setDeviceName(deviceName);
            device.setSystemUserId(systemUserId);
            m_logger.debug(String.format("created device with deviceId: %s", deviceId));
        }
        
        // Both new and existing devices are saved, so every issue stamps the device as used.
        device.setLastUsedAt(new Date());
        m_refreshTokenDeviceDao.persist(device);

        
        return device;
    }
    
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public String rotateRefreshToken(IAuthenticatedUser user, String refreshTokenString) {
        // Verification runs outside the try, so a token that is missing, expired or carries a
        // wrong secret fails here without the failure audit below.
        RefreshToken entity = getAndVerifyRefreshToken(refreshTokenString);
        try {
            // Returns false when the presented secret matches the current hash and true when it
            // matches the next one. It throws when neither matches.
            boolean needsRotation = isNextRefreshTokenString(refreshTokenString, entity);
            
            int secretLength = m_app.getInt(TOKEN_SECRET_LENGTH_CONFIG);
            String secretString = RandomStringUtils.random(secretLength, 0, 0, true, true, null, SECURE_RANDOM);
            String secretSalt = m_encryptionService.generateSalt();
            // The GUID is unchanged, so the rotated string still finds the same entity through
            // findByGuid.
            String nextRefreshTokenString = new RefreshTokenSerializer(entity.getGuid(), secretString).getTokenString();
    
            String hashedSecret = m_encryptionService.calculateTableauSHA1PasswordHash(secretString, secretSalt);

            // Presenting the next secret promotes it to current, which retires the previous
            // current secret.
            if (needsRotation) {
                entity.setHashedSecret(entity.getNextHashedSecret());
                entity.setSalt(entity.getNextSalt());
            }
            
            // Overwrites any earlier pending next secret, so only the most recently returned
            // string is accepted as "next".
            entity.setNextHashedSecret(hashedSecret);
            entity.setNextSalt(secretSalt);
            
            m_refreshTokenDao.persist(entity);
            
            m_userAuditingService.auditRedeemRefreshToken(user.getUserId(), entity.getGuid().toString(), false);
    
            m_logger.info(createMessageWithTokenDetails("Redeemed refresh token.", entity));
            return nextRefreshTokenString;
        }
        catch (InvalidRefreshTokenException ex) {
            // we use this exception to fail during refresh token rotation, so audit here
            // Note that we log audit then re-throw, so that we may rollback
            m_logger.info("Unable to redeem refresh token", ex);
            // No user id is recorded for a failed redemption; the failure flag is true.
            m_userAuditingService.auditRedeemRefreshToken(null, entity.getGuid().toString(), true);
            throw ex;
        }
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void revokeRefreshToken(IAuthenticatedUser user, SystemUserId systemUserId, String clientId) {
        m_logger.info("Revoking refresh token for user " + systemUserId + " on client " + clientId);
        m_userActionPermissionHelper.verifyCanChangeUserSettings(user, systemUserId, "Delete refresh tokens by user and client");

        RefreshToken entity = m_refreshTokenDao.findBySystemUserIdAndClientId(systemUserId, clientId);
        deleteRefreshToken(entity, "client name revoke");
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void revokeRefreshToken(String refreshTokenString) {
        try {
            RefreshToken entity = getAndVerifyRefreshToken(refreshTokenString);
            deleteRefreshToken(entity, "explicit revoke");
        }
        catch (InvalidRefreshTokenException ex) {
            m_logger.debug("Unable to delete refresh token because it is expired or doesn't exist", ex);
        }
    }

    /**
     * Shared removal path for single revocations and device-limit eviction. Rows are deleted by
     * user plus client rather than by id, and a null entity is only logged.
     */
    private void deleteRefreshToken(RefreshToken entity, String message) {
        if (entity == null) {
            m_logger.debug("Unable to delete refresh token because it is expired or doesn't exist");
            return;
        }

        // The GUID string is captured before the delete so the audit entry still has it
        // afterwards.
        String guid = entity.getGuid().toString();

        deleteCurrentSession(entity);
        m_refreshTokenDao.deleteBySystemUserIdAndClientId(entity.getSystemUserId(), entity.getClientId());
        m_userAuditingService.auditRevokeRefreshToken(guid);
        m_logger.info(createMessageWithTokenDetails(String.format("Revoked refresh token. Reason: %s.", message), entity));

    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public IRefreshToken getRefreshToken(String refreshTokenString) {
        try {
            RefreshToken entity = getAndVerifyRefreshToken(refreshTokenString);
            // Mark refresh token as used
            entity.setLastUsedAt(new Date());
            m_refreshTokenDao.persist(entity);
            
            // Mark the refresh token device as used
            RefreshTokenDevice device = entity.getRefreshTokenDevice();
            device.setLastUsedAt(new Date());
            m_refreshTokenDeviceDao.persist(device);

            // Callers receive the interface view built by RefreshTokenImpl rather than the
            // persisted entity.
            return RefreshTokenImpl.getIRefreshToken(entity);
        }
        catch (Exception ex) {
            // Log then re-throw, so that we may rollback
            m_logger.info("Unable to redeem refresh token", ex);
            throw ex;
        }
    }

    /**
     * Goes through getRefreshToken, so a valid token is marked used before the client match is
     * checked. An unknown or expired token fails with InvalidRefreshTokenException before the
     * comparison.
     */
    public void validateTokenForClient(String refreshTokenString, String clientId) {
        IRefreshToken token = this.getRefreshToken(refreshTokenString);
        String clientIdOfToken = token.getClientId();
        // The comparison is exact and case-sensitive. Calling equals on the token's client id
        // means a null stored client id would fail with an exception rather than a mismatch.
        if (!clientIdOfToken.equals(clientId)) {
            throw new InvalidRefreshTokenException("client id of refresh token doesn't match");
        }
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteRefreshTokensBySystemUser(IAuthenticatedUser user, SystemUserId systemUserId) {
        m_logger.info("Revoking all access tokens for system user " + systemUserId);
        m_userActionPermissionHelper.verifyCanChangeUserSettings(user, systemUserId, "Delete refresh tokens by user");

        List<RefreshToken> entities = m_refreshTokenDao.findBySystemUserId(systemUserId);
        for (RefreshToken entity : entities) {
            // deleteCurrentSession clears the session id, so capture it first for auditing
            String sessionId = entity.getSessionId();
            deleteCurrentSession(entity);
            m_refreshTokenDao.deleteBySystemUserIdAndClientId(systemUserId, entity.getClientId());
            m_userAuditingService.auditDeleteAccessToken(sessionId);
        }
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void setSessionId(SystemUserId systemUserId, String clientId, String sessionId) {
        RefreshToken entity = m_refreshTokenDao.findBySystemUserIdAndClientId(systemUserId, clientId);
        if (entity == null) {
            throw new InvalidRefreshTokenException("no existing refresh token for systemUserId and clientId");
        }

        // This is logged only; the replacement of the old session happens unconditionally just
        // below.
        if (entity.getSessionId() != null) {
            m_logger.info(createMessageWithTokenDetails("The refresh token has an active session. We will proceed to delete it before generating a new one.", entity));
        }

        // Ending the previous session first keeps each token attached to at most one live session.
        deleteCurrentSession(entity);

        entity.setSessionId(sessionId);
        m_logger.info(this.createMessageWithTokenDetails(String.format("New session with id: %s was generated from refresh token.", sessionId), entity));
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void detachAndDeleteSession(String sessionToken) {
        String sessionId = m_sessionService.getSessionId(sessionToken);

        RefreshToken entity = m_refreshTokenDao.findBySessionId(sessionId);
        if (entity != null) {
            deleteCurrentSession(entity);
            m_userAuditingService.auditDeleteAccessToken(sessionId);
        }
        else {
            m_logger.info("Unable to delete session because it is not tied to a refresh token");
        }
    }

    /**
     * True when some refresh token records this session id. issueRefreshToken makes the same
     * lookup to refuse such sessions.
     */
    public boolean fromRefreshToken(String sessionId) {
        RefreshToken entity = m_refreshTokenDao.findBySessionId(sessionId);
        return (entity != null);
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteAllTokens(IAuthenticatedUser requestingUser) {
        m_userActionPermissionHelper.verifyActorIsSystemAdmin(requestingUser, "Delete all refresh tokens on server");

        List<RefreshToken> entities;
        int totalDeletedTokens = 0;
        List<Integer> idsToDelete = new ArrayList<>();

        do {
            // Always fetches from offset 0, since each pass deletes what it read and the next page
            // then starts at the front.
            entities = m_refreshTokenDao.findAll(0, MAX_FETCH_COUNT);
            for (RefreshToken refreshToken : entities) {
                deleteCurrentSession(refreshToken);
                idsToDelete.add(refreshToken.getId());
                m_logger.info(this.createMessageWithTokenDetails("Refresh token getting deleted as part of deleting all tokens. For system user:" + refreshToken.getSystemUserId() + ".", refreshToken));
            }
            totalDeletedTokens += m_refreshTokenDao.deleteAllByIds(idsToDelete);
        } while (entities.size() == MAX_FETCH_COUNT);

        m_logger.info("Deleted a total of " + totalDeletedTokens + " refresh token(s)");
    }

    @Override
    public int deleteExpiredTokens() {
        int totalDeletedTokenCount = 0;
        int deletedTokenCountInCurrentBatch = 0;

        do {
            deletedTokenCountInCurrentBatch = deleteExpiredTokensInBatch();
            totalDeletedTokenCount += deletedTokenCountInCurrentBatch;
        } while(deletedTokenCountInCurrentBatch == MAX_FETCH_COUNT);

        m_logger.info("Deleted a total of " + totalDeletedTokenCount + " expired refresh token(s)");

        return totalDeletedTokenCount;
    }

    @SuppressWarnings("unused")
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    private int deleteExpiredTokensInBatch() {
        int idleExpirySeconds = m_app.getInt(IDLE_EXPIRY_IN_SECS_CONFIG);
        List<Integer> idsToDelete = new ArrayList<>();
        // Expiry selection is left to the DAO, given the current time and the idle limit; the
        // first page is always taken, as in deleteAllTokens.
        List<RefreshToken> entities = m_refreshTokenDao.findAllExpired(new Date(), idleExpirySeconds, 0, MAX_FETCH_COUNT);
        for (RefreshToken entity : entities) {
            deleteCurrentSession(entity);
            idsToDelete.add(entity.getId());
            m_logger.info(this.createMessageWithTokenDetails("Refresh Token is getting deleted for being expired for system user:" + entity.getSystemUserId() + ".", entity));
        }
        // Returns the DAO's delete count, which deleteExpiredTokens compares with MAX_FETCH_COUNT
        // to decide whether to continue.
        return m_refreshTokenDao.deleteAllByIds(idsToDelete);
    }
    
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteNonActiveDevices() {

        m_refreshTokenDeviceDao.deleteAllNonActiveDevices();

    }

    /**
     * Only a system administrator may read this server-wide count.
     */
    public long getTotalRefreshTokenCount(IAuthenticatedUser requestingUser) {
        m_userActionPermissionHelper.verifyActorIsSystemAdmin(requestingUser, "Get total refresh token count on server");

        return m_refreshTokenDao.getTotalRefreshTokenCount();
    }

    /**
     * Counts only tokens the DAO considers valid at this moment under the idle limit.
     * Math.toIntExact throws ArithmeticException if the count does not fit in an int.
     */
    public int getUserRefreshTokenCount(IAuthenticatedUser requestingUser, SystemUserId systemUserId) {
        m_userActionPermissionHelper.verifyCanChangeUserSettings(requestingUser, systemUserId, "Get refresh token count for user");

        int idleExpirySeconds = m_app.getInt(IDLE_EXPIRY_IN_SECS_CONFIG);
        long userRefreshTokenCount = m_refreshTokenDao.getValidRefreshTokenCountForSystemUser(systemUserId, new Date(), idleExpirySeconds);
        return Math.toIntExact(userRefreshTokenCount);
    }
    
    /**
     * An unknown device id yields an empty list rather than NotFoundException, unlike
     * deleteRefreshTokenDevice.
     */
    public List<IRefreshToken> getAllTokensByUserAndDevice(IAuthenticatedUser requestingUser, SystemUserId systemUserId, String deviceId) {
        m_userActionPermissionHelper.verifyCanChangeUserSettings(requestingUser, systemUserId, "Get refresh token clients for user and device");
        
        RefreshTokenDevice device = m_refreshTokenDeviceDao.findBySystemUserIdAndDeviceId(systemUserId, deviceId);
        if(device != null) {
            List<RefreshToken> returnList = m_refreshTokenDao.findAllByDeviceAndUser(device.getId(), systemUserId);
            return returnList.stream().map(x -> RefreshTokenImpl.getIRefreshToken(x)).collect(Collectors.toList());
        }
        return Collections.emptyList();
        
    }
    
    /**
     * Lists only the devices the DAO reports as active, converted one by one to their interface
     * view.
     */
    public List<IRefreshTokenDevice> getAllDevicesByUser(IAuthenticatedUser requestingUser, SystemUserId systemUserId) {
        m_userActionPermissionHelper.verifyCanChangeUserSettings(requestingUser, systemUserId, "Get refresh token devices for user");
        List<RefreshTokenDevice> returnDeviceList = m_refreshTokenDeviceDao.findAllActiveBySystemUserId(systemUserId);
        List<IRefreshTokenDevice> refreshTokenList = new ArrayList<>();
        
        for(RefreshTokenDevice device : returnDeviceList) {
            refreshTokenList.add(RefreshTokenDeviceImpl.getIRefreshToken(device));
        }
        
        return refreshTokenList;
    }
    
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteRefreshTokenDevice(IAuthenticatedUser requestingUser, SystemUserId systemUserId, String deviceId) {
        m_userActionPermissionHelper.verifyCanChangeUserSettings(requestingUser, systemUserId, "Get refresh token devices for user");
        
        RefreshTokenDevice device = m_refreshTokenDeviceDao.findBySystemUserIdAndDeviceId(systemUserId, deviceId);
        // An unknown device is reported as NotFoundException, so callers can tell it apart from a
        // device with no tokens.
        if(device == null) {
            throw new NotFoundException();
        }
        
        m_logger.info(String.format("Deleting device for system user: %s. Device Id: %s (%s) ", device.getSystemUserId(), device.getDeviceId(), device.getDeviceName()));
        List<Integer> idsToDelete = new ArrayList<>();
        for(RefreshToken refreshTokenEntity : m_refreshTokenDao.findAllByDeviceAndUser(device.getId(), systemUserId)) {
            idsToDelete.add(refreshTokenEntity.getId());            
            deleteCurrentSession(refreshTokenEntity);
            m_logger.info(this.createMessageWithTokenDetails("Refresh Token is getting deleted for device deletion for system user:" + refreshTokenEntity.getSystemUserId() + ".", refreshTokenEntity));
        }
        // The tokens are removed by id before the device row they reference is deleted.
        m_refreshTokenDao.deleteAllByIds(idsToDelete);
        
        m_refreshTokenDeviceDao.deleteById(device.getId());
    }
    
    /**
     * For each administrator returned, this delegates to deleteRefreshTokensBySystemUser, which
     * repeats its own permission check on every call.
     */
    public void revokeAllSystemAdminTokens(IAuthenticatedUser authUser) {
        List<ISystemUser> systemAdmins = m_systemUserService.getSystemAdmins(authUser);
        for(ISystemUser systemAdmin : systemAdmins) {
            deleteRefreshTokensBySystemUser(authUser, systemAdmin.getSystemUserId()); 
        }
    }
    
    /**
     * Ends the linked session, if there is one, and clears the id on the entity. Callers that need
     * the old id for audit must read it before calling this.
     */
    private void deleteCurrentSession(RefreshToken entity) {
        String endingSessionId = entity.getSessionId();
        if (endingSessionId != null) {
            m_logger.info(createMessageWithTokenDetails(String.format("Deleting session id: %s that was created by refresh token.", endingSessionId), entity));
            m_sessionService.deleteSession(endingSessionId);
            entity.setSessionId(null);
        }
    }

    /**
     * Returns false when the secret matches the current hash, true when it matches the next hash,
     * and throws otherwise. The current hash is checked first, so a secret matching both counts as
     * current.
     */
    private boolean isNextRefreshTokenString(String refreshTokenString, RefreshToken refreshTokenEntity) {
        RefreshTokenSerializer token;
        try {
            token = new RefreshTokenSerializer(refreshTokenString);
        }
        catch (IllegalArgumentException ex) {
            throw new InvalidRefreshTokenException(ex);
        }

        String secretString = token.getUnhashedSecret();

        // A match on the current secret means no promotion is needed.
        if (m_encryptionService.verifyTableauSHA1Password(secretString, refreshTokenEntity.getHashedSecret(), refreshTokenEntity.getSalt())) {
            return false;
        }

        // A token that has never been rotated has no next hash or salt, so a secret that fails the
        // current hash is rejected outright.
        String refreshTokenHashedSecret = refreshTokenEntity.getNextHashedSecret();
        String refreshTokenSalt = refreshTokenEntity.getNextSalt();
        if ((refreshTokenHashedSecret == null) || (refreshTokenSalt == null) ||
                !m_encryptionService.verifyTableauSHA1Password(secretString, refreshTokenHashedSecret, refreshTokenSalt)) {
            throw new InvalidRefreshTokenException(createMessageWithTokenDetails("Refresh token secret is incorrect.", token.getTokenGuid(), null));
        }

        return true;
    }
    
    /**
     * Parses the string, finds the entity by GUID, accepts the secret against the current or the
     * next hash, then applies the absolute expiry and the idle limit. Each failure throws
     * InvalidRefreshTokenException, and a malformed string is wrapped into that same type.
     */
    private RefreshToken getAndVerifyRefreshToken(String refreshTokenString) {
        RefreshTokenSerializer token;

        try {
            token = new RefreshTokenSerializer(refreshTokenString);
        }
        catch (IllegalArgumentException ex) {
            throw new InvalidRefreshTokenException(ex);
        }

        RefreshToken entity = m_refreshTokenDao.findByGuid(token.getTokenGuid());
        if (entity == null) {
            throw new InvalidRefreshTokenException(createMessageWithTokenDetails("Failed to find refresh token.", token.getTokenGuid(), null));
        }

        String secretString = token.getUnhashedSecret();
        // The next hash is tried only after the current one fails, so both the latest rotated
        // string and the one before it still redeem.
        if (!m_encryptionService.verifyTableauSHA1Password(secretString, entity.getHashedSecret(), entity.getSalt())) {
            String refreshTokenHashedSecret = entity.getNextHashedSecret();
            String refreshTokenSalt = entity.getNextSalt();
            if ((refreshTokenHashedSecret == null) || (refreshTokenSalt == null) ||
                    !m_encryptionService.verifyTableauSHA1Password(secretString, refreshTokenHashedSecret, refreshTokenSalt)) {
                throw new InvalidRefreshTokenException(createMessageWithTokenDetails("Refresh token secret is incorrect.", entity));
            }
        }

        Date expiryDate = new Date();
        // A null expiresAt means the token was issued with a negative absolute expiry and never
        // hard-expires.
        if (entity.getExpiresAt() != null && expiryDate.after(entity.getExpiresAt())) {
                throw new InvalidRefreshTokenException(createMessageWithTokenDetails("Refresh token is expired.", entity));
        }
        
        Date tokenUseDate = new Date();
        // Whole seconds since last use, truncated by integer division. For example, 61.9 seconds
        // becomes 61, which exceeds a limit of 60 and throws.
        long timeDiff = (tokenUseDate.getTime() - entity.getLastUsedAt().getTime() ) / 1000;
        int maxInactiveLength = m_app.getInt(IDLE_EXPIRY_IN_SECS_CONFIG);
        if (maxInactiveLength >= 0 && timeDiff > maxInactiveLength) {
            throw new InvalidRefreshTokenException(createMessageWithTokenDetails("Refresh token is expired due to idle time.", entity));
        }
        return entity;
    }

    /**
     * Enforces the per-user cap on valid tokens. It is run both before and after a new token is
     * saved, and throws RefreshTokenCountExceededException when the count exceeds the cap.
     */
    private void checkRefreshTokenCount(SystemUserId systemUserId) {
        // A value of -1 indicates that there is no max
        int maxAllowed = m_app.getInt(MAX_ISSUED_PER_USER_CONFIG);
        if (maxAllowed == -1) { 
            return; 
        }

        int idleExpirySeconds = m_app.getInt(IDLE_EXPIRY_IN_SECS_CONFIG);
        // Counts only tokens still valid now under the idle limit, so idle-expired tokens that are
        // not yet deleted do not count against the cap.
        int currentCount = Math.toIntExact(m_refreshTokenDao.getValidRefreshTokenCountForSystemUser(systemUserId, new Date(), idleExpirySeconds));
        if (m_app.getBool(USER_TOKEN_COUNT_LOGGING)) {
            m_logger.info("Current user refresh token count is " + currentCount);
        }

        // Strictly greater than: a user may hold exactly maxAllowed tokens.
        if (currentCount > maxAllowed) {
            throw new RefreshTokenCountExceededException();
        }
    }

    /**
     * Convenience overload that takes the GUID and client id from the entity.
     */
    private String createMessageWithTokenDetails(String message, RefreshToken token) {
        return this.createMessageWithTokenDetails(message, token.getGuid(), token.getClientId());
    }

    /**
     * Appends the serialized GUID, the raw GUID and the client id to the message. A null client
     * id, as passed on verification failures, prints as "null".
     */
    private String createMessageWithTokenDetails(String message, UUID tokenGuid, String clientId) {
        return String.format("%s Token Guid: %s (%s). ClientId: %s.", message, RefreshTokenSerializer.getSerializedGuid(tokenGuid), tokenGuid, clientId);
    }

}
