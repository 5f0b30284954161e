/*
 * Tracks live sessions in a concurrent map keyed by session id, registers a route for each session
 * as it starts being tracked, and tells every observer when a session is created, cloned or
 * destroyed. Deletion is deferred: deleteSession marks the session gone and schedules an EXPIRE
 * job with no delay on the job pool. destroySession takes the session's deferred-job lock, removes
 * the route and the map entry, deletes the native session and notifies observers. A busy session
 * is rescheduled up to a configured retry count. The shutdown flag, set once, makes copyFrom and
 * getSessionMetricsInfo return null.
 */
package com.elverel.model.vizql.session;

import com.google.common.collect.Maps;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.vizqlworkerservice.proto.v1.Session;
import com.elverel.core.metrics.ISessionMetricsInfoTracker;
import com.elverel.core.metrics.ServerMetrics;
import com.elverel.core.metrics.SessionMetricsInfo;
import com.elverel.domain.featureservice.IOnlineFeatureService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumentation;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.vizql.util.LogInfoBuilder;
import com.elverel.nativeapi.session.VqlSessionId;
import com.elverel.nativeapi.transport.IVizqlWorker;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class VizqlSessionManager extends VizqlSessionHandler implements IVizqlSessionManager, ISessionMetricsInfoTracker {
   /**
    * Fallbacks used when the unblock_seconds and retry_count properties are absent; the unblock
    * value is the lock timeout passed to lockSessionForDeferredJob.
    */
   public static final int DEFAULT_SESSION_EXPIRY_LOCK_TIMEOUT = 10;
   public static final int DEFAULT_SESSION_EXPIRY_RETRY_COUNT = 5;

   private final Logger m_logger = LoggerFactory.getLogger(IVizqlSessionManager.class);
   /**
    * Sessions are put here only by startTrackingSession and removed only by destroySession, so a
    * session stays findable until its destroy job has actually run.
    */
   private Map<VqlSessionId, VizqlSession> m_sessions = Maps.newConcurrentMap();
   /**
    * Only the first shutdown call wins compareAndSet, so the shutdown body runs at most once even
    * if it is invoked again.
    */
   private volatile AtomicBoolean m_inShutdown = new AtomicBoolean(false);

   private final IVizqlSessionRoutingManager m_vizqlSessionRoutingManager;
   private final IAppConfig m_app;
   private final IVizqlSessionJobPool m_vizqlSessionJobPool;
   private final ISiteService m_siteService;
   private final IOnlineFeatureService m_featureService;
   protected final Collection<IVizqlSessionObserver> m_observers;

   private final int m_sessionExpiryLockTimeout;
   private final int m_sessionExpiryRetryTimeout;
   private final int m_sessionExpiryRetryCount;

   @Autowired
   public VizqlSessionManager(IAppConfig app, IVizqlWorker vizqlWorker, IVizqlSessionJobPool vizqlSessionJobPool,
                              ISiteService siteService, IVizqlSessionRoutingManager vizqlSessionRoutingManager,
                              Collection<IVizqlSessionObserver> observers, IOnlineFeatureService featureService) {
      super(vizqlWorker);
      m_observers = observers;
      m_vizqlSessionJobPool = vizqlSessionJobPool;
      m_app = app;
      m_siteService = siteService;
      m_vizqlSessionRoutingManager = vizqlSessionRoutingManager;
      m_featureService = featureService;

      // The retry count must be read before getSessionExpiryRetryTimeout is called, because that
      // method divides by m_sessionExpiryRetryCount when no explicit retry timeout is set.
      m_sessionExpiryLockTimeout = m_app.getProperty("vizqlserver.session.expiry.unblock_seconds", Integer.class).orElse(DEFAULT_SESSION_EXPIRY_LOCK_TIMEOUT);
      m_sessionExpiryRetryCount = m_app.getProperty("vizqlserver.session.expiry.retry_count", Integer.class).orElse(DEFAULT_SESSION_EXPIRY_RETRY_COUNT);
      m_sessionExpiryRetryTimeout = getSessionExpiryRetryTimeout();

      logStartupState();
   }

   private void logStartupState() {
      LogInfoBuilder builder = LogInfoBuilder.newBuilder("session-manager-startup")
                                             .add("unblock_seconds", m_sessionExpiryLockTimeout)
                                             .add("retry_timeout", m_sessionExpiryRetryTimeout)
                                             .add("retry_count", m_sessionExpiryRetryCount);
      // Gives each observer a numbered key (observer_0, observer_1, ...) so the startup log lists
      // them in iteration order.
      int i = 0;
      for (IVizqlSessionObserver observer : m_observers) {
         builder.add("observer_" + String.valueOf(i++), observer.getClass().getName());
      }
      m_logger.info(builder.build());
   }

   /**
    * If an observer throws, the session is scheduled for deletion, but the loop goes on to the
    * remaining observers. Because deletion is deferred to a job, later observers can still see the
    * session as tracked.
    */
   private void onSessionCreated(final IVizqlSession session) {
      for (IVizqlSessionObserver observer : m_observers) {
         try {
            observer.onSessionCreated(session);
         }
         catch (Exception ex) {
            m_logger.error(LogInfoBuilder.newBuilder("observer-failure-on-created")
                                         .add("observer", observer.getClass().getName())
                                         .add(session)
                                         .add(ex).build(), ex);
            deleteSession(session.getSessionId());
         }
      }
   }

   /**
    * A failing observer causes both the source and the clone to be scheduled for deletion, and the
    * remaining observers are still called.
    */
   private void onSessionCloned(final IVizqlSession sourceSession, final IVizqlSession clonedSession) {
      for (IVizqlSessionObserver observer : m_observers) {
         try {
            observer.onSessionCloned(sourceSession, clonedSession);
         }
         catch (Exception ex) {
            m_logger.error(LogInfoBuilder.newBuilder("observer-failure-on-cloned")
                                         .add("observer", observer.getClass().getName())
                                         .add(sourceSession)
                                         .add("cloned-sess", clonedSession.getSessionId())
                                         .add(ex).build(), ex);
            deleteSession(sourceSession.getSessionId());
            deleteSession(clonedSession.getSessionId());
         }
      }
   }

   /**
    * Failures are only logged here, since the session has already been destroyed and there is
    * nothing left to roll back.
    */
   private void onSessionDeleted(final IAuthenticatedUser user, final VqlSessionId sessionId) {
      for (IVizqlSessionObserver observer : m_observers) {
         try {
            observer.onSessionDestroyed(user, sessionId);
         }
         catch (Exception ex) {
            m_logger.error(LogInfoBuilder.newBuilder("observer-failure-on-deleted")
                                         .add("observer", observer.getClass().getName())
                                         .add(sessionId)
                                         .add(ex).build(), ex);
         }
      }
   }

   /**
    * An explicit retry_timeout property wins. Otherwise the expiry timeout is multiplied by 60 and
    * divided by the retry count, giving seconds between retries. For example, a timeout of 30
    * gives 1800 seconds, which divided by 5 retries gives 360 seconds.
    */
   private int getSessionExpiryRetryTimeout() {
      Optional<Integer> val = m_app.getProperty("vizqlserver.session.expiry.retry_timeout", Integer.class);
      if (val.isPresent()) {
         return val.get();
      }

      int sessionExpirationMinutes = m_app.getInt("vizqlserver.session.expiry.timeout") * 60;
      if (sessionExpirationMinutes == 0) {
         m_logger.error("VizqlSession expiration configured to 0min");
         return 0;
      }
      // Spread the retries evenly over the session expiry timeout
      return sessionExpirationMinutes / m_sessionExpiryRetryCount;
   }


   /**
    * The job pool is shut down first so no further expire jobs run. Then only the routes are
    * removed; map entries and native sessions are left as they are.
    */
   @PreDestroy
   public void shutdown() {
      if (!m_inShutdown.compareAndSet(false, true)) {
         return;
      }

      m_vizqlSessionJobPool.shutdown();
      m_logger.info(LogInfoBuilder.newBuilder("session-manager-shutdown")
                                  .add("session_count", m_sessions.size()).build());
      for (final Map.Entry<VqlSessionId, VizqlSession> entry : m_sessions.entrySet()) {
         VizqlSession session = entry.getValue();
         m_vizqlSessionRoutingManager.removeRouteForSession(session.getAuthenticatedUser(), entry.getKey());
      }
   }

   @Override
   public IVizqlSessionBuilder newSessionBuilder() {
      return new VizqlSessionBuilder(this);
   }

   /**
    * A missing session is metered and turned into SessionGoneException. Internal callers that need
    * a null instead use findSessionInternal.
    */
   @Override
   public IImmutableVizqlSession findSession(VqlSessionId sessionId) {
      VizqlSession session = findSessionInternal(sessionId);
      if (session == null) {
         Instrumentation.meter("vizqlserver.session.exceptions.session_gone");
         throw new SessionGoneException(sessionId);
      }
      return session;
   }

   @Override
   public IVizqlSession findAndLockSession(VqlSessionId sessionId) {
      return findAndLockSession(sessionId, false);
   }

   @Override
   public IVizqlSession findAndLockSession(final VqlSessionId sessionId, boolean workerLock) {
      // The cast holds because the map stores only VizqlSession instances. The session type and
      // lock kind are passed as strings to fill the metric name placeholders.
      VizqlSession session = (VizqlSession)findSession(sessionId);
      String workerLockAsString = workerLock ? "with_worker_lock" : "no_worker_lock";
      return instrumentedLock(session, workerLock, workerLockAsString, session.getSessionType().toString());
   }

   // Separate method so the lock is metered per session type and lock kind
   @Instrumented("vizqlserver.session_manager.lock_session.{sessionType}.{workerLockAsString}")
   protected IVizqlSession instrumentedLock(VizqlSession session, boolean workerLock, String workerLockAsString, String sessionType) {
      return session.lock(workerLock);
   }

   /**
    * Plain map lookup that returns null for an unknown id, with no metering and no exception.
    */
   protected VizqlSession findSessionInternal(VqlSessionId sessionId) {
      return m_sessions.get(sessionId);
   }

   @Override
   public void waitForLocksQueueToEmpty(IImmutableVizqlSession immutableSession) {
      VizqlSession session = (VizqlSession)immutableSession;
      session.waitForLocksQueueToEmpty();
   }

   /**
    * During shutdown this returns null rather than throwing. The id and null checks run only after
    * that shutdown test.
    */
   @Override
   public IImmutableVizqlSession copyFrom(final IAuthenticatedUser authenticatedUser, final IVizqlSession originalSession, final VqlSessionId newSessionId) {
      if (m_inShutdown.get()) {
         return null;
      }
      if (newSessionId.isEmpty()) {
         throw new IllegalArgumentException("The session id cannot be empty");
      }

      if (originalSession == null) {
         throw new IllegalArgumentException("Original session cannot be null");
      }

      VizqlSession sourceSession = (VizqlSession)originalSession;
      SessionMetricsInfo metricsInfo = sourceSession.getSessionMetricsInfo();
      if (metricsInfo != null && metricsInfo.getIsPerformanceRecordingSession()) {
         m_logger.warn("performance recording bootstrapped off existing session");
      }

      // The request metrics context is reset before the site lookup, and a fresh session metrics
      // context is created before the copy, so the clone's metrics are not mixed with the caller's
      // request.
      ServerMetrics.resetContextForRequest();
      ISite site = m_siteService.getSite(authenticatedUser, authenticatedUser.getSiteId());
      ServerMetrics.createSessionMetricsContext();

      VizqlSession session = startTrackingSession(sourceSession.copy(newSessionId, authenticatedUser, site));
      m_logger.info(LogInfoBuilder.newBuilder("copy-from").add(session)
            .add("orig_session_id", sourceSession.getSessionId())
            .build());
      Instrumentation.meter("vizqlserver.session.copy_session");
      onSessionCloned(originalSession, session);
      return session;
   }

   /**
    * The overloaded createSession(actualParams) creates the native session first. The wrapper is
    * then tracked and routed before observers run. If an observer fails, deletion is scheduled but
    * the session is still returned to the caller.
    */
   protected VizqlSession createSession(final IAuthenticatedUser authenticatedUser,
                                        final ISite site,
                                        final Session.CreateSessionParameters actualParams,
                                        final VizqlSessionAttributes attributes) {
      final VqlSessionId sessionId = createSession(actualParams);
      VizqlSession newSession = new VizqlSession(this, sessionId, authenticatedUser, attributes,
                                                 actualParams, site, m_featureService);

      VizqlSession session = startTrackingSession(newSession);

      m_logger.info(LogInfoBuilder.newBuilder("create-session").add(session).build());
      m_logger.info("Session feature flag overrides: " + actualParams.getSessionFlagsMap());
      Instrumentation.meter("vizqlserver.session.create_session");
      onSessionCreated(session);
      ServerMetrics.updateRequestMetricsContext();
      return session;
   }

   /**
    * Returns null both during shutdown and for an unknown id, so callers cannot tell these two
    * cases apart.
    */
   @Override
   public SessionMetricsInfo getSessionMetricsInfo(String sessionIdStr) {
      if (m_inShutdown.get()) {
         return null;
      }

      VizqlSession session = findSessionInternal(VqlSessionId.build(sessionIdStr));
      if (session == null) {
         return null;
      }
      return session.getSessionMetricsInfo();
   }


   @Override
   public IVizqlSessionRoutingManager getVizqlSessionRoutingManager() {
      return m_vizqlSessionRoutingManager;
   }

   /**
    * The map entry is added before the route is created. This requires getSessionMetricsInfo to be
    * non-null, because its performance-recording flag is passed to the routing manager.
    */
   protected VizqlSession startTrackingSession(final VizqlSession session) {
      // Track the native session id for routing
      m_sessions.put(session.getSessionId(), session);
      m_vizqlSessionRoutingManager.createRouteForSession(session.getSessionId(), session.getAuthenticatedUser(),
            session.getSessionMetricsInfo().getIsPerformanceRecordingSession());

      return session;
   }

   /**
    * A true result only means a zero-delay expire job was scheduled; the session stays in the map
    * until destroySession runs.
    */
   @Override
   public boolean deleteSession(final VqlSessionId sessionId) {
      VizqlSession session = findSessionInternal(sessionId);
      if (session == null) {
         return false;
      }
      session.markAsSessionGone();
      add(VizqlSessionJob.createJob(session, this, new VizqlSessionJobParameters(VizqlSessionJobParameters.JobType.EXPIRE, 0, TimeUnit.SECONDS)));
      return true;
   }

   @Override
   public void syncAuthenticatedUser(IVizqlSession session, final IAuthenticatedUser authenticatedUser) {
      ((VizqlSession)session).syncAuthenticatedUser(authenticatedUser);
   }

   /**
    * Called when the deferred-job lock could not be taken. Each call increments the session's
    * retry counter. With a retry count of 5, calls 1 to 5 schedule another expire job after
    * m_sessionExpiryRetryTimeout seconds, and call 6 (6 > 5) gives up.
    */
   private void rescheduleDestroySession(VizqlSession session) {
      // Failures while rescheduling are logged and metered, not propagated
      try {
         int deleteRetryCount = session.incrementDeleteRetryCount();

         if (deleteRetryCount > m_sessionExpiryRetryCount) {
            // After giving up, the session is marked gone but stays in the map and keeps its
            // route, and no further destroy job is scheduled.
            session.markAsSessionGone();
            m_logger.error(LogInfoBuilder.newBuilder("destroy-session-zombie")
                                         .add(session).build());
            Instrumentation.meter("vizqlserver.session.destroy_session_zombie");
            return;
         }

         add(VizqlSessionJob.createJob(
               session,
               this,
               new VizqlSessionJobParameters(VizqlSessionJobParameters.JobType.EXPIRE,
                                             m_sessionExpiryRetryTimeout,
                                             TimeUnit.SECONDS)));

         m_logger.warn(LogInfoBuilder.newBuilder("retry-destroy-session")
                                         .add("count", deleteRetryCount)
                                         .add(session).build());
      } catch(Exception ex) {
         Instrumentation.meter("vizqlserver.session.exceptions.destroy_session_zombie_error");
         m_logger.error(LogInfoBuilder.newBuilder("destroy-session-retry-error")
                                      .add(session)
                                      .add(ex).build(), ex);
      }
   }

   @Override
   protected void destroySession(VizqlSession session) {
      // The lock waits up to m_sessionExpiryLockTimeout seconds. If the session stays busy,
      // SessionBusyException sends control to rescheduleDestroySession instead of the generic
      // error path.
      try (AutoCloseable lock = session.lockSessionForDeferredJob(m_sessionExpiryLockTimeout, true)) {
         final VqlSessionId sessionId = session.getSessionId();
         IAuthenticatedUser authenticatedUser = session.getAuthenticatedUser();
         // The route is removed before the map entry, so even a session already removed by an
         // earlier destroy has its route dropped.
         m_vizqlSessionRoutingManager.removeRouteForSession(authenticatedUser, sessionId);
         final VizqlSession removed = m_sessions.remove(sessionId);
         // Already removed from tracking, so nothing left to destroy
         if (removed == null) {
            return;
         }

         // A failed native delete is only metered and logged, so cleanUp and the observer
         // notifications still run and the logged status stays false.
         boolean deleteNativeSessionStatus = false;
         try {
            deleteNativeSessionStatus = destroyNativeSession(session.getSessionId());
         }
         catch (Exception ex) {
            Instrumentation.meter("vizqlserver.session.exceptions.destroy_session_error_on_worker");
            String errorMsg = LogInfoBuilder.newBuilder("destroy-native-session-error").add(session).add(ex).build();
            m_logger.error(errorMsg, ex);
         }
         session.cleanUp();
         onSessionDeleted(authenticatedUser, sessionId);

         String info = LogInfoBuilder.newBuilder("session-destroyed")
                                     .add(session)
                                     .add("queue_count", m_vizqlSessionJobPool.getQueueSize())
                                     .add("status", deleteNativeSessionStatus).build();
         m_logger.info(info);
      }
      catch (SessionBusyException ex) {
         rescheduleDestroySession(session);
      }
      catch (Exception ex) {
         Instrumentation.meter("vizqlserver.session.exceptions.destroy_session_error");
         String errorMsg = LogInfoBuilder.newBuilder("destroy-session-error").add(session).add(ex).build();
         m_logger.error(errorMsg, ex);
      }
   }

   /**
    * Returns false for an unknown session, for a deferred bootstrap, or for any exception,
    * including failing to get the lock within the timeout. Returns true only after the native
    * checkpoint call has returned.
    */
   @Override
   public boolean checkpointSession(final VqlSessionId vizqlSessionId, Session.CheckpointSessionParams.CheckpointSessionReason reason) {
      VizqlSession session = findSessionInternal(vizqlSessionId);
      if (session == null) {
         return false;
      }
      final String LOG_RESULT_KEY = "result";
      LogInfoBuilder builder = LogInfoBuilder.newBuilder(getCheckpointActivityName(reason)).add(session);
      // The false flag here, unlike destroySession's true, is passed to lockSessionForDeferredJob
      // while the session stays tracked.
      try (AutoCloseable c = session.lockSessionForDeferredJob(m_sessionExpiryLockTimeout, false)) {
         if (session.hasDeferredBootstrap()) {
            String info = builder.add(LOG_RESULT_KEY, "deferred-bootstrap").build();
            m_logger.info(info);
            return false;
         }
         Session.CheckpointSessionParams.Builder checkpointSessionParams = Session.CheckpointSessionParams.newBuilder()
                                                                                          .setSessionId(vizqlSessionId.toProto())
                                                                                          .setReason(reason);
         checkpointNativeSession(checkpointSessionParams.build());
         String info = builder.add(LOG_RESULT_KEY, "success").add("queue_count", m_vizqlSessionJobPool.getQueueSize()).build();
         m_logger.info(info);
      }
      catch (Exception ex) {
         String errorMetricName = getCheckpointErrorName(reason);
         Instrumentation.meter(errorMetricName);
         String info = builder.add(LOG_RESULT_KEY, "exception").add(ex).build();
         m_logger.warn(info);
         return false;
      }
      return true;
   }

   private String getCheckpointErrorName(final Session.CheckpointSessionParams.CheckpointSessionReason reason) {
      // For example, INACTIVITY gives "inactivity-checkpoint", which becomes
      // "vizqlserver.session.exceptions.inactivity_checkpointcheckpoint_exception".
      return "vizqlserver.session.exceptions." + getCheckpointActivityName(reason).replace('-', '_') + "checkpoint_exception";
   }

   private String getCheckpointActivityName(final Session.CheckpointSessionParams.CheckpointSessionReason reason) {
      String activityName;
      // Any reason not listed, including values added later, falls to "unknown-checkpoint", so a
      // log and metric name is always produced.
      switch (reason) {
         case INACTIVITY:
            activityName = "inactivity-checkpoint";
            break;
         case EDIT_COUNT_ROLLOVER:
            activityName = "edit-rollover-checkpoint";
            break;
         case PRE_EXTRACT_CREATION:
            activityName = "pre-extract-checkpoint";
            break;
         case POST_EXTRACT_CREATION:
            activityName = "post-extract-checkpoint";
            break;
         case USER_DESTROYED_SESSION:
            activityName = "destroy-checkpoint";
            break;
         default:
            activityName = "unknown-checkpoint";
            break;
      }
      return activityName;
   }


   @Override
   protected Logger getLogger() {
      return m_logger;
   }

   @Override
   protected IAppConfig getAppConfig() {
      return m_app;
   }

   /**
    * Every expire job, both the first deletion and each retry, goes through this method to the
    * shared job pool.
    */
   @Override
   protected ScheduledFuture<?> add(VizqlSessionJob j) {
      return m_vizqlSessionJobPool.schedule(j);
   }
}
