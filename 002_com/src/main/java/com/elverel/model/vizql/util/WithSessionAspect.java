package com.elverel.model.vizql.util;

import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.UserNotFoundException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.vizql.exception.BadPasswordException;
import com.elverel.model.vizql.exception.FailedAuthorizationException;
import com.elverel.model.vizql.exception.InvalidRequestException;
import com.elverel.model.vizql.exception.NoPermissionException;
import com.elverel.model.vizql.exception.SessionLimitReachedException;
import com.elverel.model.vizql.exception.WrappedTableauException;
import com.elverel.model.vizql.exception.oauth.OAuthUnsupportedException;
import com.elverel.model.vizql.exception.offlineview.OfflineModeUnavailableException;
import com.elverel.model.vizql.session.IImmutableVizqlSession;
import com.elverel.model.vizql.session.IVizqlSession;
import com.elverel.model.vizql.session.IVizqlSessionManager;
import com.elverel.model.vizql.session.VizqlParams;
import com.elverel.model.workgroup.util.SessionSite;
import com.elverel.nativeapi.dll.VQLSessionPtr;
import com.elverel.nativeapi.exceptions.AsyncTaskCancelException;
import com.elverel.nativeapi.exceptions.CommandDeniedException;
import com.elverel.nativeapi.exceptions.DataSourceException;
import com.elverel.nativeapi.exceptions.FederatedDataSourceException;
import com.elverel.nativeapi.exceptions.FileAccessDeniedException;
import com.elverel.nativeapi.exceptions.ImmutableSessionException;
import com.elverel.nativeapi.exceptions.InvalidSheetIdException;
import com.elverel.nativeapi.exceptions.OfflineModeNotPossibleException;
import com.elverel.nativeapi.exceptions.ResourceGovernorException;
import com.elverel.nativeapi.exceptions.TableauException;
import com.elverel.nativeapi.exceptions.TableauOutOfMemoryException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.DeclarePrecedence;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The precedence list makes this aspect wrap the other three, so the session is found, checked and
 * set on the params before the capability, layout and view advice run.
 */
@Aspect
@DeclarePrecedence("WithSessionAspect, WithCapabilitiesAspect, WithLayoutAspect, WithViewAspect")
public class WithSessionAspect{

    /** The single instance, as the AspectJ weaver gives a singleton aspect. */
    private static final WithSessionAspect ajc$perSingletonInstance = new WithSessionAspect();

    public static WithSessionAspect aspectOf() {
        return ajc$perSingletonInstance;
    }

    public static boolean hasAspect() {
        return true;
    }

    private static Logger s_logger = LoggerFactory.getLogger(WithSessionAspect.class);

    @Autowired
    protected IAppConfig m_app;

    @Autowired
    protected IVizqlSessionManager m_vizqlSessionManager;

    @Autowired
    protected ISiteService m_siteService;

    public interface ICallable {
        public Object call() throws Throwable;
    }

    /**
     * This holds either a return value or an exception, plus flags telling the caller whether to
     * retry once and whether to delete the session.
     */
    static class ErrorResponse {
        public boolean retry = false;
        public boolean destroySession = false;
        public Throwable exception = null;
        public Object retValue = null;

        public static ErrorResponse newResponse(Object retVal) {
            ErrorResponse response = new ErrorResponse();
            response.retValue = retVal;
            return response;
        }

        public static ErrorResponse newResponse(Throwable ex) {
            return newResponse(ex, /*destroySession*/false);
        }

        public static ErrorResponse newResponse(Throwable ex, boolean destroySession) {
            ErrorResponse response = new ErrorResponse();
            response.exception = ex;
            response.destroySession = destroySession;
            return response;
        }
    }

    @Around("execution(* com.elverel.model.vizql.service..*.*(..)) && " +
            "(@annotation(com.elverel.model.vizql.util.WithSession) || @annotation(com.elverel.model.vizql.util.WithLayout) || @annotation(com.elverel.model.vizql.util.WithView)) && " +
            "args(params,..)")
    public Object acquireAndReleaseSession(final ProceedingJoinPoint pjp, VizqlParams params) throws Throwable {
        // This matches only service methods whose first argument is VizqlParams. Calls arriving
        // here always ask for the worker lock, unless configuration turns it off below.
        return acquireAndReleaseSessionImpl(() -> pjp.proceed(), params, /* workerLock */true);
    }

    protected Object acquireAndReleaseSessionImpl(final ICallable pjp, VizqlParams params, boolean workerLock) throws Throwable {
        // push the vizql session id to the state to allow for logging
        State.setVqlSession(params.sessionId);

        // Remmebr the previous session if one exists since it's a stack
        IVizqlSession prevVizqlSession = params.getVizqlSession();
        // Nested advised calls can replace the params' session, so the previous session and its
        // lock flag are saved and put back in the finally block.
        boolean prevSessionHadWorkerLock = params.sessionHasWorkerLock();

        // Some special cases where we just can't handle, if a workaround can't be found.
        if (m_app.getBool("features.OutOfProcVizqlWorkerWorkarounds"))
        {
            // With this flag on, the lookup does not wait. The call is also made once with no
            // retry, and the current sheet is not recorded.
            workerLock = false;
        }

        // The session is closed when this block exits, which happens before the finally block
        // restores the previous session.
        try(IVizqlSession session = m_vizqlSessionManager.findAndLockSession(params.sessionId, /*wait*/workerLock)) {
            // The caller is checked against the session's owner before the session is attached to
            // the params. A mismatch throws, and the finally block still runs.
            securityLookupSessionCookie(m_app, session);
            params.setVizqlSession(session, workerLock);

            IAuthenticatedUser authUser = session.getAuthenticatedUser();

            ISite site = SessionSite.getSite();
            // The site is looked up again only off the show-view path, and only when none is
            // cached or the cached site is not the session user's site.
            if(!State.getIsShowViewPath() && (site == null || site.getId() != authUser.getSiteId()) ) {
                site = m_siteService.getSite(authUser);

                SessionSite.setSite(site);
            }

            ErrorResponse result = callJoinPointWithRetry(session, pjp, workerLock);
            if (result.exception != null) {
                if(result.destroySession) {
                    // The session is deleted before the error is rethrown, so a later request with
                    // this id cannot reuse it.
                    m_vizqlSessionManager.deleteSession(session.getSessionId());
                }
                throw result.exception;
            }
            else {
                if (workerLock) {
                    // add this meta data to the thread class as sheets will change.
                    VQLSessionPtr nativeSession = session.getNativeSession();
                    State.setCurrentSheet(nativeSession.GetSheetAttribute(nativeSession.GetActiveSheetName(), "REPOSITORY_URL"));
                }
                return result.retValue;
            }
        }
        finally {
            // Make sure we put things back the way we found them when we're done.
            params.setVizqlSession(prevVizqlSession, prevSessionHadWorkerLock);
        }
    }

    private ErrorResponse callJoinPointWithRetry(IVizqlSession session, final ICallable pjp, boolean workerLock) {
        // If the deferred bootstrap fails, the session is always destroyed and the call is never
        // retried, whatever flags the error carried.
        if (session.hasDeferredBootstrap()) {
            ErrorResponse response = runAndCatchErrors(session, () -> {
                session.performDeferredBootstrap();
                return null;
            }, /* bootstrap */true);
            if (response.exception != null) {
                response.retry = false;
                response.destroySession = true;
                return response;
            }
        }

        if (!workerLock) {
            // Passing false as the bootstrap flag means a Disconnect error here never resets the
            // data source or asks for a retry.
            return runAndCatchErrors(session, pjp, /* bootstrap */false);
        }

        // Otherwise, retry on specific errors, up to 1 retry.
        ErrorResponse result = runAndCatchErrors(session, pjp, /* bootstrap */true);
        if (!result.retry) {
            return result;
        }
        // Shared data is cloned before every retry, whatever the reason for it: an
        // immutable-session error or a data-source reset.
        session.getNativeSession().CloneSharedData();
        return runAndCatchErrors(session, pjp, /* bootstrap */true);
    }

    private ErrorResponse runAndCatchErrors(IVizqlSession session, ICallable pjp, boolean bootstrap) {
        try {
            return ErrorResponse.newResponse(pjp.call());
        } catch(CommandDeniedException ex) {
            // user doesn't have permission to ran command
            return ErrorResponse.newResponse(new PermissionDeniedException());
        } catch (ImmutableSessionException ex) {
            // Deep down in C++, essentially this was triggered by a modifying call
            // on a read only shared session.  Flag it for a retry after cloning to a private session.

            s_logger.info("Command not allowed on a shared session " + session.getSessionId().toString() +
                          ". Cloning to a private session and retrying.");

            // The original exception is kept, so when no retry is possible it is thrown unchanged,
            // and the session is not destroyed.
            ErrorResponse response = ErrorResponse.newResponse(ex);
            response.retry = true;
            return response;
        } catch(ResourceGovernorException ex) {
            // The resource governor deeply imbeded in native code tried to terminate
            // our operaion.  Destroy the session unless it was already bootstrapped.
            return ErrorResponse.newResponse(new SessionLimitReachedException(ex),
                !session.wasAlreadyBootstrapped());
        } catch(AsyncTaskCancelException ex) {
            // An operation called by the resource governor tried to terminate our
            // operation.  Destroy the session unless it was already bootstrapped.
            return ErrorResponse.newResponse(new SessionLimitReachedException(ex),
                    !session.wasAlreadyBootstrapped());
        } catch(FederatedDataSourceException ex) {
            // sometimes we have subsets of the errors reported in a FDS Exception
            // we want just the first exception.  If it results from the sqlproxy module
            // the exception will identify it, and we should extract the set of attributes
            // from the FDS exception Object.

            List<DataSourceException> innerExceptions = ex.getFailedConnectionsException();
            // Only the first failed connection is reported. Its attributes are copied from the
            // federated exception only when that exception's "class" attribute is sqlproxy,
            // ignoring case.
            if (!innerExceptions.isEmpty()) {
                Map<String, String> dsAttrs = new HashMap<>();

                if( ex.getAttribute("class").equalsIgnoreCase("sqlproxy")) {
                    // update the datasource object with the attributes from the sqlproxy module
                    Set<String> keys = ex.getAttributeKeys();
                    for( String key : keys) {
                        dsAttrs.put(key, ex.getAttribute(key));
                    }
                }
                return processDataSourceException(session, innerExceptions.get(0), dsAttrs, bootstrap);
            }
            else {
                // With no inner failures, the federated exception is handled as a plain data
                // source error with no extra attributes.
                return processDataSourceException(session, ex, new HashMap<String, String>(), bootstrap);
            }
        } catch (DataSourceException ex) {
            // Keep this catch below the federated one and above TableauException so that each
            // exception reaches its specific handling.
            return processDataSourceException(session, ex, new HashMap<String, String>(), bootstrap);
        } catch(FileAccessDeniedException ex) {
            return ErrorResponse.newResponse(new WrappedTableauException(ex));
        } catch(TableauOutOfMemoryException ex) {
            // Out of memory always destroys the session, even one that was already bootstrapped.
            return ErrorResponse.newResponse(new WrappedTableauException(ex), true);
        } catch(InvalidSheetIdException ex) {
            // we purposely let the sheetid go unvalidated to avoid extra lookups to the repository.
            // If the sheet isn't a valid resource, the native api is going to complain.
            return ErrorResponse.newResponse(new InvalidRequestException(ex));
        } catch(OfflineModeNotPossibleException ex){
            return ErrorResponse.newResponse(new OfflineModeUnavailableException());
        } catch(TableauException ex) {
            // Other native errors destroy the session only if it had not been bootstrapped before
            // this call.
            return ErrorResponse.newResponse(new WrappedTableauException(ex), !session.wasAlreadyBootstrapped());
        } catch (Throwable ex) {
            return ErrorResponse.newResponse(ex, !session.wasAlreadyBootstrapped());
        }
    }

    /**
     * When we get certain types of DataSourceExceptions, we can reset the data source so that a
     * retry will succeed. Note we don't destroy the session here and allow the retry to fix things.
     * <p>
     * We currently should only do this for worker sessions. Other sessions, such as thumbnail sessions
     * and show sheet sessions will be destroyed, so they are excluded from this logic.
     */
    private static boolean shouldResetDataSourceOnDataSourceException(IVizqlSession session, boolean worker) {
        // A reset needs all three conditions: a worker call, not the show-view path, and a session
        // that was already bootstrapped.
        if (!worker) {
            return false;
        }

        if (State.getIsShowViewPath()) {
            return false;
        }

        return session.wasAlreadyBootstrapped();
    }

    private ErrorResponse processDataSourceException(IVizqlSession session, DataSourceException ex, Map<String, String> dsAttrs, boolean bootstrap) {
        Throwable cause = ex;
        boolean authoring = session.getSessionType().isAuthoring();
        // Only a session that was not already bootstrapped is destroyed. A Disconnect retry
        // therefore never destroys, because a reset requires a bootstrapped session.
        boolean destroy = !session.wasAlreadyBootstrapped();
        boolean retry = false;

        switch(ex.getType()) {
            case NoPermission:
                cause = new NoPermissionException(ex);
                break;
            case BadPassword:
                // All three credential failures are mapped to BadPasswordException and carry the
                // sqlproxy attributes, if any were copied.
                cause = new BadPasswordException(ex, authoring, dsAttrs);
                break;
            case BadOAuthCredentials:
                cause = new BadPasswordException(ex, authoring, dsAttrs);
                break;
            case NoAssociatedCustomOAuthKey:
                cause = new BadPasswordException(ex, authoring, dsAttrs);
                break;
            case OAuthFailure:
                cause = new OAuthUnsupportedException(ex, authoring);
                break;
            case DataServerNoAuth:
                cause = new UserNotFoundException(CommonErrorCode.SITE_USER_NOT_FOUND, ex);
                break;
            case Disconnect:
                // This is the only case that asks for a retry. The exception is still sent back,
                // so it is thrown if no retry happens.
                retry = shouldResetDataSourceOnDataSourceException(session, bootstrap);
                if (retry) {
                    // Reset the data source connection so it recreates the connection on connection retry.
                    // This is a special case for already-bootstrapped sessions (e.g. authoring sessions).
                    // In normal cases, the session will disconnect its DS automatically when trying to
                    // reconnect.
                    session.getNativeSession().ResetDataSource(ex.getDataSourceName());
                }
                break;
            case FileHasBeenDeletedFromCloudDrive:
                cause = new NotFoundException();
            default:
                // we don't have an extended exception for it, just pass the data source exception all the way up
                break;
        }

        ErrorResponse response = ErrorResponse.newResponse(cause, destroy);
        response.retry = retry;
        return response;
    }

    public static void securityLookupSessionCookie(IAppConfig app, IImmutableVizqlSession vizqlSession) throws
        FailedAuthorizationException {
        // Validation is skipped only when both flags are off. If only the always-protect flag is
        // on, a warning is logged and validation goes ahead.
        if (!app.getBool("features.AlwaysProtectSessions") &&
            !app.getBool("vizqlserver.protect_sessions")) {
            return; // Lets make sure this runtime setting is enabled first and skip validation
        } else if (!app.getBool("vizqlserver.protect_sessions")) {
            s_logger.warn("vizqlserver.protect_sessions is now always true.");
        }

        IAuthenticatedUser authUser = vizqlSession.getAuthenticatedUser();
        // Guest sessions skip the comparison with the request user.
        if (authUser.isGuest()) {
            return;  // Guest sessions are not validated against the request user.
        }

        IAuthenticatedUser currentRequestUser = State.getAuthUser();

        if (currentRequestUser == null)
        {
            // When the session has a non-guest owner, a request with no authenticated user is
            // refused.
            throw new FailedAuthorizationException("Null Authenticated User");
        }

        // The request user must match the session owner on both user id and site id.
        if (authUser.getUserId() != currentRequestUser.getUserId()) {
            throw new FailedAuthorizationException("Mismatched Authenticated User");
        }

        if (authUser.getSiteId() != currentRequestUser.getSiteId()) {
            throw new FailedAuthorizationException("Mismatched Site Id");
        }
    }
}
