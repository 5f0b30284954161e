package com.elverel.domain.solr.core;

import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.search.ISiteSearchServiceItem;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.solr.site.core.SiteScopedDocumentIndexer;
import com.elverel.solr.Core;

import java.util.Collection;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Nullable;
import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Factory for {@link DocumentIndexer} instances.
 */
@Component
public class DocumentIndexerFactory {
    private Collection<DocumentIndexer<?>> m_indexers;
    private Map<SearchIndexEntityType, DocumentIndexer<?>> m_lookupByIndexEntity;
    private Map<Core, DocumentIndexer<?>> m_lookupDbByCore;

    @Autowired
    public DocumentIndexerFactory(Collection<DocumentIndexer<?>> indexers) {
        m_indexers = indexers;
    }

    @PostConstruct
    public void buildLookupMap() {
        // Every indexer must report a distinct SearchIndexEntityType. A duplicate makes toMap
        // throw and startup fail.
        m_lookupByIndexEntity = m_indexers.stream().collect(Collectors.toMap(DocumentIndexer::getSearchIndexEntityType, Function.identity()));

        // Only indexers that opt into DB indexing join this map. Several indexers may share a
        // core, but at most one of them may opt in.
        m_lookupDbByCore = m_indexers.stream().filter(ICoreIndexer::useForDbIndexing).collect(Collectors.toMap(ICoreIndexer::getCore, Function.identity()));
    }

    /**
     * Gets the correct indexer for a given SearchIndexEntityType.
     *
     * @param type The type of search service items to index.
     * @return A document indexer for the given type.
     */
    @SuppressWarnings("unchecked")

    public <T extends ISearchServiceItem> DocumentIndexer<T> getIndexer(SearchIndexEntityType type) {
        // The cast does not check T. A wrong T only shows up later as a ClassCastException where
        // the items are used.
        DocumentIndexer<T> indexer = (DocumentIndexer<T>) m_lookupByIndexEntity.get(type);
        if (indexer == null) {
            // A missing type raises an exception naming the type instead of returning null.
            throw new NullPointerException("Couldn't find an indexer for type " + type);
        }
        return indexer;
    }

    /**
     * Gets the correct indexer for a given SearchIndexEntityType. The type must map to an indexer that extends {@link SiteScopedDocumentIndexer}.
     *
     * @param type The type of search service items to index.
     * @return A site-scoped document indexer for the given type.
     */
    @SuppressWarnings("unchecked")
    public <T extends ISiteSearchServiceItem> SiteScopedDocumentIndexer<T> getSiteScopedIndexer(SearchIndexEntityType type) {
        DocumentIndexer<T> indexer = (DocumentIndexer<T>) m_lookupByIndexEntity.get(type);
        // instanceof is also false for null, so an unknown type and a non-site-scoped indexer
        // raise the same exception.
        if (!(indexer instanceof SiteScopedDocumentIndexer)) {
            throw new NullPointerException("Couldn't find a site-scoped indexer for type " + type);
        }
        return (SiteScopedDocumentIndexer<T>) indexer;
    }

    /**
     * Gets the correct indexer for a given Core. The core must allow indexing via db thread.
     * If there are no indexers for this core and you want to add one, you might want to override {@link ICoreIndexer#useForDbIndexing}.
     *
     * @param core The search index.
     * @return A document indexer for the given core.
     */
    public DocumentIndexer<?> getIndexerForDbIndexing(Core core) {
        // Same lookup as getIndexerByCore, but a missing core raises an exception instead of
        // returning null.
        DocumentIndexer<?> indexer = m_lookupDbByCore.get(core);
        if (indexer == null) {
            throw new NullPointerException("Couldn't find an indexer for core " + core);
        }
        return indexer;
    }

    /**
     * Retrieves an indexer for the given core. The core must allow indexing via db thread. If there is no such indexer,
     * returns null.
     *
     * @param core The search index.
     * @return A document indexer for the given core if it exists, or null.
     */
    @Nullable
    public DocumentIndexer<?> getIndexerByCore(Core core) {
        DocumentIndexer<?> indexer = m_lookupDbByCore.get(core);
        return indexer;
    }

}
