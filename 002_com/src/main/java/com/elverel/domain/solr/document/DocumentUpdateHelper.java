/*
 * Writes search documents to Solr cores and, when enabled, to a content service and a shared
 * content core. Items are loaded in batches of a configured size. Each batch is built into
 * documents and stamped with the `_version_` values Solr currently holds for them. Each Solr core
 * and the content service can be the primary search service or a secondary one. Only failures from
 * the primary one are thrown, and Solr version conflicts are held back until all batches and
 * dependent entities are done. Recursive indexing walks related entity types through their own
 * indexers, paging dependent ids from a supplier and passing the first held-back conflict along.
 */
package com.elverel.domain.solr.document;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.localization.IL10nInfo;
import com.elverel.domain.collections.DomainIterableUtil;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.solr.DocumentCreatorCommon;
import com.elverel.domain.solr.ISolrConnection;
import com.elverel.domain.solr.PublicField;
import com.elverel.domain.solr.SolrWriterProgress;
import com.elverel.domain.solr.content.datasources.schema.UnifiedDatasourceDocumentFields;
import com.elverel.domain.solr.core.CoreProperties;
import com.elverel.domain.solr.core.CorePropertiesFactory;
import com.elverel.domain.solr.core.DocumentIndexer;
import com.elverel.domain.solr.core.DocumentIndexerFactory;
import com.elverel.domain.solr.core.IndexAction;
import com.elverel.domain.solr.exception.VersionConflictException;
import com.elverel.domain.solr.schema.BaseDocumentFields;
import com.elverel.domain.solr.schema.ContentDocumentFields;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.solr.Core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrInputDocument;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * Builds, versions and sends search documents to Solr cores and the content service
 */
@Component
public class DocumentUpdateHelper {
  protected static final Logger LOGGER = LoggerFactory.getLogger(DocumentUpdateHelper.class);

  private final IAppConfig m_app;
  private final ISolrConnection m_connection;
  /**
   * Used both to split id collections into Solr batches and as the page size when paging dependent
   * ids, so it must be positive.
   */
  private final int m_batchSize;
  private final IInternationalizationService m_i18nService;
  private final DocumentCreatorFactory m_documentCreatorFactory;
  private final CorePropertiesFactory m_corePropertiesFactory;

  /**
   * Joins escaped ids with spaces to build the `field:(a b c)` OR-lists in the delete queries.
   */
  public static final Joiner SPACE_JOINER = Joiner.on(" ");

  @Autowired
  public DocumentUpdateHelper(IAppConfig app,
                              @Qualifier("readWriteConnection") ISolrConnection connection,
                              @Qualifier("solrBatchSize") int batchSize,
                              IInternationalizationService i18nService,
                              DocumentCreatorFactory documentCreatorFactory,
                              CorePropertiesFactory corePropertiesFactory,
                              IFeatureActivationService featureActivationService) {
    m_app = app;
    m_connection = connection;
    m_batchSize = batchSize;
    m_i18nService = i18nService;
    m_documentCreatorFactory = documentCreatorFactory;
    m_corePropertiesFactory = corePropertiesFactory;
  }

  /**
   * Splits ids into consecutive sublists of at most m_batchSize. For example, five ids with a
   * batch size of 2 give [[a,b],[c,d],[e]]. A List input is partitioned directly and any other
   * collection is copied first so that it has a stable order.
   */
  public <T> List<List<T>> getBatches(Collection<T> ids) {
    final List<T> dbIdsList;

    if (ids instanceof List) {
      dbIdsList = (List<T>) ids;
    }
    else {
      dbIdsList = Lists.newArrayList(ids);
    }

    return Lists.partition(dbIdsList, m_batchSize);
  }

  /**
   * Uses Solr real-time get, which takes the comma-joined `ids` parameter, to read the current
   * `_version_` of each document. Ids Solr does not hold are simply missing from the result, so
   * callers treat a missing key as a new document. ImmutableMap.Builder rejects a repeated id when
   * it builds the map.
   */
  public <T> Map<T, Long> getDocumentWithoutLanguageVersions(
          Core core,
          Collection<T> documentIds,
          BaseDocumentFields.DocumentField<T> idField) {
    String idFieldName = idField.getName();
    SolrQuery query = new SolrQuery();
    query.set("ids", Joiner.on(",").join(documentIds));
    // set the fields to return for efficiency
    query.set("fl", idFieldName + ",_version_");

    Collection<SolrDocument> resultDocs = m_connection.get(core, query);
    ImmutableMap.Builder<T, Long> mapBuilder = ImmutableMap.builder();
    for (SolrDocument doc : resultDocs) {
      mapBuilder.put(idField.getFieldValueFromDocument(doc), BaseDocumentFields._VERSION_.getFieldValueFromDocument(doc));
    }

    return mapBuilder.build();
  }

  /**
   * Gives a stateful filter that keeps only the first element for each key, comparing keys by
   * their toString form. A new seen-set is made on each call, so every stream must get its own
   * predicate.
   */
  private static <T> Predicate<T> distinctByKey(Function<? super T, ?> key) {
    Set<String> seen = ConcurrentHashMap.newKeySet();
    return t -> seen.add(key.apply(t).toString());
  }
  
  /**
   * Filters for published datasources and eliminates duplicate datasources
   */
  public Collection<SolrInputDocument> getDatasourceDocuments(Collection<SolrInputDocument> unifiedDatasourcesDocs) {
    // A document passes only when its published flag is exactly Boolean.TRUE, so a null or false
    // flag drops it. Of several documents with the same datasource id, only the first in stream
    // order survives.
    return unifiedDatasourcesDocs.stream()
            .filter(doc -> Boolean.TRUE.equals(UnifiedDatasourceDocumentFields.DATASOURCE_IS_PUBLISHED.getFieldValueFromDocument(doc)))
            .filter(distinctByKey(doc -> doc.getField(UnifiedDatasourceDocumentFields.DATASOURCE_ID.getName()).getValue()))
            .collect(Collectors.toList());
  }

  /**
   * Used for per-document retries. Any exception, including another version conflict, is logged at
   * info and dropped, so that one failing document does not stop the rest.
   */
  private void sendDocumentIgnoreError(Core core, SolrInputDocument document) {
    try {
      m_connection.sendDocuments(core, ImmutableList.of(document));
    }
    catch (Exception ex) {
      LOGGER.info("Ignoring exception when sending document: " + ex.getMessage());
    }
  }

  /**
   * Tries the whole batch in one request first. Only a VersionConflictException triggers the
   * slower retry of each document alone, which lets the documents that do not conflict still be
   * written. Any other exception from the batch send reaches the caller.
   */
  public void sendDocumentsRetryOnVersionConflict(Core core, Collection<SolrInputDocument> documents) {
    try {
      m_connection.sendDocuments(core, documents);
    }
    catch (VersionConflictException ex) {
      LOGGER.info("Caught VersionConflictException, retrying documents individually.");

      for (SolrInputDocument document : documents) {
        sendDocumentIgnoreError(core, document);
      }
    }
  }

  @Instrumented("dao.solrWriter.versionAndSendToMixedContentCore")
  private void versionAndSendToMixedContentCore(Collection<SolrInputDocument> documents, CoreProperties coreProperties) {
    // The method continues when the flag is TRUE or unset, and stops only when it is explicitly
    // FALSE.
    if (Boolean.FALSE.equals(m_app.getBool("features.SolidContentCore"))) {
      return;
    }

    Core core = coreProperties.getSolrCore();

    // Only cores marked as content sources feed the shared content core.
    if (!coreProperties.isContentSource()) {
      return;
    }

    // Unified datasource documents are reduced to published datasources with no repeated id before
    // they are converted.
    if (Core.UNIFIED_DATASOURCE.equals(core)) {
      documents = getDatasourceDocuments(documents);
    }

    // The creator for the source core turns each core document into a content-core document keyed
    // by UUID.
    ISolrInputDocumentCreator documentCreator = m_documentCreatorFactory.getDocumentCreator(core);

    Collection<SolrInputDocument> contentDocuments = documents.stream()
            .map(doc -> documentCreator.createContentDocument(doc))
            .collect(Collectors.toList());

    Collection<String> uuids = contentDocuments.stream()
            .map(ContentDocumentFields.UUID::getFieldValueFromDocument)
            .collect(Collectors.toList());

    // The versions are read from the CONTENT core and not the source core, because the converted
    // documents are written there.
    Map<String, Long> idToVersionMap = getDocumentWithoutLanguageVersions(Core.CONTENT, uuids, ContentDocumentFields.UUID);

    // A document that already exists gets its current `_version_`, which makes Solr's optimistic
    // concurrency reject the write if the stored copy changed in the meantime. A new document is
    // left unversioned.
    for (SolrInputDocument document : contentDocuments) {
      String uuid = ContentDocumentFields.UUID.getFieldValueFromDocument(document);
      if (idToVersionMap.containsKey(uuid)) {
        long version = idToVersionMap.get(uuid);
        ContentDocumentFields._VERSION_.setFieldValueFromDocument(document, version);
      }
    }

    sendDocumentsRetryOnVersionConflict(Core.CONTENT, contentDocuments);
  }

  /**
   * Uses the creator registered for the given core. An empty collection is allowed here and only
   * null is rejected.
   */
  public <T extends ISearchServiceItem> Collection<SolrInputDocument> createDocuments(IAuthenticatedUser processUser, Collection<T> searchableContent, Core core) {
    Preconditions.checkNotNull(searchableContent);

    return m_documentCreatorFactory.getDocumentCreator(core).createDocuments(processUser, searchableContent);
  }


  /**
   * The creator is chosen from the first item and then builds documents for the whole collection,
   * so the collection must be non-empty and should hold a single item kind.
   */
  public <T extends ISearchServiceItem> Collection<SolrInputDocument> createDocuments(IAuthenticatedUser processUser, Collection<T> searchableContent) {
    Preconditions.checkArgument(searchableContent != null && !searchableContent.isEmpty());

    return m_documentCreatorFactory.getDocumentCreator(searchableContent.iterator().next()).createDocuments(processUser, searchableContent);
  }

  @SuppressWarnings("unchecked")
  private <U,T extends ISearchServiceItem> IndexingOperationResult versionAndSendDocuments(CoreProperties coreProperties,
                                                                                           Collection<SolrInputDocument> documents,
                                                                                           Map<U, Long> idToVersion,
                                                                                           BaseDocumentFields.DocumentField<U> idField,
                                                                                           DocumentIndexer<T> indexer) {
    // Nothing is sent for an empty batch or when this indexer has Solr indexing turned off, and
    // both cases count as success.
    if (documents == null || documents.isEmpty()) {
      return IndexingOperationResult.success();
    }
    if (indexer.isSolrIndexingDisabled()) {
      return IndexingOperationResult.success();
    }
    Collection<U> idsForLogging = Lists.newArrayList();
    try {
      // Collects the ids for the debug log and copies each known version into the document's
      // `_version_` field before sending.
      for(SolrInputDocument doc : documents) {
        U docId = idField.getFieldValueFromDocument(doc);
        idsForLogging.add(docId);
        if(idToVersion.containsKey(docId)) {
          doc.setField(BaseDocumentFields._VERSION_.getName(), idToVersion.get(docId));
        }
      }
      LOGGER.debug("Sending " + coreProperties.getSolrCore() + " for ids [" + idsForLogging + "]");
      m_connection.sendDocuments(coreProperties.getSolrCore(), documents);
      // The shared content core is fed only after the primary core send succeeds, and only when
      // the flag is exactly TRUE.
      if (Boolean.TRUE.equals(m_app.getBool("features.SolidContentCore"))) {
        versionAndSendToMixedContentCore(documents, coreProperties);
      }
    }
    catch(RuntimeException ex) {
      return IndexingOperationResult.failure(ex);
    }
    return IndexingOperationResult.success();
  }

  /**
   * Indexes the items behind the given content ids, batch by batch. Each batch is sent to Solr
   * with versioning and, for an index action on an indexer that uses it, to the content service as
   * well. When recursive is set, dependent entities of each batch are indexed too. A Solr version
   * conflict is thrown only after every batch has been processed.
   */
  public <T extends ISearchServiceItem, U> void indexSearchableContentWithVersioning(IAuthenticatedUser user,
                                                                                     Collection<Integer> ids,
                                                                                     boolean recursive,
                                                                                     DocumentIndexer<T> indexer,
                                                                                     SolrWriterProgress solrWriterProgress,
                                                                                     DocumentIndexerFactory indexerFactory,
                                                                                     final IndexAction indexAction) {
    Core core = indexer.getCore();
    if(ids == null || ids.isEmpty()) {
      LOGGER.warn("indexSearchableContentWithVersioning was called with null or empty ids for core: " + core);
      return;
    }
    CoreProperties coreProperties = m_corePropertiesFactory.getProperties(core);
    // Every core here is keyed by its `id` field, and the type parameter U lets this field serve
    // both numeric ids and language-suffixed string ids.
    final BaseDocumentFields.DocumentField<U> idDocumentField = new BaseDocumentFields.DocumentField<>("id");
    List<List<Integer>> batches = getBatches(ids);
    VersionConflictException deferredException = null;
    for(List<Integer> batchOfContentIds : batches) {
      // Content ids are mapped to the ids this core uses, and those core ids drive the item
      // lookup, the version lookup and the log lines.
      List<Integer> batchOfIds = indexer.getCoreIdsForContentIds(batchOfContentIds);
      LOGGER.debug("Begin Indexing to " + core.toString() + " for ids [" + batchOfIds + "]");
      Collection<T> items = indexer.getItemsByIds(user, batchOfIds);
      @SuppressWarnings("unchecked")
      Map<U, Long> idToVersionMap = getDocumentVersions(core,batchOfIds, idDocumentField);
      if(items != null && !items.isEmpty()) {
        Collection<SolrInputDocument> documents = createDocuments(user, items);
        // The content service send is started first so that it runs alongside the Solr send, and
        // it is awaited only after Solr returns.
        IndexingOperationResultAsync contentServiceResultAsync = sendDocumentsToContentServiceAsync(documents, indexer, indexAction);
        IndexingOperationResult solrResult = versionAndSendDocuments(coreProperties, documents, idToVersionMap, idDocumentField, indexer);
        IndexingOperationResult contentServiceResult = contentServiceResultAsync.await();
        if(solrResult.isFailure()) {
          if(indexer.getPrimarySearchService() == SearchServiceType.SOLR) {
            // A conflict is logged and held back so that the remaining batches and recursion still
            // run. A later conflict in this loop replaces an earlier one.
            if(solrResult.getException() instanceof VersionConflictException) {
              VersionConflictException vcex = (VersionConflictException) solrResult.getException();
              LOGGER.warn("Version conflict exception while updating Solr: " + vcex.getMessage());
              deferredException = vcex;
            } else {
              throw solrResult.getException();
            }
          } else {
            // When Solr is secondary, any Solr failure, a conflict included, is only logged.
            LOGGER.warn("Error while indexing to SOLR, skipping retry due to SOLR in secondary search service mode", solrResult.getException());
          }
        }
        if(contentServiceResult.isFailure()) {
          // Content service failures are thrown only when it is the primary service. Because Solr
          // failures are checked first, a Solr failure that is not a conflict wins when both fail.
          if(indexer.getPrimarySearchService() == SearchServiceType.CONTENT_SERVICE) {
            throw contentServiceResult.getException();
          } else {
            LOGGER.warn("Error while indexing to content service, skipping retry due to content service in secondary search service mode", contentServiceResult.getException());
          }
        }
        LOGGER.debug("End Indexing to " + core.toString() + " for ids [" + batchOfIds + "]");
        // Handle other cores.
        if(recursive) {
          // Each related entity type carries its own recursion flag and a supplier that pages
          // dependent ids. The ids to start from are computed from this batch's items and core
          // ids, using the related core's properties.
          Map<SearchIndexEntityType, DocumentIndexer.RecursiveIndexingConfiguration> recursionConfigs = indexer.getRecursiveIndexingConfigurations();
          for(Map.Entry<SearchIndexEntityType, DocumentIndexer.RecursiveIndexingConfiguration> entry : recursionConfigs.entrySet()) {
            SearchIndexEntityType relatedType = entry.getKey();
            boolean shouldRecurse = entry.getValue().shouldRecurse();
            DocumentIndexer.IDependentEntityIdsSupplier supplier = entry.getValue().getDependentEntityIdsSupplier();
            DocumentIndexer<?> relatedIndexer = indexerFactory.getIndexer(relatedType);
            Core relatedCore = relatedIndexer.getCore();
            CoreProperties relatedCoreProperties = m_corePropertiesFactory.getProperties(relatedCore);
            Collection<Integer> recurseIds = indexer.getIdsForIndexRecursion(relatedCoreProperties, relatedType, items, batchOfIds);
            // The held-back conflict is passed in and the returned value replaces it, so conflicts
            // from dependent indexing also wait for the end.
            deferredException = indexDependenciesWithVersioning(user, recurseIds, supplier, solrWriterProgress, deferredException, relatedIndexer, shouldRecurse, indexerFactory);
          }
        }
      } else {
        // Guarded so that String.format and the id list's toString run only when debug logging is
        // on.
        if(LOGGER.isDebugEnabled()) {
          LOGGER.debug(String.format("No %s content items found for ids [%s].", core.toString(), batchOfIds.toString()));
        }
      }
    }
    // Thrown only after all batches have run.
    if(deferredException != null) {
      throw deferredException;
    }
  }

  /**
   * Returns an already-completed success when the action is a synchronize or the indexer does not
   * use the content service. Otherwise it wraps the indexer's pending call. A runtime exception
   * raised while starting that call becomes a failed result and is not thrown.
   */
  private <T extends ISearchServiceItem> IndexingOperationResultAsync sendDocumentsToContentServiceAsync(
          Collection<SolrInputDocument> documents,
          DocumentIndexer<T> indexer,
          IndexAction indexAction) {
    if (indexAction == IndexAction.synchronize || !indexer.useContentService()) {
      return IndexingOperationResultAsync.success();
    }
    else {
      try {
        return IndexingOperationResultAsync.future(
                indexer.indexToContentService(documents)
        );
      } catch (RuntimeException ex) {
        return IndexingOperationResultAsync.failure(ex);
      }
    }
  }

  @SuppressWarnings("unchecked")
  private <T> Map<T, Long> getDocumentVersions(Core core, List<Integer> batchOfIds, BaseDocumentFields.DocumentField documentField) {
    switch (core) {
      case USER:
      case GROUP:
      case SYSTEM_USER:
        return (Map<T, Long>) getDocumentWithLanguageVersions(core, batchOfIds, documentField);
      default:
        return getDocumentWithoutLanguageVersions(core, batchOfIds, documentField);
    }
  }

  /**
   * stillWorking may block and can be interrupted. The interrupt is rethrown as an unchecked
   * exception so that callers with no checked exceptions can pass it on. A null progress tracker
   * skips the report.
   */
  private void reportProgress(SolrWriterProgress solrWriterProgress) {
    if(solrWriterProgress != null) {
      try {
        solrWriterProgress.stillWorking();
      } catch (InterruptedException e) {
        throw new TableauRuntimeException(new ServerStatusInfo(new TableauErrorCode(781052919), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
      }
    }
  }

  /**
   * Pages dependent ids of sourceIds through idsSupplier, m_batchSize at a time, and has the
   * related indexer index each page with versioning. A version conflict on a page is logged and
   * the loop goes on. Only the first conflict is kept, including one passed in by the caller, and
   * it is returned for the caller to throw later. Any other exception stops the loop.
   */
  public VersionConflictException indexDependenciesWithVersioning(IAuthenticatedUser user, Collection<Integer> sourceIds,
                                                                  DocumentIndexer.IDependentEntityIdsSupplier idsSupplier,
                                                                  SolrWriterProgress solrWriterProgress,
                                                                  VersionConflictException deferredException,
                                                                  DocumentIndexer<?> indexer, boolean recursive, DocumentIndexerFactory indexerFactory) {
    Iterable<List<Integer>> idsOfItemsForIndexing = getPageIterable(user, sourceIds, idsSupplier, m_batchSize);

    for (List<Integer> pageOfIds : idsOfItemsForIndexing) {
      try {
        indexer.indexItemsWithVersioning(user, pageOfIds, recursive, solrWriterProgress, indexerFactory);
      }
      catch(VersionConflictException vcex) {
        LOGGER.warn("Version conflict exception while updating Solr: " + vcex.getMessage());
        if(deferredException == null) {
          deferredException = vcex;
        }
      }
      // Possibly need to wait to see if we should stop working .
      reportProgress(solrWriterProgress);
    }
    return deferredException;
  }

  /**
   * Builds a lazy paged iterable from the supplier, which is asked for up to maxBatchSize ids
   * starting at a given id. The items are Integer ids and serve as their own paging key.
   */
  public static Iterable<List<Integer>> getPageIterable(IAuthenticatedUser user,
                                                        Collection<Integer> sourceIds,
                                                        DocumentIndexer.IDependentEntityIdsSupplier idsSupplier,
                                                        int maxBatchSize) {
    return DomainIterableUtil.<Integer>newPageIterable(
            maxBatchSize,
            (startId, batchSize) -> idsSupplier.getPage(user, sourceIds, startId, batchSize),
            id -> id
    );
  }

  /**
   * Indexes already-loaded items without version stamps. It sends to Solr with per-document retry
   * on conflict and to the content service in parallel. The caller-supplied sender feeds the
   * shared content core. Only failures from the primary service are thrown.
   */
  public <T extends ISearchServiceItem> void indexSearchableContent(IAuthenticatedUser processUser,
                                                                    Collection<T> content,
                                                                    DocumentIndexer<?> indexer,
                                                                    java.util.function.Consumer<Collection<SolrInputDocument>> mixedContentCoreSender) {
    if(content == null || content.isEmpty()) {
      return;
    }
    Collection<SolrInputDocument> documents = createDocuments(processUser, content, indexer.getCore());
    IndexingOperationResultAsync contentServiceResultAsync = sendDocumentsToContentServiceAsync(documents, indexer, IndexAction.index);
    IndexingOperationResult solrResult = sendToSolrWithRetry(documents, indexer);
    // The shared content core sender runs whenever Solr indexing is on, even when the Solr send
    // failed, and it runs before the content service result is awaited.
    if(!indexer.isSolrIndexingDisabled()) {
      mixedContentCoreSender.accept(documents);
    }
    IndexingOperationResult contentServiceResult = contentServiceResultAsync.await();
    if(solrResult.isFailure()) {
      if(indexer.getPrimarySearchService() == SearchServiceType.SOLR) {
        throw solrResult.getException();
      } else {
        LOGGER.warn("Error while indexing to SOLR, skipping retry due to SOLR in secondary search service mode", solrResult.getException());
      }
    }
    if(contentServiceResult.isFailure()) {
      if(indexer.getPrimarySearchService() == SearchServiceType.CONTENT_SERVICE) {
        throw contentServiceResult.getException();
      } else {
        LOGGER.warn("Error while indexing to content service, skipping retry due to content service in secondary search service mode", contentServiceResult.getException());
      }
    }
  }

  /**
   * A disabled Solr indexer counts as success. Conflicts are already handled by the per-document
   * retry, so only other runtime failures come back as a failed result.
   */
  private <T extends ISearchServiceItem> IndexingOperationResult sendToSolrWithRetry(Collection<SolrInputDocument> documents, DocumentIndexer<T> indexer) {
    if(indexer.isSolrIndexingDisabled()) {
      return IndexingOperationResult.success();
    }
    try {
      sendDocumentsRetryOnVersionConflict(indexer.getCore(), documents);
    } catch(RuntimeException ex) {
      return IndexingOperationResult.failure(ex);
    }
    return IndexingOperationResult.success();
  }

  @Instrumented("dao.solrWriter.sendToMixedContentCore")
  public void sendToMixedContentCore(Collection<SolrInputDocument> documents, ContentType contentType) {
    // The source core is resolved from the content type so that the matching creator converts the
    // documents. The documents are sent without version stamps.
    Core core = m_corePropertiesFactory.getProperties(contentType).getSolrCore();
    Function<SolrInputDocument, SolrInputDocument> mapper = doc -> m_documentCreatorFactory.getDocumentCreator(core).createContentDocument(doc);

    if (Boolean.FALSE.equals(m_app.getBool("features.SolidContentCore"))) {
      return;
    }

    Collection<SolrInputDocument> contentDocuments = documents.stream()
            .map(mapper)
            .collect(Collectors.toList());

    sendDocumentsRetryOnVersionConflict(Core.CONTENT, contentDocuments);
  }

  @SuppressWarnings("unchecked")
  public Map<String, Long> getDocumentWithLanguageVersions(Core core,
                                                            Collection<Integer> databaseIds,
                                                            BaseDocumentFields.DocumentField<String> idField) {
    // The set removes repeated ids, so each generated document id appears once in the lookup.
    Set<Integer> databaseIdSet = Sets.newHashSet(databaseIds);

    List<String> documentIds = new ArrayList<>();
    for (IL10nInfo language : m_i18nService.getSupportedLanguages()) {
      for (Integer databaseId : databaseIdSet) {
        documentIds.add(DocumentCreatorCommon.getDocumentIdWithLanguage(databaseId, language));
      }
    }

    // also add the document IDs that do not have a language suffix
    for (Integer databaseId : databaseIdSet) {
      documentIds.add(DocumentCreatorCommon.getDocumentIdWithLanguage(databaseId, null));
    }
    // Batches are needed here because the expanded id list grows with the number of languages.
    final List<List<String>> batches = getBatches(documentIds);
    ImmutableMap.Builder<String, Long> mapBuilder = ImmutableMap.builder();
    for (List<String> batchOfDocumentIds : batches) {
      Map<String, Long> documentVersions = getDocumentWithoutLanguageVersions(core, batchOfDocumentIds, idField);
      mapBuilder.putAll(documentVersions);
    }

    return mapBuilder.build();
  }

  /**
   * Deletes by query on the core's field mapped to the public ID, matching any of the given ids.
   * An empty collection sends nothing.
   */
  public void deleteFromIndex(Core core, Collection<Integer> dbIds) {
    if(dbIds.size() == 0) {
      return;
    }

    String dbIdFieldName = m_corePropertiesFactory.getProperties(core).getByPublicField(PublicField.ID).getSolrName();

    SolrQuery query = new SolrQuery();

    // A leading minus is a Solr query operator, so negative ids are escaped with a backslash. For
    // example, [3, -5] gives `<field>:(3 \-5)`.
    Collection<String> escapedDbIds = dbIds.stream()
            .map(dbId -> dbId < 0 ? "\\" + dbId : dbId.toString())
            .collect(Collectors.toList());
    query.setQuery(String.format("%s:(%s)", dbIdFieldName, SPACE_JOINER.join(escapedDbIds)));

    m_connection.delete(core, query);
  }

  /**
   * Removes documents of one source type from the shared content core. The type clause is needed
   * because different content types in that core can share an id.
   */
  public void deleteFromContentCore(Collection<Integer> ids, ContentType sourceType) {
    // As elsewhere, only an explicit FALSE flag skips the delete.
    if (Boolean.FALSE.equals(m_app.getBool("features.SolidContentCore"))) {
      return;
    }

    if (ids == null || ids.isEmpty()) {
      return;
    }

    Collection<String> escapedIds = ids.stream().map(id -> id < 0 ? "\\" + id : id.toString()).collect(Collectors.toList());
    SolrQuery query = new SolrQuery();
    // For example, ids [7, -2] give `id:(7 \-2) AND content_type:` followed by the lower-cased
    // enum name of the source type.
    query.setQuery("id:(" + SPACE_JOINER.join(escapedIds) + ") AND content_type:" + sourceType.name().toLowerCase());
    m_connection.delete(Core.CONTENT, query);
  }
}
