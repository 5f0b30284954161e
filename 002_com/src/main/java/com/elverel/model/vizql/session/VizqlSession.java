package com.elverel.model.vizql.session;

import com.google.common.base.Stopwatch;
import com.vallalor.vizqlworkerservice.proto.v1.Session;
import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerBootstrap;
import com.elverel.core.FeatureFlags;
import com.elverel.core.metrics.ServerMetrics;
import com.elverel.core.metrics.SessionMetricsInfo;
import com.elverel.domain.featureservice.IOnlineFeatureService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumentation;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.vizql.service.handler.BootstrapHandler;
import com.elverel.nativeapi.dll.VQLSessionPtr;
import com.elverel.nativeapi.exceptions.TableauException;
import com.elverel.nativeapi.session.VqlSessionId;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.Stack;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A VizqlSession guards access to a worker VQL session.
 *
 * Once locked you can:
 *   - read    mutable object properties - getUser, getWB etc.
 *   - update  mutable object properties.
 *
 * Asserts -
 * 1. We get the VQL Session only when locked once (no recursive locking)
 * 2. The VQL session is only valid when vqlSession state != null
 */
final class VizqlSession implements IVizqlSession {
    private static Logger s_logger = LoggerFactory.getLogger(VizqlSession.class);
    /**
     * Returned by getLoggingScope while no scope is pushed.
     */
    private static final LoggingScope S_DEFAULT_LOGGING_SCOPE = new LoggingScope();
    public static final String SESSION_INACTIVITY_DELAY_KEY = "vizqlserver.session.inactivity_s";
    public static final String SESSION_INACTIVITY_DELAY_FOR_AUTHORING_KEY = "vizqlserver.session.inactivity_authoring_s";
    public static final String INACTIVITY_CHECKPOINT_FEATURE_FLAG_KEY = "InactivityBasedCheckpoint";

    private final VizqlSessionAttributes m_attributes;

    private final VizqlSessionType m_sessionType;
    private final VizqlRetrieveMode m_retrieveMode;
    private final VqlSessionId m_sessionId;
    private final ISite m_site;         // ***immutable*** - same site for whole Session

    /* Unlike most other VizqlSession members, m_authUser is guarded by m_sessLock. */
    private IAuthenticatedUser m_authUser;

    //IMPORTANT: m_vqlSession value can be modified ONLY after locking the session!
    private volatile VQLSessionPtr m_vqlSession = null;  // volatile to prevent cached value for default init into caller threads when set
    private final VizqlSessionHandler m_vizqlSessionHandler;

    private final Stack<LoggingScope> m_loggingScope = new Stack<LoggingScope>();
    private final AtomicBoolean m_sessionGone = new AtomicBoolean(false);

    /* Guards m_authUser, the logging scope stack and the attribute reads below. */
    private final Object m_sessLock = new Object();

    /* session metrics per session; deleted in cleanUp */
    private final SessionMetricsInfo m_sessionMetricsInfo;
    private final IOnlineFeatureService m_featureService;

    private final int m_sessionLockTimeoutInSeconds;      // the timeout to wait for the lock to be acquired
    protected final ReentrantLock m_lock;

    // This value can only be safely modified by a thread that acquired m_lock!
    private final AtomicInteger m_deleteRetryCount = new AtomicInteger(0);

    // This value can only be safely modified by a thread that acquired m_lock!
    // Keeps tracks how many sessions are in flight
    private final AtomicInteger m_sessionsInFlight = new AtomicInteger(0);

    private boolean m_wasSessionAlreadyBootstraped = false;

    private final VizqlInteractionJobsManager m_vizqlInteractionJobsManager;

    /* The below two members m_bootstrapParamsBuilder and m_bootstrapHandler must only be accessed under m_lock. */
    private VizqlWorkerBootstrap.BootstrapWorkerParameters.Builder m_bootstrapParamsBuilder;
    private BootstrapHandler m_bootstrapHandler;

    /**
     * EnterLock treats a session marked as gone as an error; LeaveLock only skips extending its
     * lifetime.
     */
    private enum ExtendVizqlSessionLifetimeFlag {
        EnterLock, LeaveLock
    }

    /**
     * Marks the underlying VQL session as gone.
     */
    protected void markAsSessionGone() {
        m_sessionGone.set(true);
    }

    protected SessionMetricsInfo getSessionMetricsInfo() {
        return m_sessionMetricsInfo;
    }

    /**
     * Deletes the session metrics and marks the session as gone. Requires the session to be locked.
     */
    protected void cleanUp() {
        // isLocked() is true when any thread holds the lock, not only the calling thread.
        if (!(m_lock.isLocked())) {
            throw new TableauRuntimeException(
                    "cleanUp method must be called under lock",
                    new ServerStatusInfo(
                            new TableauErrorCode(-1630717201),
                            TableauErrorSource.NeedsClassification,
                            TableauStatusCode.UNKNOWN)
            );
        }

        m_sessionMetricsInfo.delete();
        markAsSessionGone();
    }

    //
    // This method is used to provide exclusive access to a jobs service.
    // A job that destroys the Session cancels the session's jobs while holding the lock,
    // so that no residual job can take the Session again afterwards.
    protected AutoCloseable lockSessionForDeferredJob(int timeoutInSeconds, boolean destorySession) {
        final boolean jobIsDestroySession = destorySession;

        // The cancel runs while the lock is held, so no other thread can be inside the session
        // while its jobs are cancelled.
        lockImpl(
            timeoutInSeconds,
            () -> {
                //
                // Cancel the jobs, if applicable, so that they are not able to fire a second
                // time and cause multiple clean-ups
                //
                if (jobIsDestroySession) {
                    m_vizqlInteractionJobsManager.cancel();
                }
            }
        );

        // Closing this only runs closeImpl with no action: unlike close(), it neither unlocks the
        // native session nor extends the session lifetime.
        return () -> closeImpl(() -> {});
    }

    private void extendVizqlSessionLifetime(ExtendVizqlSessionLifetimeFlag flag) {
        // If the expiration job is done, the session has expired. A session marked as gone is only
        // an error when entering the lock.
        if (m_vizqlInteractionJobsManager.expirationJobDone() || (flag == ExtendVizqlSessionLifetimeFlag.EnterLock && isSessionGone() )) {
            Instrumentation.meter("vizqlserver.session.exceptions.session_gone_expired");
            throw new SessionGoneException(getSessionId());
        }

        // Do not extend the lifetime of a session whose expiration job was cancelled or that is gone.
        if (m_vizqlInteractionJobsManager.expirationJobCancelled() || isSessionGone()) {
            return;
        }

        // Only a live session with a running expiration job gets here.
        m_vizqlInteractionJobsManager.defer();
        m_vizqlSessionHandler.getVizqlSessionRoutingManager().updateRouteForSession(getSessionId());
    }

    private void pushLoggingScope(LoggingScope loggingScope) {
        synchronized (m_sessLock) {
            m_loggingScope.push(loggingScope);
        }
    }

    private LoggingScope getLoggingScope() {
        synchronized (m_sessLock) {
            // The stack is shared by all threads, so before this thread pushes its own scope this
            // returns whatever scope is on top, or the default scope when the stack is empty.
            return m_loggingScope.isEmpty() ? S_DEFAULT_LOGGING_SCOPE : m_loggingScope.peek();
        }
    }

    private void popLoggingScope() {
        synchronized (m_sessLock) {
            if (m_loggingScope.isEmpty())
                throw new VizqlSessionLogicException("Logging scope must be pushed first", m_sessionId);

            m_loggingScope.pop();
        }
    }

    protected void ensureLocked() {
        // This checks the native VQL session set by lockVQLSession, not m_lock.
        if (m_vqlSession == null) {
            throw new VizqlSessionLogicException(
                    "Programmer error! The object must be locked first!!",
                    m_sessionId);
        }
    }

    @Instrumented("vizqlserver.session.try_lock")
    private void lockReentrantLock(final int lockTimeout) {
        Stopwatch stopwatch = Stopwatch.createStarted();
        // we just lock the session
        // we get the vql session further down when needed.
        String tryLockResult = "";
        try {
            // On timeout this throws SessionBusyException; the lock is not held in that case.
            if (!m_lock.tryLock(lockTimeout, TimeUnit.SECONDS)) {
                tryLockResult = "lockNotAcquired: session_busy";
                Instrumentation.meter("vizqlserver.session.exceptions.session_busy");
                throw new SessionBusyException(this, getLoggingScope().getRequestId());
            }

            tryLockResult = "lockAcquired";
        }
        catch (InterruptedException e) {
            tryLockResult = "lockNotAcquired: interrupt_on_lock";
            Instrumentation.meter("vizqlserver.session.exceptions.interrupt_on_lock");
            throw new TableauRuntimeException(
                    new ServerStatusInfo(new TableauErrorCode(-1206844920),
                            TableauErrorSource.NeedsClassification,
                            TableauStatusCode.UNKNOWN),
                    e);
        }
        finally {
            // Logs in every outcome, including busy and interrupted, with the elapsed wait time.
            stopwatch.stop();
            s_logger.info(String.format(
                    "lockReentrantLock: Internal Java try lock result=%s, tryLockTime='%d' milliseconds, vqlSessionId=%s",
                    tryLockResult, stopwatch.elapsed(TimeUnit.MILLISECONDS),
                    m_sessionId.toString()));
        }
    }

    private void unlockRentrantLockAndClearLoggingScope() {
        try {
            // The unlock sits in finally so that the lock is released even when the pop throws on
            // an empty stack.
            popLoggingScope();
        }
        finally {
            m_lock.unlock();
        }
    }

    protected void waitForLocksQueueToEmpty() {
        if (isSessionGone()) {
            Instrumentation.meter("vizqlserver.session.exceptions.session_gone");
            throw new SessionGoneException(getSessionId());
        }

        boolean lockWaitQueueNotEmpty = true;
        // Each round takes and releases the lock; with a fair lock, threads already queued get it
        // first, so the loop ends only when no other thread was waiting while this thread held it.
        // Every round may throw SessionBusyException on timeout.
        while (lockWaitQueueNotEmpty) {
            lockReentrantLock(m_sessionLockTimeoutInSeconds);
            try {
                lockWaitQueueNotEmpty = m_lock.hasQueuedThreads();
            }
            finally {
                // A plain unlock, because this path never pushed a logging scope.
                m_lock.unlock();
            }
        }
    }

    protected int incrementDeleteRetryCount() {
        // Returns the new count, so the first call returns 1.
        return m_deleteRetryCount.incrementAndGet();
    }

    private boolean computeFeatureFlagValue(String featureFlag) {
        boolean propsValue = FeatureFlags.isFeatureFlagSet(m_vizqlSessionHandler.getAppConfig(), featureFlag);
        // The app config value is only the default; the feature service treatment for this user
        // and site takes precedence.
        return m_featureService.getTreatmentBooleanWithDefault(featureFlag, m_authUser.getUser().getLuid(), m_site.getLuid(), propsValue);
    }

    /**
     * Creating a session requires session_type.
     * @param vizqlSessionHandler
     * @param sessionId
     * @param authUser
     * @param attributes
     * @param sessionParams
     * @param site
     * @param featureService
     */
    VizqlSession(
                 VizqlSessionHandler vizqlSessionHandler,
                 VqlSessionId sessionId,
                 IAuthenticatedUser authUser,
                 VizqlSessionAttributes attributes,
                 Session.CreateSessionParameters sessionParams,
                 ISite site,
                 IOnlineFeatureService featureService)
    {
        m_vizqlSessionHandler = vizqlSessionHandler;
        m_sessionId = sessionId;

        m_authUser = authUser;
        m_site = site;
        m_attributes = attributes;

        m_sessionType = VizqlSessionType.fromProto(sessionParams.getSessionType());

        m_retrieveMode = VizqlRetrieveMode.fromProto( sessionParams.getWorkbookMetadata().getRetrieveMode());

        m_sessionMetricsInfo = ServerMetrics.getSessionMetricsInfo();

        // Fair lock: waiting threads get the lock in arrival order, which waitForLocksQueueToEmpty
        // relies on to let every queued thread run before it returns.
        m_lock = new ReentrantLock(true);

        m_featureService = featureService;

        // Lets the attributes read the last admin view sheet link from the native session.
        m_attributes.setNattiveAttributeGetter(() -> getNativeSession().GetLastAdminViewSheetLink());

        // Attribute access requires the VizqlSession lock to be held
        attributes.setAttributeAccessCheck(() -> {
            // isLocked() reports whether any thread holds the lock, not whether the caller does.
            if (!(m_lock.isLocked())) {
                throw new VizqlSessionLogicException(
                        "Programmer error! The VizqlSession lock must be taken first!!",
                        getSessionId());
            }
        });

        m_sessionLockTimeoutInSeconds =  m_vizqlSessionHandler.getAppConfig().getInt("vizqlserver.session.lock_timeout_s");

        //The Interaction checkpoint job schedule is set only when all the following criteria are satisfied:
        //1. Only for Non-Guest Sessions
        //2. Only when the inactivity based checkpoint feature flag is on
        if (!m_authUser.isGuest() && computeFeatureFlagValue(INACTIVITY_CHECKPOINT_FEATURE_FLAG_KEY)) {
            String inactivityKey = SESSION_INACTIVITY_DELAY_KEY;
            //If session is autosave(i.e. authoring) use separate inactivity delay
            if (m_retrieveMode == VizqlRetrieveMode.AUTO_SAVE) {
                inactivityKey = SESSION_INACTIVITY_DELAY_FOR_AUTHORING_KEY;
            }
            // As with the flag, the app config value for the chosen key is only the default for
            // the feature service treatment.
            int inactivityTimeoutForCheckpointJobs = m_featureService.getTreatmentIntWithDefault(inactivityKey,
                    m_authUser.getUser().getLuid(), m_site.getLuid(),
                    m_vizqlSessionHandler.getAppConfig().getInt(inactivityKey));
            m_vizqlInteractionJobsManager = new VizqlInteractionJobsManager(
                    m_vizqlSessionHandler,
                    this,
                    new VizqlSessionJobParameters(
                            VizqlSessionJobParameters.JobType.CHECKPOINT,
                            inactivityTimeoutForCheckpointJobs, TimeUnit.SECONDS),
                    VizqlSessionJob.getDefaultExpirySessionJobParams(vizqlSessionHandler));
        }
        else {
            m_vizqlInteractionJobsManager = new VizqlInteractionJobsManager(
                    m_vizqlSessionHandler,
                    this,
                    VizqlSessionJob.getDefaultExpirySessionJobParams(vizqlSessionHandler));
        }
    }

    /**
     * Creates a new session with the given id, user and site, using the same session type
     * and a copy of this session's attributes.
     * @param newSessionId
     * @param authUser
     * @param site
     * @return the new session
     */
    protected VizqlSession copy(VqlSessionId newSessionId, IAuthenticatedUser authUser, ISite site) {
        Session.CreateSessionParameters.Builder paramsBuilder =
            Session.CreateSessionParameters.newBuilder();
        // Only the session type is set, so the copy's retrieve mode is derived from the default
        // workbook metadata, not from this session's.
        paramsBuilder.setSessionType(getSessionType().toProto());

        VizqlSession newSess =
            new VizqlSession(
                m_vizqlSessionHandler,
                newSessionId,
                authUser,
                m_attributes.copy(),
                paramsBuilder.build(),
                site,
                m_featureService);

        return newSess;
    }

    @Override
    public VizqlSessionType getSessionType() {
        return m_sessionType;
    }

    @Override
    public VqlSessionId getSessionId() {
        return m_sessionId;
    }

    /*
     *  Returns whether the session is marked as gone or not.  NOTE: if the session is newly created and has
     *  not been successfully bootstrapped and/or locked yet, this method may incorrectly tell you that the
     *  session is good even though it may be garbage.
     */
    @Override
    public boolean isSessionGone() {
        return m_sessionGone.get();
    }

    @Override
    public VQLSessionPtr getNativeSession() {
        ensureLocked();
        return m_vqlSession;
    }

    @Override
    public IVizqlSessionAttributes getAttributes() {
        return m_attributes;
    }

    private void enforceObjectIsLocked(String calledMethodName) {
        if (! m_lock.isLocked()) {
            throw new TableauRuntimeException(
                    calledMethodName+"() must be called under lock",
                    new ServerStatusInfo(
                            new TableauErrorCode(-1388391971),
                            TableauErrorSource.NeedsClassification,
                            TableauStatusCode.UNKNOWN)
            );
        }
    }

    // must be called under lock!
    @Override
    public void performDeferredBootstrap() {
        enforceObjectIsLocked("performDeferredBootstrap");

        if (m_bootstrapParamsBuilder != null) {
            // Records whether this thread holds the native session, so it is released only for the
            // bootstrap call and taken back afterwards.
            boolean alreadyNativeLocked = m_vqlSession != null;

            try {
                // bootstrap params stuff
                VizqlWorkerBootstrap.BootstrapWorkerParameters boostrapWkParams = m_bootstrapParamsBuilder.build();
                if (alreadyNativeLocked) {  // only unlock if previously locked by us
                    m_vqlSession = null;
                    m_vizqlSessionHandler.unlockSession(m_sessionId);
                }

                // Runs with the native session released.
                m_bootstrapHandler.performDeferredBootstrap(this, boostrapWkParams);

                if (alreadyNativeLocked) {
                    m_vqlSession = m_vizqlSessionHandler.lockSession(m_sessionId);
                }
            } finally {
                // Cleared in finally, so a deferred bootstrap is attempted at most once, even if
                // it fails.
                m_bootstrapParamsBuilder = null;
                m_bootstrapHandler = null;
            }
        }
    }

    // must be called under lock!
    @Override
    public void setParamsForDeferredBootstrap(
            VizqlWorkerBootstrap.BootstrapWorkerParameters.Builder boostrapWkParamsBuilder,
            BootstrapHandler bootstrapHandler) {
        enforceObjectIsLocked("setParamsForDeferredBootstrap");
        m_bootstrapParamsBuilder = boostrapWkParamsBuilder;
        m_bootstrapHandler = bootstrapHandler;
    }

    // must be called under lock!
    @Override
    public boolean hasDeferredBootstrap() {
        enforceObjectIsLocked("hasDeferredBootstrap");
        return m_bootstrapParamsBuilder != null;
    }

    @Override
    public ISite getSite() {
        return m_site;
    }

    /**
     * Takes the session lock, pushes a logging scope and runs the given action.
     * If anything fails, the lock is released again.
     *
     * NOTE: We do not return a VQL Session, just a VizqlSession.
     * @param timeout
     * @return
     */
    protected IVizqlSession lockImpl(int timeout, Runnable functor) {
        // The lock is taken before the try block, so a timeout or interrupt here never reaches the
        // finally clause and never unlocks a lock this thread does not hold.
        lockReentrantLock(timeout);

        // Stays true until the functor has run and the in-flight count is updated; any exception
        // before that pops the scope and releases the lock again.
        boolean error = true;
        try {
            pushLoggingScope(new LoggingScope(getAuthenticatedUser(), getSite(), getSessionId()));
            functor.run();

            // Incremented only on success, after the functor; closeImpl always decrements, so
            // every successful lockImpl must be paired with exactly one closeImpl.
            int inflight = m_sessionsInFlight.incrementAndGet();

            // report In-flight
            Instrumentation.meter("vizqlserver.session.sessions_in_flight", inflight);

            error = false;
            return this;
        }
        catch (SessionGoneException e) {
            Instrumentation.meter("vizqlserver.session.exceptions.session_gone");
            throw e;
        }
        catch (VizqlSessionLogicException e) {
            throw e;
        }
        catch (TableauException e) {
            // exception comes from native code
            // once we get an exception from native, we report the session as gone
            Instrumentation.meter("vizqlserver.session.exceptions.session_busy_on_worker");
            SessionGoneException ex = new SessionGoneException(this,e);
            throw ex;
        }
        catch (Exception e) {
            // any other failure also reports the session as gone
            Instrumentation.meter("vizqlserver.session.exceptions.session_gone_on_worker");
            SessionGoneException ex = new SessionGoneException(this,e);
            throw ex;
        }
        finally {
            if (error) {
                unlockRentrantLockAndClearLoggingScope();
            }
        }
    }

    protected IVizqlSession lockVQLSession() {
        // Native locking is not recursive: a second call without unlockVQLSession throws.
        if (m_vqlSession != null)
            throw new VizqlSessionLogicException("Session already locked", m_sessionId);

        m_vqlSession = m_vizqlSessionHandler.lockSession(m_sessionId);
        return this;
    }

    protected void unlockVQLSession() {
        ensureLocked();
        // Cleared before the handler unlocks, so getNativeSession fails from here on even if the
        // handler call throws.
        m_vqlSession = null;
        m_vizqlSessionHandler.unlockSession(m_sessionId);
    }

   @Override
    public IVizqlSession lock(boolean workerLock) {
       return lockImpl(m_sessionLockTimeoutInSeconds,
                       () -> { try (WorkerLock lock = WorkerLock.lockWorker(this, workerLock)) {
                        extendVizqlSessionLifetime(ExtendVizqlSessionLifetimeFlag.EnterLock);
                        // Reached only if the lifetime check did not throw; if it throws, the
                        // try-with-resources closes the worker lock as usual.
                        lock.doNotUnlock();
                       }
           });
    }

    @Override
    public IVizqlSession lock() {
        return lock(false);
    }

    @Override
    public void unlock() {
        close();
    }

    public void closeImpl(Runnable functor) {
        try {
            functor.run();
        }
        catch (Exception e) {
            Instrumentation.meter("vizqlserver.session.exceptions.unlock_errors");
            throw e;
        }
        finally {
            // Runs even if the functor throws, so the in-flight count and the lock are always
            // released.
            int inflight = m_sessionsInFlight.decrementAndGet();
            // report In-flight
            Instrumentation.meter("vizqlserver.session.sessions_in_flight", inflight);

            unlockRentrantLockAndClearLoggingScope();
        }
    }

    @Override
    public void close() {
        closeImpl(() -> {
                // The native session is released first, then the Java lock is checked and the
                // lifetime extended.
                if (m_vqlSession != null) {
                    unlockVQLSession();
                }

                if (! m_lock.isLocked()) {
                    throw new VizqlSessionLogicException(
                            "Programmer error! The VizqlSession lock must be taken first!!",
                            getSessionId());
                }
                // With LeaveLock a session marked as gone does not throw; it only skips the
                // extension. An expired session still throws.
                extendVizqlSessionLifetime(ExtendVizqlSessionLifetimeFlag.LeaveLock);
           });
    }

    @Override
    public IAuthenticatedUser getAuthenticatedUser() {
        synchronized (m_sessLock) {
            return m_authUser;
        }
    }

    protected void syncAuthenticatedUser(IAuthenticatedUser u) {
        synchronized (m_sessLock) {
            m_authUser = u;
        }
    }

    @Override
    public String getWorkbookName() {
        synchronized (m_sessLock) {
            return m_attributes.m_workbookName;
        }
    }

    @Override
    public Integer getWorkbookId() {
        synchronized (m_sessLock) {
            return m_attributes.m_workbookId;
        }
    }

    @Override
    public boolean hadDraftWhenCreated() {
        synchronized (m_sessLock) {
            return m_attributes.m_draftExists;
        }
    }

    @Override
    public boolean wasAlreadyBootstrapped() {
        return m_wasSessionAlreadyBootstraped;
    }

    @Override
    public void markAsBootstrapped() {
        m_wasSessionAlreadyBootstraped = true;
    }
}
