/*
 * Stores and checks OAuth authorization codes by UUID and purges old ones, passing every database
 * operation to the injected DAO. persist builds a new entity from the UUID and expiry and saves it
 * in a transaction that joins any open one. cleanup runs its delete in a transaction and logs the
 * count the DAO returns. exists carries no transactional annotation here.
 */
package com.elverel.domain.user.service;

import com.elverel.domain.authcode.dao.IOAuthAuthorizationCodeDao;
import com.elverel.domain.authcode.entity.OAuthAuthorizationCode;
import com.elverel.domain.user.auth.IOAuthAuthorizationCodeService;

import java.util.Date;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * The public interface for working with the OAuthAuthorizationCode table.
 */
@Service
public class OAuthAuthorizationCodeService implements IOAuthAuthorizationCodeService {
    private static final Logger LOG = LoggerFactory.getLogger(OAuthAuthorizationCodeService.class);
	private final Logger m_logger = LoggerFactory.getLogger(OAuthAuthorizationCodeService.class);

    private IOAuthAuthorizationCodeDao m_oauthAuthorizationCodeDao;

    @Autowired
    public OAuthAuthorizationCodeService(final IOAuthAuthorizationCodeDao oauthAuthorizationCodeDao) {
    	m_oauthAuthorizationCodeDao = oauthAuthorizationCodeDao;
    }

    public boolean exists(final UUID authCodeUUID) {
    	return this.m_oauthAuthorizationCodeDao.exists(authCodeUUID);
    }

    /**
     * Rolls back on any Exception, checked ones included, whereas Spring by default rolls back
     * only on unchecked exceptions and errors.
     */
    @Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
    public void persist(final UUID authCodeUUID, final Date expireAt) {
    	final OAuthAuthorizationCode token = new OAuthAuthorizationCode();
    	token.setUUID(authCodeUUID);
    	token.setExpiresAt(expireAt);
    	m_oauthAuthorizationCodeDao.persist(token);
    }

	@Override
	@Transactional(rollbackFor = {Exception.class})
	public int cleanup() {
		// The DAO decides which rows are removed, and its count is logged and then returned to the
		// caller unchanged.
		final int numDeleted = m_oauthAuthorizationCodeDao.cleanup();
		LOG.info("Deleted {} expired and re tokens", numDeleted);
		return numDeleted;
	}

}
