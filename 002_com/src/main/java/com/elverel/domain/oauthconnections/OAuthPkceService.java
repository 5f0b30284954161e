package com.elverel.domain.oauthconnections;

import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.oauthconnections.dao.IOAuthPkceDao;
import com.elverel.domain.oauthconnections.entity.OAuthPkceEntity;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Date;
import java.util.UUID;

import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Service related to RFC 7636 PKCE dances.
 *
 */
@Component
public class OAuthPkceService implements IOAuthPkceService {

    protected Logger m_logger = LoggerFactory.getLogger(OAuthPkceService.class);

    private final IOAuthPkceDao m_oauthPkceDao;

    @Autowired
    public OAuthPkceService(IOAuthPkceDao oauthPkceDao) {
        m_oauthPkceDao = oauthPkceDao;
    }


    /**
     * Creates an entry with a fresh random luid that expires one minute from now, and returns the
     * luid as a string for later reads or deletes. rollbackFor makes checked exceptions roll back
     * too, not only runtime ones.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public String createOAuthPkceEntry(IAuthenticatedUser user, String dbClass, String codeVerifier) {
        m_logger.info("Creating a new code verifier entry for the dbClass: " + dbClass);

        OAuthPkceEntity oAuthPkceEntity = new OAuthPkceEntity();
        oAuthPkceEntity.setCodeVerifier(codeVerifier);
        oAuthPkceEntity.setDbClass(dbClass);
        oAuthPkceEntity.setSiteId(user.getSiteId());
        oAuthPkceEntity.setLuid(UUID.randomUUID());
        oAuthPkceEntity.setUserId(user.getUserId());

        // The entry expires one minute after it is created
        Date createdAt = new Date();
        Date expiresAt = DateUtils.addMinutes(createdAt, 1);
        oAuthPkceEntity.setExpiresAt(expiresAt);

        m_oauthPkceDao.persist(oAuthPkceEntity);

        m_logger.info("Created a new code verifier entry successfully.");

        UUID luidReturned = oAuthPkceEntity.getLuid();
        return luidReturned.toString();
    }

    /**
     * Creates a OAuthPkceEntry in the database with an expiration time set by the expiresAt parameter.
     *
     * @param user the authenticated user
     * @param dbClass the db class associated with the code verifier
     * @param codeVerifier the code verifier for the db class
     * @param expiresAt the time when the code verifier should expire
     * @return the luid associated with the code verifier entry
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public String createOAuthPkceEntry(IAuthenticatedUser user, String dbClass, String codeVerifier, Date expiresAt) {
        // expiresAt must be non-null because it is dereferenced for this log message before
        // anything is persisted.
        m_logger.info("Creating a new code verifier entry for the dbClass: " + dbClass + " to expire at: " + expiresAt.toString());

        OAuthPkceEntity oAuthPkceEntity = new OAuthPkceEntity();
        oAuthPkceEntity.setCodeVerifier(codeVerifier);
        oAuthPkceEntity.setDbClass(dbClass);
        oAuthPkceEntity.setExpiresAt(expiresAt);
        oAuthPkceEntity.setSiteId(user.getSiteId());
        oAuthPkceEntity.setUserId(user.getUserId());
        oAuthPkceEntity.setLuid(UUID.randomUUID());

        m_oauthPkceDao.persist(oAuthPkceEntity);

        m_logger.info("Created a new code verifier entry successfully.");

        return oAuthPkceEntity.getLuid().toString();
    }

    /**
     * Deletes an OAuthPkceEntry from the database matching the luid of the given user.
     *
     * @param user the authenticated user
     * @param luid associated with the code verifier entry
     * @return true if there was a code verifier that was deleted from the database, false otherwise.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public boolean deleteOAuthPkceEntry(IAuthenticatedUser user, String luid) {
        // The site and user ids scope the delete, so a luid that belongs to another user removes
        // nothing.
        int returnCode = m_oauthPkceDao.deleteByLuid(user.getSiteId(), user.getUserId(), luid);

        // Only exactly one deleted row counts as success; zero rows yields false.
        return returnCode == 1;
    }

    /**
     * Matches on site, user, db class and luid together, so a luid stored under a different db
     * class is not found and raises NotFoundException.
     */
    @Override
    public String getCodeVerifierByDbClassAndLuid(IAuthenticatedUser user, String dbClass, String luid) {
        OAuthPkceEntity oAuthPkceEntity = m_oauthPkceDao.findByDbClassAndLuid(user.getSiteId(), user.getUserId(), dbClass, luid);

        if (oAuthPkceEntity == null) {
            m_logger.error("Could not find code verifier for given class and luid.");
            throw new NotFoundException();
        }

        return oAuthPkceEntity.getCodeVerifier();
    }

    /**
     * Matches on site, user and luid only, ignoring the db class. A missing entry raises
     * NotFoundException instead of returning null.
     */
    @Override
    public String getCodeVerifierByLuid(IAuthenticatedUser user, String luid) {
        OAuthPkceEntity oAuthPkceEntity = m_oauthPkceDao.findByLuid(user.getSiteId(), user.getUserId(), luid);

        if (oAuthPkceEntity == null) {
            m_logger.error("Could not find code verifier for given class and luid.");
            throw new NotFoundException();
        }

        return oAuthPkceEntity.getCodeVerifier();
    }

    @Override
    public Date getCodeVerifierExpiresAtByLuid(IAuthenticatedUser user, String luid) {
        OAuthPkceEntity oAuthPkceEntity = m_oauthPkceDao.findByLuid(user.getSiteId(), user.getUserId(), luid);

        if (oAuthPkceEntity == null) {
            m_logger.error("Could not find code verifier for given class and luid.");
            throw new NotFoundException();
        }

        return oAuthPkceEntity.getExpiresAt();
    }

    /**
     * Throws NotFoundException when no entry exists. An expiry equal to the current time counts as
     * not expired; only a strictly earlier expiry returns true. For example, an entry created at
     * 12:00:00 by the one-minute overload is still valid at exactly 12:01:00 and expired at
     * 12:01:00.001.
     */
    @Override
    public boolean hasExpired(IAuthenticatedUser user, String luid) {
        Date expiresAt = getCodeVerifierExpiresAtByLuid(user, luid);
        Date date = new Date();
        int comparator = expiresAt.compareTo(date);

        if (comparator == 0) m_logger.info("expires_at is equal to current time.");
        else if (comparator < 0) m_logger.info("code_verifier has expired.");
        else m_logger.info("code_verifier has not yet expired.");

        // comparator < 0 means expiresAt is before date, i.e. has expired
        return comparator < 0;
    }
}
