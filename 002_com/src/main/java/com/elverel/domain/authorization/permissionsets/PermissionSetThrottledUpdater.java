/*
 * Passes two update calls through to PermissionSetUpdater while holding a permit from a fair
 * semaphore, but only when throttling is switched on in app config. Both settings are read once in
 * the constructor and never change, so acquire and release always agree on whether the semaphore
 * is used.
 */
package com.elverel.domain.authorization.permissionsets;

import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.authorization.permissionsets.entity.AuthorizablePermissionSet;
import com.elverel.domain.content.AuthorizableType;

import java.util.List;
import java.util.concurrent.Semaphore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * This class provides a lightweight way to control the concurrency of PermissionSetUpdater.
 */
@Component
public class PermissionSetThrottledUpdater {
  private Logger m_logger = LoggerFactory.getLogger(PermissionSetThrottledUpdater.class);

  private final PermissionSetUpdater m_permissionSetUpdater;
  private final IAppConfig m_app;
  private final Semaphore m_semaphore;
  /**
   * Stays false when the setting cannot be read, so a config failure turns throttling off rather
   * than blocking callers.
   */
  private boolean m_throttlingEnabled = false;

  @Autowired
  PermissionSetThrottledUpdater(
      PermissionSetUpdater permissionSetUpdater,
      IAppConfig app) {
    m_permissionSetUpdater = permissionSetUpdater;
    m_app = app;

    try {
      m_throttlingEnabled = m_app.getBool("vizportal.permission_sets.throttle.enabled");
    } catch (Exception ex) {
      m_logger.warn("Unable to retrieve vizportal.permission_sets.throttle.enabled");
    }

    // This is the fallback when the setting is missing. With Integer.MAX_VALUE permits the
    // semaphore practically never blocks, whereas a configured value of zero or less leaves no
    // permits, so with throttling on every acquire waits for a release.
    int semaphoreCount = Integer.MAX_VALUE;
    try {
      semaphoreCount = m_app.getInt("vizportal.permission_sets.updater_concurrency");
    } catch (Exception ex) {
      m_logger.warn("Unable to retrieve vizportal.permission_sets.updater_concurrency");
    }
    // For example, with 2 permits a third caller blocks until one of the first two finishes.
    // Fairness then serves waiters in arrival order.
    m_semaphore = new Semaphore(semaphoreCount, true); // true - use a fair semaphore
  }

  void updateAuthorizablesWithSamePermissionSet(
      int siteId,
      AuthorizableType authorizableType,
      List<Integer> authorizableIds) {

    // The permit is taken before the try, so the finally block releases only a permit that is
    // actually held.
    acquireSemaphore();
    try {
      m_permissionSetUpdater.updateAuthorizablesWithSamePermissionSet(
          siteId,
          authorizableType,
          authorizableIds);
    } finally {
      releaseSemaphore();
    }
  }

  List<AuthorizablePermissionSet> updatePermissionSetForAuthorizable(
      int siteKey,
      AuthorizableType authorizableType,
      int authorizableKey,
      boolean mustNeedUpdate) {
    acquireSemaphore();
    try {
      return m_permissionSetUpdater.updatePermissionSetForAuthorizable(
          siteKey,
          authorizableType,
          authorizableKey,
          mustNeedUpdate);
    } finally {
      releaseSemaphore();
    }
  }

  private void acquireSemaphore() {
    if (m_throttlingEnabled) {
      try {
        m_semaphore.acquire();
      } catch (InterruptedException ex) {
        m_logger.warn("Thread blocked on semaphore received interrupt.");
        // Still takes the permit so the caller's finally block, which always releases, stays
        // balanced. The interrupt flag is then set again so code further up can see it.
        m_semaphore.acquireUninterruptibly();
        Thread.currentThread().interrupt();
      }
    }
  }

  private void releaseSemaphore() {
    if (m_throttlingEnabled) {
      m_semaphore.release();
    }
  }

}
