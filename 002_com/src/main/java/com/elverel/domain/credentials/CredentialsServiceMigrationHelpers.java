/*
 * Chooses, per site and target class, between an old implementation and a credentials-service one,
 * using two per-site feature flags. Callers pass both implementations as suppliers to shadow, or
 * as runnables to shadowVoid. shadowImpl runs one or both of them, compares the results when
 * shadowing, and hands back a single result. Only the "slack" target class ever consults the
 * flags; every other class runs the old implementation alone.
 */
package com.elverel.domain.credentials;

import com.google.common.annotations.VisibleForTesting;
import com.vallalor.featureflag.IFeatureFlagService;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CredentialsServiceMigrationHelpers {
    static final String SLACK_CREDENTIALS_SERVICE = "SlackCredentialsService";
    static final String SLACK_CREDENTIALS_SERVICE_SHADOW = "SlackCredentialsServiceShadow";
    
    private final Logger m_logger = LoggerFactory.getLogger(CredentialsServiceMigrationHelpers.class);
    
    @Autowired
    private IFeatureFlagService m_featureFlagService;

    /**
     * Pairs the chosen result with whether the old and new results agreed; matched stays false
     * outside shadow mode.
     */
    static class ShadowResult<T> {
        T m_result;
        boolean m_matched;
        
        public ShadowResult(T result, boolean matched) {
            m_result = result;
            m_matched = matched;
        }
    }
    
    /**
     * Adapts a Runnable to a supplier that always yields null, so shadowVoid always ends with a
     * null result.
     */
    private Supplier<Void> newVoidSupplier(Runnable r) {
        return () -> { r.run(); return null; };
    }
    
    public <T> T shadow(
        IAuthenticatedUser user,
        Supplier<T> oldImpl, 
        Supplier<T> newImpl,
        String targetClass) {
        ShadowResult<T> result = shadowImpl(user, oldImpl, newImpl, targetClass);
        return result != null ? result.m_result : null;
    }
    
    public void shadowVoid(
        IAuthenticatedUser user,
        Runnable oldImpl,
        Runnable newImpl,
        String targetClass) {
        shadow(user, newVoidSupplier(oldImpl), newVoidSupplier(newImpl), targetClass);
    }
    
    
    // Runs the old implementation unless the credentials service is enabled, and the new one when it is
    // enabled or shadowing; while shadowing, both results are compared and mismatches are logged.
    @VisibleForTesting
    <T> ShadowResult<T> shadowImpl(
        IAuthenticatedUser user,
        Supplier<T> oldImpl, 
        Supplier<T> newImpl,
        String targetClass) {
        T oldResult = null;
        T newResult = null;
        boolean matched = false;
        boolean isCredServiceEnabled = isCredentialsServiceEnabled(user, targetClass);
        // Enabled wins over shadowing: with both flags on, only the new implementation runs and
        // its exceptions propagate.
        boolean isCredServiceShadowing = (isCredentialsServiceShadowing(user, targetClass) && (!isCredServiceEnabled));
        
        if (!isCredServiceEnabled) {
            // Exceptions from the old implementation are never caught, in any mode.
            oldResult = oldImpl.get();
        }
        if (isCredServiceEnabled || isCredServiceShadowing) {
            try {
                newResult = newImpl.get();
            } catch (RuntimeException re) {
                // Swallow this exception in shadow mode
                if (!isCredServiceShadowing) {
                    throw re;
                }
            }
        }
        if (isCredServiceShadowing) {
            if (oldResult == null && newResult == null) {
                matched = true;
                // When both sides are null, no ShadowResult is returned at all; shadow maps that
                // to null.
                return null;
            } else if (oldResult != null && newResult == null) {
                m_logger.error("Shadowing failed for target class {}.\n\tExpected response of type {}\n\tshadow response NULL", targetClass, oldResult.getClass().getName());
            } else if (oldResult == null && newResult != null) {
                m_logger.error("Shadowing failed for target class {}.\n\tExpected response NULL\n\tshadow response of type {}", targetClass, newResult.getClass().getName());
            } else if (oldResult.equals(newResult)) {
                matched = true;
            } else {
                m_logger.error("Shadowing failed for target class {}.\n\tExpected response of type {}\n\tshadow response of type {} did not match", targetClass, oldResult.getClass().getName(), newResult.getClass().getName());
            }
        }
        
        // Prefers the old result and falls back to the new one. Example: while shadowing, if the
        // old call returns a list and the new call throws, a NULL shadow response is logged and
        // the old list is returned with matched false. With the service enabled, oldResult is
        // null, so the new result is returned.
        return new ShadowResult<T>((oldResult != null  ? oldResult : newResult), matched);
    }

    boolean isCredentialsServiceEnabled(IAuthenticatedUser user, String targetClass) {
        // "slack".equals tolerates a null targetClass; the flag is evaluated for the user's site
        // luid.
        if ("slack".equals(targetClass)) {
            return m_featureFlagService.isEnabledForSite(SLACK_CREDENTIALS_SERVICE, user.getSiteLuid());
        } else {
            return false;
        }
    }
    
    boolean isCredentialsServiceShadowing(IAuthenticatedUser user, String targetClass) {
        if ("slack".equals(targetClass)) {
            return m_featureFlagService.isEnabledForSite(SLACK_CREDENTIALS_SERVICE_SHADOW, user.getSiteLuid());
        } else {
            return false;
        }
    }
}
