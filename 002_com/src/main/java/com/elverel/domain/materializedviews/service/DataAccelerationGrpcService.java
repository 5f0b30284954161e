/*
 * Serves two gRPC calls for view acceleration, each of which first reads the caller's actor from
 * the request and replies with a client-side argument error if none is present.
 * prefetchMaterializedViewCatalogEntries resolves the site from the actor's site LUID, loads the
 * user inside a single-site query, fetches materialized query rows for a workbook and view, and
 * maps each positional row into a catalog entry. saveRefreshedAt runs updateViewRefreshTime in a
 * single-site query for the actor's site. That method checks that the view is enabled, locks on
 * the user, site and view ids, then inserts or advances the stored refresh time. Any exception in
 * either call is turned into a gRPC error status on the observer.
 */
package com.elverel.domain.materializedviews.service;

import com.google.common.base.Stopwatch;
import com.google.common.collect.Lists;
import com.google.protobuf.util.Timestamps;
import com.vallalor.dataacceleration.v1.DataAccelerationServiceGrpc;
import com.vallalor.dataacceleration.v1.MaterializedViewCatalogEntry;
import com.vallalor.dataacceleration.v1.PrefetchMaterializedViewCatalogEntriesRequest;
import com.vallalor.dataacceleration.v1.PrefetchMaterializedViewCatalogEntriesResponse;
import com.vallalor.dataacceleration.v1.SaveRefreshedAtRequest;
import com.vallalor.dataacceleration.v1.SaveRefreshedAtResponse;
import com.vallalor.grpc.context.v1.ActorV1Context;
import com.vallalor.grpc.status.StatusServerFactory;
import com.vallalor.microservices.context.v1.IActor;
import com.vallalor.microservices.status.service.ErrorSource;
import com.vallalor.microservices.status.service.OperationArgumentInvalidException;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.elverel.core.grpc.SharedService;
import com.elverel.core.lock.ILockService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.materializedviews.dao.IMaterializedQueriesDao;
import com.elverel.domain.materializedviews.dao.IViewRefreshTimestampsDao;
import com.elverel.domain.materializedviews.entity.ViewRefreshedTimestampsEntity;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.instrumentation.Instrumented;

import io.grpc.stub.StreamObserver;

import java.time.Instant;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@SharedService
@Component
public class DataAccelerationGrpcService extends DataAccelerationServiceGrpc.DataAccelerationServiceImplBase {

  private static final Logger S_LOGGER = LoggerFactory.getLogger(DataAccelerationGrpcService.class);
  private final IViewRefreshTimestampsDao m_viewRefreshTimestampDao;
  private final ISingleSiteQueryHandler m_singleSiteQueryHandler;
  /**
   * Converts exceptions into the gRPC status errors that both calls send through onError.
   */
  private final StatusServerFactory m_statusServerFactory = new StatusServerFactory("monolith_grpc");
  private final MaterializationStateManager m_stateManager;
  private final ILockService m_lockingService;
  private final IMaterializedQueriesDao m_materializedQueriesDao;
  private final ISiteService m_siteService;
  private final IUserService m_userService;
  private final IAuthorizationService m_authorizationService;
  /**
   * Lock namespace; the user, site and view ids passed with it narrow the lock to one
   * refresh-timestamp row.
   */
  private static final String VIEW_REFRESHED_TIMESTAMPS_LOCK_STRING = "ViewRefreshedTimestamps";


  public DataAccelerationGrpcService(
    IViewRefreshTimestampsDao m_viewRefreshTimestampsDao,
    IMaterializedQueriesDao m_materializedQueriesDao,
    ISingleSiteQueryHandler m_singleSiteQueryHandler,
    MaterializationStateManager m_stateManager,
    ILockService m_lockingService,
    ISiteService m_siteService,
    IUserService m_userService,
    IAuthorizationService m_authorizationService
  ) {
    this.m_viewRefreshTimestampDao = m_viewRefreshTimestampsDao;
    this.m_singleSiteQueryHandler = m_singleSiteQueryHandler;
    this.m_stateManager = m_stateManager;
    this.m_lockingService = m_lockingService;
    this.m_materializedQueriesDao = m_materializedQueriesDao;
    this.m_siteService = m_siteService;
    this.m_userService = m_userService;
    this.m_authorizationService = m_authorizationService;
  }

  @Override
  @Instrumented("grpc.dataAccelerationService.prefetchMaterializedViewCatalogEntries")
  public void prefetchMaterializedViewCatalogEntries(
    PrefetchMaterializedViewCatalogEntriesRequest request,
    StreamObserver<PrefetchMaterializedViewCatalogEntriesResponse> responseObserver) {
    // Timing is logged after both a successful reply and a caught failure, because the catch block
    // does not return early; only the missing-actor path skips the log.
    Stopwatch timer = Stopwatch.createStarted();
    IActor actor = ActorV1Context.get(request);

    if (actor == null) {
      S_LOGGER.error("tableau-materialized-views: actor not found in grpc request");
      responseObserver.onError(m_statusServerFactory.getProtoException("prefetchMaterializedViewCatalogEntries",
        createOperationArgumentInvalidException("actor", "unable to find actor in request")));
      return;
    }

    int workbookId = request.getWorkbookId();
    int viewId = request.getViewId();

    // The empty list is only a default, since the try block replaces it before it is read.
    List<Object[]> materializedViewEntries = Lists.newArrayList();
    try {
      // The site id comes from the actor's site LUID here, while saveRefreshedAt uses
      // actor.getSiteId() directly.
      int siteId = m_siteService.getSiteByLuid(actor.getSiteLuid()).getId();
      materializedViewEntries = CheckedExceptionHandler.wrapUserVisibilityException(() ->
        m_singleSiteQueryHandler.makeSingleSiteQueryThrowsException(siteId, () -> {
          // The user is looked up with the site's authenticated service process user as the caller
          // and the actor's user LUID as the target, and the resulting id filters the materialized
          // queries.
          IUser user = m_userService.getUserForLuid(m_authorizationService.getAuthenticatedServiceProcessUser(siteId), actor.getUserLuid());
          return m_materializedQueriesDao.findMaterializedQueries(workbookId, viewId, user.getId());
        }));
      // All entries go out in one response message, followed at once by completion.
      responseObserver.onNext(buildMaterailziedViewsEntriesResponse(materializedViewEntries));
      responseObserver.onCompleted();
    } catch (Exception ex) {
      S_LOGGER.error("tableau-materialized-views: unable to prefetch materialized views entries", ex);
      responseObserver.onError(m_statusServerFactory.getProtoException("prefetchMaterializedViewCatalogEntries", ex));
    }

    timer.stop();
    S_LOGGER.info("tableau-materialized-views: materialized views prefetching took {} milliseconds.", timer.elapsed(TimeUnit.MILLISECONDS));
  }

  /**
   * Expects each row to hold seven strings at positions 0 to 6 and a Date at position 7, and an
   * empty list gives a response with no entries. A row with other types throws ClassCastException,
   * which the caller's catch reports as an error.
   */
  private PrefetchMaterializedViewCatalogEntriesResponse buildMaterailziedViewsEntriesResponse(List<Object[]> mvEntries) {
    PrefetchMaterializedViewCatalogEntriesResponse.Builder responseBuilder = PrefetchMaterializedViewCatalogEntriesResponse.newBuilder();
    for (Object[] materializedViewEntry : mvEntries) {
      MaterializedViewCatalogEntry.Builder entryBuilder = MaterializedViewCatalogEntry.newBuilder();
      entryBuilder.setMvIndexingKey((String) materializedViewEntry[0]);
      entryBuilder.setLogicalQuery((String) materializedViewEntry[1]);
      entryBuilder.setMetadata((String) materializedViewEntry[2]);
      entryBuilder.setMvConnectionAttributes((String) materializedViewEntry[3]);
      entryBuilder.setSourceConnectionAttributes((String) materializedViewEntry[4]);
      entryBuilder.setTableName((String) materializedViewEntry[5]);
      entryBuilder.setRelationXml((String) materializedViewEntry[6]);
      // Converts through epoch milliseconds, so a Date of 1500 ms becomes a Timestamp of 1 second
      // and 500000000 nanos.
      entryBuilder.setQueryExecutionTimestamp(Timestamps.fromMillis(((Date) materializedViewEntry[7]).getTime()));
      responseBuilder.addEntries(entryBuilder);
    }
    return responseBuilder.build();
  }

  @Override
  @Instrumented("grpc.dataAccelerationService.saveRefreshedAt")
  public void saveRefreshedAt(SaveRefreshedAtRequest request,
    StreamObserver<SaveRefreshedAtResponse> responseObserver) {
    IActor actor = ActorV1Context.get(request);

    if (actor == null) {
      S_LOGGER.error("tableau-materialized-views: actor not found in grpc request");
      responseObserver.onError(
        m_statusServerFactory.getProtoException("saveRefreshedAt", createOperationArgumentInvalidException("actor", "unable to find actor in request"))
      );
      return;
    }

    // The false default is never sent, because every exception path returns before the response is
    // built.
    boolean success = false;
    try {
      success = CheckedExceptionHandler.wrapUserVisibilityException(() ->
        m_singleSiteQueryHandler.makeSingleSiteQueryThrowsException(actor.getSiteId(),
          () -> {
            // The boolean from this lambda is passed out through both wrappers and becomes the
            // success flag in the response.
            return updateViewRefreshTimeWithLog(actor.getUserId(), actor.getSiteId(), request.getViewId(), request.getRefreshedAtMs());
          }));
    } catch (Exception ex) {
      S_LOGGER.error("tableau-materialized-views: unable to save view refresh timestamp", ex);
      responseObserver.onError(m_statusServerFactory.getProtoException("saveRefreshedAt", ex));
      return;
    }

    SaveRefreshedAtResponse response = SaveRefreshedAtResponse.newBuilder()
      .setSuccess(success).build();
    responseObserver.onNext(response);
    responseObserver.onCompleted();
  }

  /**
   * Logs only when updateViewRefreshTime reports a write, but returns true whatever that method
   * returned, so a skipped view still yields success true in the response.
   */
  private boolean updateViewRefreshTimeWithLog(int userId, int siteId, int viewId, long refreshedAtMs) {
    boolean success = updateViewRefreshTime(userId, siteId, viewId, refreshedAtMs);
    if (success) {
      S_LOGGER.info("tableau-materialized-views: saved refresh time for view with viewId {}", viewId);
    }
    return true;
  }

  /**
   * Declared to roll back on any exception and to join an existing transaction or start a new one.
   */
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  private boolean updateViewRefreshTime(int userId, int siteId, int viewId, long refreshedAtMs) {
    // Views that are not enabled for acceleration return before any lock is taken or row is read.
    if (!m_stateManager.isSheetEnabled(siteId, viewId)) {
      S_LOGGER.debug("tableau-materialized-views: skip saving refresh time for view with viewId {} as it is not opted-in for acceleration", viewId);
      return false;
    }

    // Converts the request's epoch milliseconds to a Date for comparison with the stored value and
    // for persistence.
    Date refreshedAt = Date.from(Instant.ofEpochMilli(refreshedAtMs));
    // lock on the key with string
    m_lockingService.lockOnStringsWithBlocking(VIEW_REFRESHED_TIMESTAMPS_LOCK_STRING, new String[] {
      String.valueOf(userId),
      String.valueOf(siteId),
      String.valueOf(viewId)
    });
    // The read follows the lock so that concurrent calls for the same user, site and view cannot
    // both find no row and both insert one.
    ViewRefreshedTimestampsEntity viewRefreshedTimestamp =
      m_viewRefreshTimestampDao.getByViewIdAndUserId(siteId, viewId, userId);

    // The stored time only moves forward, so with 1000 ms stored, a request for 900 ms or 1000 ms
    // changes nothing and 1200 ms replaces it.
    if (viewRefreshedTimestamp == null) {
      m_viewRefreshTimestampDao.persist(new ViewRefreshedTimestampsEntity(siteId, viewId, userId, refreshedAt));
    } else if (refreshedAt.after(viewRefreshedTimestamp.getRefreshedAt())) {
      // No persist call is made for this update, because the new time is set on the entity the DAO
      // returned.
      viewRefreshedTimestamp.setRefreshedAt(refreshedAt);
    }

    // Returns true after an insert, after an update and also when an older time was ignored.
    return true;
  }

  /**
   * Both calls use this to report a missing actor, marking the client as the error source and
   * naming the attribute.
   */
  private OperationArgumentInvalidException createOperationArgumentInvalidException(String attributeName, String errorMessage) {
    return (new OperationArgumentInvalidException.Builder())
      .withErrorSource(ErrorSource.Client)
      .withAttributeName(attributeName)
      .withMessage(errorMessage).build();
  }
}
