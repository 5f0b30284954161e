/*
 * Base for indexers whose documents belong to one site: it pages a single site's entities through
 * the subclass's getDomainEntitiesPaged and indexes them with the inherited indexDocuments. Both
 * the page fetch and the whole indexing run go through the injected ICrossSiteQueryHandler.
 */
package com.elverel.domain.solr.site.core;

import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.elverel.domain.collections.DomainIterableUtil;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.search.ISiteSearchServiceItem;
import com.elverel.domain.solr.SearchProgressAdder;
import com.elverel.domain.solr.core.DocumentIndexer;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class SiteScopedDocumentIndexer<T extends ISiteSearchServiceItem>
        extends DocumentIndexer<T>
        implements ISiteCoreIndexer<T>
{
    /**
     * Field-injected by Spring after construction, so it is null inside the constructor and usable
     * only once the bean is wired.
     */
    @Autowired
    private ICrossSiteQueryHandler m_crossSiteQueryHandler;

    protected final Logger m_logger;

    public SiteScopedDocumentIndexer(IFeatureActivationService featureActivationService)
    {
        super(featureActivationService);
        // getClass() names the logger after the concrete subclass, not after this base class.
        m_logger = LoggerFactory.getLogger(getClass());
    }

    /**
     * Pages hold 100 items and are fetched by start id and maximum count for idSite only. Each
     * page fetch is wrapped in its own makeCrossSiteQuery call, and indexDocuments is wrapped in
     * another. The Exception that comes back from the outer call is the result.
     */
    @Override
    public Exception indexDocumentsOnSite(IAuthenticatedUser authenticatedUser, int idSite,
            SearchProgressAdder progressAdder)
    {
        //now, run the document indexer through the page iterable
        final int pageSize = 100;

        // TODO PRLS: Replace with Single Site handler
        final Iterable<List<T>> indexableItems = DomainIterableUtil.newPageIterable(pageSize,
                (startId, maxItems) -> m_crossSiteQueryHandler.makeCrossSiteQuery(
                        // TODO PRLS: Replace with Single Site handler
                        "TODO PRLS: Replace with Single Site handler", 
                        () -> getDomainEntitiesPaged(authenticatedUser, idSite, startId, maxItems)),
                ISearchServiceItem::getId);

        // TODO PRLS: Replace with Single Site handler
        return m_crossSiteQueryHandler.makeCrossSiteQuery(
                "TODO PRLS: Replace with Single Site handler", 
                () -> indexDocuments(authenticatedUser, progressAdder, indexableItems));
    }
}
