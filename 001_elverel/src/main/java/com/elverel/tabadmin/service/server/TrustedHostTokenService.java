package com.elverel.tabadmin.service.server;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Issues random tokens and checks them against their creation time. A token is not removed when
 * used, so it passes repeated checks until it expires.
 */
public class TrustedHostTokenService
{
    /**
     * Store the creation timestamp (epoch seconds) of the tokens.
     */
    private final Map<String, Long> m_tokens;
    
    /**
     * Number of seconds a token stays valid after its creation.
     */
    private final int m_tokenExpiryTime;
    /**
     * Maximum number of tokens that this service can support at same time
     */
    private final int m_maxTokenCount;
    /**
     * Seconds between runs of the clean up job that removes expired tokens.
     */
    private final int m_cleanupInterval;
    
    private static final SecureRandom SECURE_RANDOM_GENERATOR = new SecureRandom();
    
    /**
     * Logger for this class
     */
    private static final Log LOGGER = LogFactory.getLog(TrustedHostTokenService.class);
    
    /**
     * @param maxTokenCount maximum allowed number of active tokens 
     * @param trustedHostExpiryTime Number of seconds a token will be valid since its creation.
     * @param cleanupSleepTime amount of time in seconds to sleep clean up task before inspecting old tokens.
     */
    public TrustedHostTokenService(final int maxTokenCount,
                              final int trustedHostExpiryTime,
                              final int cleanupSleepTime) {
        m_maxTokenCount = maxTokenCount;
        m_tokenExpiryTime = trustedHostExpiryTime;
        m_cleanupInterval = cleanupSleepTime;
        // Guarded by this object's monitor; every access happens in a synchronized method.
        m_tokens = new HashMap<String, Long>(); 

        startCleanupThread();
    }
    /**
     * Start a thread that will clean up expired tokens. 
     */
    private void startCleanupThread() {
        // Runs for the life of the JVM; as a daemon it does not keep the process alive.
        Thread cleanupThread = new Thread("Trusted Host Token Cleanup Task") {
            @Override
            public void run() {
                while(true) {
                    try {
                        // The interval is in seconds: 300 gives a 300000 ms sleep.
                        Thread.sleep(m_cleanupInterval * 1000);
                    } catch (InterruptedException e) {
                        LOGGER.error("Error occurred",e);
                        // An interrupt ends the cleanup thread; from then on, expired tokens stay
                        // in the map and count toward the limit.
                        throw new RuntimeException(e);
                    }
                    cleanupTokens();
                }
            }
        };
        cleanupThread.setDaemon(true);

        cleanupThread.start();
    }
    /**
     * Clean up job to remove expired tokens.
     */
    synchronized void cleanupTokens() {    
        LOGGER.debug("Token clean up starting. Remaining token count is " + m_tokens.size());
        Iterator<Map.Entry<String, Long>> iter = m_tokens.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, Long> entry = iter.next();
            // Reuses the validity check so that removal and rejection follow the same expiry rule;
            // the lock is reentrant.
            if (!isValidToken(entry.getKey())) {
                iter.remove();
            }
        }
        LOGGER.debug("Token clean up complete. Remaining token count is " + m_tokens.size());
    }
    
    /**
     * Expire a token.
     * @param token
     */
    synchronized void expireToken(final String token) {
        Long epoch = m_tokens.get(token);
        // Backdates the creation time past the expiry window, so checks fail at once and the next
        // cleanup removes the token. An unknown token throws on unboxing.
        m_tokens.put(token,  epoch - m_tokenExpiryTime - 1);
    }
    
    /**
     * Get a new token.
     * @return a new token - random bytes encoded as a URL-safe Base64 string.
     */
    public synchronized String getNewToken() {
        // Expired tokens still count here until cleanup removes them.
        if (m_tokens.size() < m_maxTokenCount) {
            byte[] randomBytes = new byte[20];
            SECURE_RANDOM_GENERATOR.nextBytes(randomBytes);
            // 20 random bytes encode to 27 URL-safe characters; keeping the first 20 leaves 120
            // random bits.
            String trustedHostToken = Base64.encodeBase64URLSafeString(randomBytes).substring(0,20);
            // Whole seconds, matching the unit of the expiry check.
            Long trustedHostTokenCreationEpoch = System.currentTimeMillis() / 1000;
            
            m_tokens.put(trustedHostToken, trustedHostTokenCreationEpoch);
            LOGGER.debug("New token created total tokens is " + m_tokens.size());
            return trustedHostToken;
        } 
        throw new RuntimeException("Token creation limit reached");
        
    }
    
    /**
     * Check if token is valid. Token is valid if it is within @m_tokenExpiryTime seconds
     * of this call.
     * @param token
     * @return true or false.
     */
    public synchronized boolean isValidToken(final String token) {
        Long creationTime = m_tokens.get(token);
        // Valid while the age is at most the expiry. With 30 seconds, a token created at t is
        // accepted through t+30 and rejected at t+31.
        if (creationTime == null ||
            ((System.currentTimeMillis() / 1000) - creationTime) > m_tokenExpiryTime) {
            return false;
        }
        return true;
    }
}
