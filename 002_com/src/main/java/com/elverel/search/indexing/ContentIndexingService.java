/*
 * Keeps the content exploration search index in step with server content. Indexing first checks
 * that the caller is a service process user. It then turns each searchable item into an upsert
 * record keyed by a URI built from its site LUID, content type and LUID, dedupes the batch and
 * sends it through a newly built client; once the upsert completes, sync tokens are saved on a
 * shared pool under the transaction logger aspect. Deletions use the same kind of client, either
 * by type and id list or by ContentFilter queries built with the inner DeleteContentOperation, and
 * both go through a shared BatchDeletionRetryer.
 */
package com.elverel.search.indexing;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.vallalor.contentexploration.client.ContentExplorationClient;
import com.vallalor.contentexploration.client.ContentFilter;
import com.vallalor.contentexploration.client.ContentFilter.IBuildable;
import com.vallalor.contentexploration.client.ContentFilter.IGroupLevelBuilder;
import com.vallalor.contentexploration.client.ContentFilter.ITopLevelBuilder;
import com.vallalor.contentexploration.client.UpsertContentData;
import com.vallalor.contentexploration.client.data.ContentResponse;
import com.vallalor.voltron.types.ISearchableContent;
import com.vallalor.voltron.types.fieldsets.IUseTableauIdentifiers;
import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.authorization.IPermission;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.solr.ISearchableContentMapper;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.search.IContentExplorationClientFactory;
import com.elverel.search.dao.IContentSyncTokenDao;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

@Component
public class ContentIndexingService implements IContentIndexingService {

        private final Logger m_logger = LoggerFactory.getLogger(ContentIndexingService.class);

        private final IAuthorizationService m_authorizationService;
        private final IContentExplorationClientFactory m_contentExplorationClientFactory;
        /**
         * Sync token DAOs keyed by name. The delete path looks one up by the content type plus
         * "-sync-token-dao", and after each upsert the whole map is handed to the
         * SyncTokenUpdater.
         */
        private final Map<String, IContentSyncTokenDao> m_syncTokenDaoMap;
        private final IFeatureActivationService m_featureActivationService;
        /**
         * Built here rather than injected, so one instance serves every batch that the pool
         * threads process.
         */
        private final SyncTokenUpdater m_syncTokenUpdater;

        @Autowired
        public ContentIndexingService(IAuthorizationService authorizationService,
                IContentExplorationClientFactory contentExplorationClientFactory,
                Map<String, IContentSyncTokenDao> syncTokenDaoMap,
                IFeatureActivationService featureActivationService) {
            m_authorizationService = authorizationService;
            m_contentExplorationClientFactory = contentExplorationClientFactory;
            m_syncTokenDaoMap = syncTokenDaoMap;
            m_featureActivationService = featureActivationService;
            m_syncTokenUpdater = new SyncTokenUpdater();
        }

        /**
         * Fetches explicit permissions for the given content in one authorization call and stores
         * each one in the result. It then lets the result apply inherited project leader overrides
         * and logs each line that step reports. An empty id collection skips both steps and
         * returns a result with nothing put into it; a null collection throws on size().
         */
        @SuppressWarnings("unchecked")
        public ExplicitIndexingPermissions getExplicitPermissions(
                final IAuthenticatedUser serviceProcessUser,
                final AuthorizableType authorizableType,
                final Collection<Integer> contentIds) {
            final ExplicitIndexingPermissions explicitIndexingPermissions = new ExplicitIndexingPermissions();
            if (contentIds.size() > 0) {
                final Collection<IPermission> perms = m_authorizationService
                        .fetchPermissionsForContents(serviceProcessUser, authorizableType, contentIds);
                perms.forEach(explicitIndexingPermissions::put);
                // A null return is tolerated here and simply logs nothing.
                final Collection<String> overrideLog =
                        explicitIndexingPermissions.applyInheritedProjectLeaderOverrides();
                if (overrideLog != null) {
                    for (final String msg : overrideLog) {
                        m_logger.info(msg);
                    }
                }
            }

            return explicitIndexingPermissions;
        }

        /**
         * Single-item form. The permission check runs first, so a non-service user gets a
         * PermissionDeniedException before any client is built.
         */
        public CompletableFuture<Void> indexContent(final IAuthenticatedUser serviceProcessUser,
                final ISearchableContent content) {
            checkPermissions(serviceProcessUser);

            return indexContent(Collections.singletonList(content));
        }

        /**
         * Only service process users may index or delete. Any other user causes a
         * PermissionDeniedException naming its user id, thrown synchronously rather than through a
         * returned future.
         */
        private void checkPermissions(final IAuthenticatedUser serviceProcessUser) {
            if (!serviceProcessUser.isServiceProcessUser()) {
                throw new PermissionDeniedException(
                    CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User id " + serviceProcessUser.getUserId() + " is not a service process user.");
            }
        }

        @Override
        public CompletableFuture<Void> indexContent(
                final IAuthenticatedUser serviceProcessUser,
                final List<ISearchableContent> contentToIndex) {
            checkPermissions(serviceProcessUser);

            return indexContent(contentToIndex);
        }

        /**
         * Shared by both public indexing forms after their permission check. Failures to build the
         * client or to prepare items are logged and yield an already completed future, so callers
         * learn of them only through the log.
         */
        private CompletableFuture<Void> indexContent(final List<ISearchableContent> contentToIndex) {
            // Setup CRASS client
            ContentExplorationClient contentExplorationClient;
            // A fresh client is built per call. If building it throws, nothing is sent and the
            // result completes normally with null.
            try {
                contentExplorationClient = m_contentExplorationClientFactory
                        .buildContentExplorationClient();
            } catch (final Exception e) {
                m_logger.error("Failed to construct content exploration client for indexing", e);
                return CompletableFuture.completedFuture(null);
            }
            // Items that fail preparation are dropped here, so the batch may be shorter than the
            // input.
            final BatchUpsertArtifacts batchUpsertArtifacts = setupBatchArtifacts(contentToIndex);

            // Dedupe the batch for indexing to avoid sending duplicated data to CRASS
            batchUpsertArtifacts.dedupeContentKeepingLast();

            // If no item survived preparation, no request is made.
            if (batchUpsertArtifacts.contentBatch.size() == 0) {
                return CompletableFuture.completedFuture(null);
            }
            return batchUpsert(contentExplorationClient, batchUpsertArtifacts);
        }

        /**
         * Converts each input into UpsertContentData carrying the item, its URI string and the
         * LUIDs of all its owners. Each item is handled on its own: one that lacks either
         * interface, or whose preparation throws, is logged with its type and id and skipped while
         * the rest continue.
         */
        private BatchUpsertArtifacts setupBatchArtifacts(
                final List<ISearchableContent> contentToIndex) {
            final BatchUpsertArtifacts batchUpsertArtifacts = new BatchUpsertArtifacts();
            for (final ISearchableContent content : contentToIndex) {
                try {
                    // Both casts below depend on these two instanceof checks; an item failing
                    // either check is skipped, not thrown.
                    if (!(content instanceof ISearchableContentMapper)) {
                        m_logger.error(
                                "Error indexing (prep stage) content argument must implement ISearchableContentMapper "
                                        + content.getContentType() + " with id:" + content.getId());
                        continue;
                    }
                    if (!(content instanceof IUseTableauIdentifiers)) {
                        m_logger.error(
                                "Error indexing (prep stage) content argument must implement IUseTableauIdentifiers "
                                        + content.getContentType() + " with id:" + content.getId());
                        continue;
                    }
                    final Set<Long> allOwnerLuids = ((ISearchableContentMapper) content).getAllOwners();

                    // Guaranteed to implement ISearchableContentMapper and IUseTableauIdentifiers
                    final IUseTableauIdentifiers tableauIdentifiers = (IUseTableauIdentifiers) content;
                    // A URISyntaxException from the URI builder falls into the catch below and
                    // drops only this item.
                    final URI uri = buildContentUri(content, tableauIdentifiers);
                    batchUpsertArtifacts.contentBatch
                            .add(new UpsertContentData(content, uri.toString(), allOwnerLuids));


                } catch (final Exception e) {
                    m_logger.error("Error indexing (prep stage) " + content.getContentType()
                            + " with id:" + content.getId(), e);
                }
            }
            return batchUpsertArtifacts;
        }

        /**
         * Delegates to the client's static builder with the site LUID, content type and item LUID,
         * in that order.
         */
        private URI buildContentUri(final ISearchableContent content,
                final IUseTableauIdentifiers tableauIdentifiers) throws URISyntaxException {
            final String siteLuid = tableauIdentifiers.getSiteLuid();
            final String contentType = content.getContentType();
            final String luid = tableauIdentifiers.getLuid();
            return ContentExplorationClient.buildContentURIFromTri(siteLuid, contentType, luid);
        }

        /**
         * Sends the batch, then on THREAD_EXECUTOR_SERVICE saves sync tokens for the sent items
         * and logs each indexed item. Tokens are saved only after the upsert future completes
         * successfully. A failure of either the upsert or the token save lands in exceptionally,
         * which logs the whole batch, so the returned future completes normally with null in both
         * cases.
         */
        private CompletableFuture<Void> batchUpsert(final ContentExplorationClient contentExplorationClient,
                final BatchUpsertArtifacts batchUpsertArtifacts) {
            final CompletableFuture<List<ContentResponse>> indexFuture = contentExplorationClient.upsertContentBatch(batchUpsertArtifacts.contentBatch)
                .thenApplyAsync(batchResponse -> {
                    // These locals gather the arguments that the saveSyncTokens join point and
                    // closure capture.
                    final SyncTokenUpdater syncTokenUpdater = m_syncTokenUpdater;
                    final Map<String, IContentSyncTokenDao> syncTokenDaoMap = m_syncTokenDaoMap;
                    final List<?> syncBatch = batchUpsertArtifacts.getBatchAsISearchableContent();
                    // The saveSyncTokens call is wrapped by the transaction logger aspect
                    final JoinPoint joinPoint = Factory.makeJP(SAVE_SYNC_TOKENS_STATIC_PART, this,
                            syncTokenUpdater, syncTokenDaoMap, syncBatch);
                    // The closure state order (service, updater, map, batch, join point) must
                    // match the indexes that SaveSyncTokensClosure reads back.
                    TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(
                            new SaveSyncTokensClosure(new Object[] {
                                    this, syncTokenUpdater, syncTokenDaoMap, syncBatch, joinPoint })
                                    .linkClosureAndJoinPoint(4112));
                    // Runs only if the token save did not throw; otherwise the exception skips
                    // this log and reaches the handler below.
                    logIndexingSuccess(batchResponse);
                    return batchResponse;
                }, THREAD_EXECUTOR_SERVICE)
                .exceptionally((Throwable ex) -> {
                    // Returning null turns the failure into a normal completion, so no exception
                    // reaches whoever waits on the returned future.
                    logIndexingFailure(batchUpsertArtifacts, new RuntimeException(ex));
                    return null;
                });
            // Discards the response list, so callers see only completion.
            return indexFuture.thenApply(c -> null);
        }


        /**
         * Writes one debug line per response and skips responses that carry no content.
         */
        private void logIndexingSuccess(final List<ContentResponse> batchResponse) {
            for (final ContentResponse response : batchResponse) {
                if (response.getContent() == null) {
                    continue;
                }
                m_logger.debug("indexed " + response.getContent().getContentType() + " with id:"
                        + response.getContent().getId());
            }
        }

        /**
         * Groups the batch's ids by content type and writes one error line together with the
         * cause. For example, two items of type A with ids 3 and 4 and one item of type B with id
         * 9 give "A=[3, 4],B=[9]", with the types in HashMap order.
         */
        private void logIndexingFailure(final BatchUpsertArtifacts batchUpsertArtifacts, final Exception e) {
            final Map<String, List<Long>> contentTypeToId = new HashMap<>();
            for (final UpsertContentData ucd : batchUpsertArtifacts.contentBatch) {
                if (ucd.content == null) {
                    continue;
                }
                contentTypeToId.putIfAbsent(ucd.content.getContentType(), new ArrayList<>());
                contentTypeToId.get(ucd.content.getContentType()).add(ucd.content.getId());
            }
            m_logger.error("Error batch indexing items: " + Joiner.on(",").withKeyValueSeparator("=")
                    .join(contentTypeToId), e);
        }

        /**
         * Removes replicas of the given ids for one content type. A null or empty list returns
         * before the permission check; otherwise a non-service user gets a
         * PermissionDeniedException. Errors from building the client, or errors that escape the
         * retryer, are logged and not rethrown.
         */
        public void deleteContent(final IAuthenticatedUser serviceProcessUser, final String contentType,
                final List<Integer> contentIds) throws Exception {
            if (contentIds == null || contentIds.isEmpty()) {
                m_logger.debug(
                        "Delete content for type: " + contentType + " was called with null or empty list");
                return;
            }

            checkPermissions(serviceProcessUser);

            // Build up an identifying message for detailed logging. If detailed logging is off,
            // we will log a brief blurb.
            String logItemsDescription = "not available outside debug mode";
            // The id list is joined only when debug is on, so large lists are not turned into
            // strings otherwise.
            if (m_logger.isDebugEnabled()) {
                logItemsDescription = "type: " + contentType + ", IDs: " + contentIds.stream().map(id -> id.toString()).collect(
                        Collectors.joining(","));
            }
            m_logger.debug("Deleting content from (crass) search index, " + logItemsDescription);

            try {
                final ContentExplorationClient contentExplorationClient =
                        m_contentExplorationClientFactory.buildContentExplorationClient();
                // The client takes Long ids, so each Integer is widened; for example, [7, 12]
                // becomes [7L, 12L].
                final List<Long> longContentIds = contentIds.stream().map(Integer::longValue)
                        .collect(Collectors.toList());
                // get() blocks until the delete future finishes, so a failed delete surfaces as an
                // exception thrown inside the retried call.
                RETRYER.call(() -> {
                    return contentExplorationClient.deleteReplicas(contentType, longContentIds).get();
                }, String.format(
                        "Recoverable error batch indexing %s with ids: %s.",
                        contentType,
                        contentIds.toString()));

            } catch (final Exception e) {
                // Logged only, so this method returns normally after a failed delete.
                m_logger.error("Error batch indexing " + contentType + " with ids: " + contentIds, e);
            }

            m_logger.debug("End deleting content from (crass) search index, " + logItemsDescription);
        }

        /**
         * Deletes everything matching one filter, blocking on the client's future inside the
         * retryer. It has no catch of its own, so exceptions that leave the retryer reach
         * performDelete.
         */
        private void deleteContent(final ContentExplorationClient contentExplorationClient,
            final ContentFilter contentFilter) {
            RETRYER.call(() -> {
                return contentExplorationClient.deleteContentByFilter(contentFilter).get();
            }, String.format(
                "Recoverable error deleting by filter: %s.",
                contentFilter.toString()));
        }

        /**
         * Deletes indexed items whose parent is a Flow with one of the given ids. Any failure,
         * including the TableauRuntimeException from performDelete, is logged and swallowed, as in
         * every related-content bean below.
         */
        @Bean
        @Qualifier("flow")
        public IDeleteRelatedContentOperation getDeleteRelatedContentOperationForFlows() {
            return new IDeleteRelatedContentOperation() {

                @Override
                public void deleteContentRelatedTo(final Collection<Integer> ids) {
                    try {
                        final ContentExplorationClient contentExplorationClient =
                                m_contentExplorationClientFactory.buildContentExplorationClient();

                        new DeleteContentOperation(contentExplorationClient)
                            .byParent("Flow", ids)
                            .performDelete();

                    } catch (final Exception e) {
                        m_logger
                                .error("Error while deleting related content for flows - ids:" + ids, e);
                    }
                }
            };
        }

        /**
         * For the given project ids, deletes workbooks, flows, unified data sources and views
         * whose projectId matches. These run as four separate filters in that order, and a failing
         * filter stops the ones after it.
         */
        @Bean
        @Qualifier("project")
        public IDeleteRelatedContentOperation getDeleteRelatedContentOperationForProjects() {
            return new IDeleteRelatedContentOperation() {

                @Override
                public void deleteContentRelatedTo(final Collection<Integer> ids) {
                    try {
                        final ContentExplorationClient contentExplorationClient =
                                m_contentExplorationClientFactory.buildContentExplorationClient();

                        new DeleteContentOperation(contentExplorationClient)

                            .byContentType("workbook")
                                .and().fieldValueIsInIdList("projectId", ids)
                            .thenSeparatelyDeleteThese()

                            .byContentType("flow")
                                .and().fieldValueIsInIdList("projectId", ids)
                            .thenSeparatelyDeleteThese()

                            .byContentType("unifieddatasource")
                                .and().fieldValueIsInIdList("projectId", ids)
                            .thenSeparatelyDeleteThese()

                            .byContentType("view")
                                .and().fieldValueIsInIdList("projectId", ids)
                            .performDelete();

                    } catch (final Exception e) {
                        m_logger.error("Error while deleting related content for projects - ids:" + ids,
                                e);
                    }
                }
            };
        }

        /**
         * Deletes unified data sources whose parent is a Metric with one of the given ids,
         * combined in a single filter as type AND parentType AND a parentId group.
         */
        @Bean
        @Qualifier("metric")
        public IDeleteRelatedContentOperation getDeleteRelatedContentOperationForMetrics() {
            return new IDeleteRelatedContentOperation() {

                @Override
                public void deleteContentRelatedTo(final Collection<Integer> ids) {
                    try {
                        final ContentExplorationClient contentExplorationClient =
                                m_contentExplorationClientFactory.buildContentExplorationClient();

                        new DeleteContentOperation(contentExplorationClient).byContentType("unifieddatasource")
                                .and().byParent("Metric", ids).performDelete();

                    } catch (final Exception e) {
                        m_logger.error("Error while deleting related content for metrics - ids:" + ids, e);
                    }
                }
            };
        }

        /**
         * Runs two filters for the given workbook ids: first views whose workbookId matches, then
         * unpublished unified data sources whose parent is one of those workbooks.
         */
        @Bean
        @Qualifier("workbook")
        public IDeleteRelatedContentOperation getDeleteRelatedContentOperationForWorkbooks() {
            return new IDeleteRelatedContentOperation() {

                @Override
                public void deleteContentRelatedTo(final Collection<Integer> ids) {
                    try {
                        final ContentExplorationClient contentExplorationClient =
                                m_contentExplorationClientFactory.buildContentExplorationClient();

                        // The second filter reads as type = unifieddatasource AND
                        // datasourceIsPublished = "false" AND parentType = Workbook AND (parentId
                        // = id1 OR ...).
                        new DeleteContentOperation(contentExplorationClient)

                            .byContentType("view")
                                .and().fieldValueIsInIdList("workbookId", ids)
                            .thenSeparatelyDeleteThese()

                            .byContentType("unifieddatasource")
                                .and().fieldEqualTo("datasourceIsPublished", "false")
                                .and().byParent("Workbook", ids)
                            .performDelete();

                    } catch (final Exception e) {
                        m_logger.error("Error while deleting related content for workbooks - ids:" + ids,
                                e);
                    }
                }
            };
        }

        /**
         * Deletes every item whose siteId is one of the given ids, with no type condition.
         */
        @Bean
        @Qualifier("site")
        public IDeleteRelatedContentOperation getDeleteRelatedContentOperationForSites() {
            return new IDeleteRelatedContentOperation() {

                @Override
                public void deleteContentRelatedTo(final Collection<Integer> ids) {
                    try {
                        final ContentExplorationClient contentExplorationClient =
                                m_contentExplorationClientFactory.buildContentExplorationClient();

                        // Calling fieldValueIsInIdList straight after construction builds on the
                        // top-level builder that the constructor started.
                        new DeleteContentOperation(contentExplorationClient).fieldValueIsInIdList("siteId", ids)
                                .performDelete();

                    } catch (final Exception e) {
                        m_logger.error("Error while deleting related content for sites - ids:" + ids, e);
                    }
                }

            };
        }

        // The transaction logger aspect wraps the transactional aspect, which in turn runs the body
        @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
        private void deleteSyncToken(final String contentType, final int id) {
            // The join point describes this method's own execution, with the id boxed because join
            // point arguments are objects.
            final JoinPoint joinPoint = Factory.makeJP(DELETE_SYNC_TOKEN_STATIC_PART, this, this, contentType,
                    Conversions.intObject(id));
            // The state order (service, type, id, join point) is the order in which both sync
            // token closures read it back by index.
            final Object[] closureState = new Object[] {
                    this, contentType, Conversions.intObject(id), joinPoint };
            // Control passes from the logger aspect to DeleteSyncTokenTransactionalClosure, then
            // to deleteSyncTokenTransactional, then to the transaction aspect, then to
            // DeleteSyncTokenBodyClosure, and finally to deleteSyncTokenBody.
            TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(
                    new DeleteSyncTokenTransactionalClosure(closureState).linkClosureAndJoinPoint(69648));
        }

        /**
         * Sync tokens are deleted only while the DeployCRASS feature is active.
         */
        private boolean isCRASSDeployed() {
            return m_featureActivationService.isFeatureActive("DeployCRASS");
        }

        /**
         * Deletes the stored sync token for one item while the feature is on. A missing DAO, or
         * any error the DAO throws, is logged and not rethrown, so nothing propagates out of this
         * method.
         */
        static final void deleteSyncTokenBody(final ContentIndexingService service, final String contentType,
                final int id, final JoinPoint joinPoint) {
            if (service.isCRASSDeployed()) {
                try {
                    // DAOs are found by naming convention; for example, content type "flow" looks
                    // up "flow-sync-token-dao".
                    final IContentSyncTokenDao contentSyncTokenDao = service.m_syncTokenDaoMap.get(contentType + "-sync-token-dao");
                    if (contentSyncTokenDao != null) {
                        contentSyncTokenDao.deleteSyncToken(id);
                    } else {
                        service.m_logger.error("Sync Token Dao not found for content id " + id + " type " + contentType);
                    }

                } catch (final Exception e) {
                    service.m_logger.error(MessageFormat.format("Error deleting Sync Token for {0} - id:{1}", contentType, id), e);
                }
            }
        }

        /**
         * Runs the body through the Spring transaction aspect's around advice, passing the service
         * as target, the body closure, and the static part describing deleteSyncToken.
         */
        static final void deleteSyncTokenTransactional(final ContentIndexingService service, final String contentType,
                final int id, final JoinPoint joinPoint) {
            final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
            final Object[] closureState = new Object[] {
                    service, contentType, Conversions.intObject(id), joinPoint };
            aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                    new DeleteSyncTokenBodyClosure(closureState), DELETE_SYNC_TOKEN_STATIC_PART);
        }

        /**
         * Innermost step of the token save: hands the DAO map and the batch to the updater.
         */
        @SuppressWarnings({ "rawtypes", "unchecked" })
        static final void saveSyncTokensBody(final ContentIndexingService service, final SyncTokenUpdater updater,
                final Map syncTokenDaoMap, final List syncBatch, final JoinPoint joinPoint) {
            updater.saveSyncTokens(syncTokenDaoMap, syncBatch);
        }

        /**
         * Builds the static descriptions of the deleteSyncToken execution and of the
         * SyncTokenUpdater.saveSyncTokens call, from which the join points above are made. The
         * static block runs this before either path can be used.
         */
        private static void initJoinPointStaticParts() {
            final Factory factory = new Factory("ContentIndexingService.java", ContentIndexingService.class);
            DELETE_SYNC_TOKEN_STATIC_PART = factory.makeSJP("method-execution",
                    factory.makeMethodSig("2", "deleteSyncToken",
                    "com.elverel.search.indexing.ContentIndexingService", "java.lang.String:int", "contentType:id",
                    "", "void"), 501);
            SAVE_SYNC_TOKENS_STATIC_PART = factory.makeSJP("method-call",
                    factory.makeMethodSig("1", "saveSyncTokens", "com.elverel.search.indexing.SyncTokenUpdater",
                    "java.util.Map:java.util.List", "syncTokenDaoMap:syncBatch", "", "void"), 206);
        }

        /**
         * These fields carry no initializer, so the values assigned by the static block below stay
         * in place.
         */
        private static JoinPoint.StaticPart DELETE_SYNC_TOKEN_STATIC_PART;
        private static JoinPoint.StaticPart SAVE_SYNC_TOKENS_STATIC_PART;

        static {
            initJoinPointStaticParts();
        }

        /**
         * Shared by all instances for every id-based and filter-based delete.
         */
        private static final BatchDeletionRetryer RETRYER = new BatchDeletionRetryer();
        /**
         * Fixed pool of five threads, shared by all instances, that runs the post-upsert token
         * saves and success logging. Callbacks wait in its queue while all five threads are busy.
         */
        private static final ExecutorService THREAD_EXECUTOR_SERVICE = Executors.newFixedThreadPool(5);

        /**
         * Helper class for deleting content based on a set of criteria built from a fluent interface.
         */
        private class DeleteContentOperation {
            /**
             * The condition currently being built; thenSeparatelyDeleteThese stores it as a
             * finished filter.
             */
            private IBuildable m_builder;
            /**
             * Starting point for the next condition, replaced by and() or by a fresh
             * ContentFilter.start().
             */
            private ITopLevelBuilder m_topLevelBuilder;
            private ContentExplorationClient m_client;
            /**
             * Finished builders; each is later built into its own ContentFilter and deleted in
             * insertion order.
             */
            private List<IBuildable> m_builderList;

            /**
             * Rejects a null client and starts the first top-level builder. Because m_builder is
             * still null at this point, nothing is stored.
             */
            public DeleteContentOperation(final ContentExplorationClient contentExplorationClient) {
                Preconditions.checkNotNull(contentExplorationClient);
                m_client = contentExplorationClient;
                m_builderList = new ArrayList<IBuildable>();
                thenSeparatelyDeleteThese();
            }

            /**
             * Joins the next condition to the current one with AND. Before any condition exists,
             * it leaves the top-level builder unchanged.
             */
            public DeleteContentOperation and() {
                if (m_builder != null) {
                    m_topLevelBuilder = m_builder.and();
                }

                return this;
            }

            /**
             * Replaces the current condition with one that continues from the top-level builder,
             * so successive conditions are combined only when and() is called between them.
             */
            public DeleteContentOperation fieldEqualTo(final String fieldName, final String fieldValue) {
                m_builder = m_topLevelBuilder.field(fieldName).equalTo(fieldValue);
                return this;
            }

            /**
             * Adds an OR group of equality tests on one field. For values a, b and c the group is
             * (f = a OR f = b OR f = c): each value but the last is followed by or(), and the last
             * closes the group and becomes m_builder. An empty collection adds nothing and leaves
             * m_builder as it was.
             */
            public DeleteContentOperation fieldValueIsInList(final String fieldName,
                    final Collection<String> fieldValues) {
                if (fieldValues.size() > 0) {
                    final IGroupLevelBuilder<IBuildable> groupLevelBuilder = m_topLevelBuilder.beginGroup();

                    final Iterator<String> it = fieldValues.iterator();
                    String fieldValue;
                    while (it.hasNext()) {
                        fieldValue = it.next();
                        if (it.hasNext()) {
                            groupLevelBuilder.field(fieldName).equalTo(fieldValue).or();
                        } else {
                            m_builder = groupLevelBuilder.field(fieldName).equalTo(fieldValue).endGroup();
                        }
                    }
                }

                return this;
            }

            /**
             * Ids become strings collected into a set, so duplicate ids yield a single test and
             * the order within the group follows the set.
             */
            public DeleteContentOperation fieldValueIsInIdList(final String fieldName,
                    final Collection<Integer> ids) {
                return fieldValueIsInList(fieldName, ids.stream().map(String::valueOf)
                        .collect(Collectors.toSet()));
            }

            /**
             * Content type is matched on the "type" field.
             */
            public DeleteContentOperation byContentType(final String contentType) {
                return fieldEqualTo("type", contentType);
            }

            /**
             * Expands to parentType = parentType AND a parentId OR group; for example, ("Flow",
             * [5, 6]) gives parentType = Flow AND (parentId = 5 OR parentId = 6).
             */
            public DeleteContentOperation byParent(final String parentType,
                    final Collection<Integer> parentIds) {
                return fieldEqualTo("parentType", parentType).and().fieldValueIsInIdList("parentId",
                        parentIds);
            }

            /**
             * Stores the current condition, if any, as a finished filter and starts a fresh
             * top-level builder for the next one.
             */
            public DeleteContentOperation thenSeparatelyDeleteThese() {
                if (m_builder != null) {
                    m_builderList.add(m_builder);
                }
                m_topLevelBuilder = ContentFilter.start();

                return this;
            }

            /**
             * Stores the last condition, then builds and deletes each filter in order. The first
             * exception stops the loop and is rethrown as a TableauRuntimeException carrying the
             * error source and status shown below.
             */
            public void performDelete() {
                try {
                    // Add the most recent builder to the list of builders
                    thenSeparatelyDeleteThese();

                    for (final IBuildable builder : m_builderList) {
                        final ContentFilter contentFilter = builder.build();
                        deleteContent(m_client, contentFilter);
                    }
                } catch (final Exception e) {
                    throw new TableauRuntimeException(
                            new ServerStatusInfo(
                                    new TableauErrorCode(-2019341607),
                                    TableauErrorSource.NeedsClassification,
                                    TableauStatusCode.UNKNOWN),
                            e);
                }
            }
        }
    }
