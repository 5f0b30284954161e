package com.elverel.domain.solr.core;

import com.vallalor.voltron.types.ISearchableContent;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.exceptions.SearchServiceException;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.solr.SearchProgressAdder;
import com.elverel.domain.solr.SolrWriterProgress;
import com.elverel.domain.solr.document.SearchServiceType;
import com.elverel.domain.solr.exception.VersionConflictException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.search.indexing.IContentIndexingService;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.solr.common.SolrInputDocument;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * A service that is responsible for indexing domain entities into Solr. Subclasses take those domain entities and
 * transform them into Solr documents, and generally correspond to a Solr core (see {@link ICoreIndexer#getCore}).
 */
public abstract class DocumentIndexer<T extends ISearchServiceItem> implements ICoreIndexer<T> {

    /**
     * Feature flag names read by isSolrIndexingDisabled.
     */
    public static final String INDEX_CONTENT_TO_SOLR = "IndexContentToSolr";
    public static final String SEARCH_MIXED_WITH_CRASS_FEATURE_FLAG = "SearchMixedContentWithCrass";
    @Autowired
    protected IAuthorizationService m_authorizationService;

    @Autowired
    protected IContentIndexingService m_contentIndexingService;

    /**
     * Unlike the autowired fields, this one is set through the constructor, so subclasses must
     * pass it to super.
     */
    protected IFeatureActivationService m_featureActivationService;

    public DocumentIndexer(IFeatureActivationService featureActivationService) {
        m_featureActivationService = featureActivationService;
    }

    /**
     * getClass() names the logger after the concrete subclass, not DocumentIndexer.
     */
    protected final Logger m_logger = LoggerFactory.getLogger(getClass());

    /**
     * For concrete classes to process the actual insert/update of items and optionally the necessary relationships.
     *
     * @param processUser The user making the request.
     * @param items       The items to be indexed in one transaction.
     */
    public abstract void indexItems(IAuthenticatedUser processUser, Collection<T> items);

    public abstract void indexItemsWithVersioning(IAuthenticatedUser user, Collection<Integer> ids, boolean recursive, SolrWriterProgress solrWriterProgress,
                                                  DocumentIndexerFactory indexerFactory, IndexAction indexAction);

    public void indexItemsWithVersioning(IAuthenticatedUser user, Collection<Integer> ids, boolean recursive, SolrWriterProgress solrWriterProgress,
                                         DocumentIndexerFactory indexerFactory) {
        // This overload always uses IndexAction.index.
        indexItemsWithVersioning(user, ids, recursive, solrWriterProgress, indexerFactory, IndexAction.index);
    }


    public abstract void deleteDocuments(IAuthenticatedUser user, Collection<Integer> ids, boolean recursive, DocumentIndexerFactory indexerFactory);

    /**
     * Iterates through a given item page and inserts their values into the index.
     *
     * @param processUser      The user making the request.
     * @param itemPageIterable The page iterable we are adding values for.
     * @param progressAdder    Used to update progress (Can be null if progress should not be updated).
     * @return The last exception caught while indexing, or null if there was none.
     */
    public Exception indexDocuments(final IAuthenticatedUser processUser, SearchProgressAdder progressAdder, Iterable<List<T>> itemPageIterable) {
        // Only the last failure is returned; earlier ones are just logged. A failed page does not
        // stop later pages from being indexed.
        Exception exception = null;

        // Indexes items for all pages
        for (final List<T> pageOfItems : itemPageIterable) {
            try {
                indexItems(processUser, pageOfItems);
            } catch (final VersionConflictException | SearchServiceException ex) {
                m_logger.error("Caught exception while building the index. "
                        + describePage(pageOfItems), ex);
                exception = ex;
            } catch (final NullPointerException npe) {
                // Items can be removed while the index is being built, so the page is skipped with a warning.
                m_logger.warn("Caught NullPointerException while building the index. " + describePage(pageOfItems) + " Some items on page could have been removed during indexing. Entire current page will be ignored.", npe);
                exception = npe;
            }
            // Progress counts every page, failed ones included, so the total still reaches the
            // item count when pages are skipped.
            if (progressAdder != null) {
                progressAdder.recordWorkDone(pageOfItems.size());
            }
        }
        return exception;
    }

    /**
     * Creates a string description of a page of a generic type T.
     *
     * @param pageOfItems Page of items to describe.
     * @return Page description containing info such as page ID range, size, item ID type etc.
     */
    public String describePage(List<T> pageOfItems) {
        // Start and end come from the first and last positions, not the min and max. For IDs [7,
        // 3, 9] this gives startId=7, endId=9, size=3. An empty page throws
        // IndexOutOfBoundsException, even when called from a catch block.
        final int startId = pageOfItems.get(0).getId();
        final int endId = pageOfItems.get(pageOfItems.size() - 1).getId();
        // this code must not assume anything about T, otherwise it will stop working for general types
        return "Page of " + getSearchIndexEntityType().name().toLowerCase()
                + " items: startId=" + startId
                + ", endId=" + endId
                + ", size=" + pageOfItems.size() + ".";
    }

    /**
     * Get entity items by given IDs.
     *
     * @param user Absract user information.
     * @param ids  IDs of all entities of interest.
     * @return The collection of found entities, which will be a subset of the given IDs (as not all entities might be
     * relevant for search index).
     */
    public abstract Collection<T> getItemsByIds(IAuthenticatedUser user, Collection<Integer> ids);

    public abstract Map<SearchIndexEntityType, RecursiveIndexingConfiguration> getRecursiveIndexingConfigurations();

    /**
     * Gets all IDs for entities that depend on given items (recursively). Override in subclasses that have dependencies.
     *
     * @param targetCoreProperties Core properties of the target item type.
     * @param targetType           Domain entity type associated for the target items (values T in items).
     * @param items                The collection of items on which the dependencies should be found (recursively)
     * @param ids                  The original sequence of ids from the entry point of an indexing operation.
     * @return The given ids by default; subclasses may override to return the IDs of dependent entities.
     */
    public Collection<Integer> getIdsForIndexRecursion(CoreProperties targetCoreProperties, SearchIndexEntityType targetType, Collection<T> items, Collection<Integer> ids) {
        // By default the given IDs come back unchanged and no dependencies are looked up.
        return ids;
    }

    public abstract SearchIndexEntityType getSearchIndexEntityType();

    /**
     * Retrieves a list of document IDs for the provided content IDs.
     * Returns the given content IDs by default.
     *
     * @param contentIds Content IDs to translate into document IDs.
     * @return All document IDs for the content IDs.
     */
    public List<Integer> getCoreIdsForContentIds(final List<Integer> contentIds) {
        // By default each document ID equals its content ID.
        return contentIds;
    }

    public boolean isSolrIndexingDisabled() {
        // True only when all four conditions hold. With the default useContentService, which
        // returns false, this is always false.
        return !m_featureActivationService.isFeatureActive(INDEX_CONTENT_TO_SOLR)
                && useContentService()
                && getPrimarySearchService() == SearchServiceType.CONTENT_SERVICE
                && m_featureActivationService.isFeatureActive(SEARCH_MIXED_WITH_CRASS_FEATURE_FLAG);
    }

    public boolean useContentService() {
        return false;
    }

    public SearchServiceType getPrimarySearchService() {
        return SearchServiceType.SOLR;
    }

    public CompletableFuture<Void> indexToContentService(Collection<SolrInputDocument> contentDocuments) {
        Function<SolrInputDocument, ISearchableContent> mapper = getContentExplorationMapper();
        // No mapper means nothing is sent. A completed future lets callers wait the same way
        // either way.
        if (mapper == null) {
            return CompletableFuture.completedFuture(null);
        }
        // Mapping runs outside the try block, so mapper exceptions reach the caller unwrapped.
        List<ISearchableContent> content = contentDocuments.stream().map(mapper::apply).collect(Collectors.toList());
        final IAuthenticatedUser processUser = m_authorizationService.getAuthenticatedServiceProcessUser();
        try {
            // Only exceptions thrown synchronously are wrapped. Failures that complete the future
            // exceptionally reach the caller through the future.
            return m_contentIndexingService.indexContent(processUser, content);
        } catch (Exception e) {
            throw new TableauRuntimeException(
                    new ServerStatusInfo(new TableauErrorCode(-626548880), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
        }
    }

    public void deleteFromContentService(String contentType, Collection<Integer> ids) {
        final IAuthenticatedUser processUser = m_authorizationService.getAuthenticatedServiceProcessUser();
        try {
            // The IDs are copied into a new list before the call.
            m_contentIndexingService.deleteContent(processUser, contentType, ids.stream().collect(Collectors.toList()));
        } catch (Exception e) {
            throw new TableauRuntimeException(
                    new ServerStatusInfo(new TableauErrorCode(1701500326), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
        }
    }

    /**
     * Gets function that can map solr input document to searchable content. Defaults to null and is implemented in subclasses.
     *
     * @return Function to map solr input document to searchable content.
     */
    protected Function<SolrInputDocument, ISearchableContent> getContentExplorationMapper() {
        // Null, not an empty mapper, tells indexToContentService to skip the content service.
        return null;
    }

    public static class RecursiveIndexingConfiguration {
        /**
         * When true, indexing additional domain entities will be triggered recursively for this entity type.
         */
        private final boolean m_shouldRecurse;
        /**
         * If {@link #m_shouldRecurse} is true, this will supply additional IDs for indexing will given type in a page-oriented fashion.
         */
        private final IDependentEntityIdsSupplier m_dependentEntityIdsSupplier;

        /**
         * The supplier is stored even when shouldRecurse is false; nothing here checks that the
         * two agree.
         */
        public RecursiveIndexingConfiguration(boolean shouldRecurse, IDependentEntityIdsSupplier dependentEntityIdsSupplier) {
            m_shouldRecurse = shouldRecurse;
            m_dependentEntityIdsSupplier = dependentEntityIdsSupplier;
        }

        public boolean shouldRecurse() {
            return m_shouldRecurse;
        }

        public IDependentEntityIdsSupplier getDependentEntityIdsSupplier() {
            return m_dependentEntityIdsSupplier;
        }
    }

    /**
     * Used in {@link RecursiveConfigBuilder} to configure how to get ids for additional dependencies.
     */
    @FunctionalInterface
    public interface IDependentEntityIdsSupplier {
        /**
         * Returns at most pageSize dependent IDs, starting at startIndex, for the given entity
         * IDs.
         */
        List<Integer> getPage(IAuthenticatedUser user, Collection<Integer> entityIds, int startIndex, int pageSize);
    }

    /**
     * This is an inner class, so it can only be created from an existing DocumentIndexer instance.
     */
    public class RecursiveConfigBuilder {
        private final Map<SearchIndexEntityType, RecursiveIndexingConfiguration> m_config = new HashMap<>();

        public RecursiveConfigBuilder add(SearchIndexEntityType type, boolean shouldRecurse, IDependentEntityIdsSupplier dependentEntityIdsSupplier) {
            // Adding the same type again replaces its earlier configuration.
            m_config.put(type, new RecursiveIndexingConfiguration(shouldRecurse, dependentEntityIdsSupplier));
            return RecursiveConfigBuilder.this;
        }

        public Map<SearchIndexEntityType, RecursiveIndexingConfiguration> build() {
            // Returns the builder's own map, not a copy, so later add calls change maps already
            // returned.
            return m_config;
        }
    }
}
