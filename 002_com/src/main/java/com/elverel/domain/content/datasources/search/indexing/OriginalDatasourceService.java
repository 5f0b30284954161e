/*
 * Turns datasources into searchable documents and sends them to the content indexing service. The
 * retrieval strategy maps content ids to searchable datasources on demand. The site-wide reindex
 * pages through a site's datasource ids and submits each page for asynchronous indexing. Both
 * paths build documents through the shared SearchableDatasourceCreator. The reindex runs its id
 * queries through the single-site query handler as the site's service process user, and it waits
 * on every submitted indexing future before it returns a count. The authorization, indexing,
 * sync-token and registration services go to the base class, whose m_authorizationService and
 * m_contentIndexingService the reindex reads.
 */
package com.elverel.domain.content.datasources.search.indexing;

import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.vallalor.voltron.types.ISearchableContent;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.search.dao.IContentSyncTokenDao;
import com.elverel.search.indexing.IContentIndexingService;
import com.elverel.search.sync.IContentRegistrationProvider;
import com.elverel.search.sync.OriginalContentService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Search service for original content, extended for datasources.
 */
@Component("datasource")
public class OriginalDatasourceService extends OriginalContentService
{
    private static final Logger LOGGER = LoggerFactory.getLogger(OriginalDatasourceService.class);

    /**
     * Ids fetched per query, and the paging stop test: a page shorter than this ends the loop.
     * With 250 ids the pages are 100, 100 and 50, so three queries. With exactly 200 ids, a third
     * query returns an empty page and ends the loop.
     */
    private static final int PAGE_SIZE = 100;

    /**
     * Builds the searchable datasource documents from integer ids for both the retrieval strategy
     * and the reindex.
     */
    final SearchableDatasourceCreator m_datasourceCreator;
    private final IDatasourceService m_datasourceService;
    private final ISingleSiteQueryHandler m_singleSiteQueryHandler;

    public OriginalDatasourceService(
        final IAuthorizationService authorizationService,
        final IContentIndexingService contentIndexingService,
        @Qualifier("datasource-sync-token-dao") final IContentSyncTokenDao syncTokenDao,
        final IContentRegistrationProvider contentRegistrationProvider,
        final SearchableDatasourceCreator datasourceCreator,
        final IDatasourceService datasourceService,
        final ISingleSiteQueryHandler singleSiteQueryHandler)
    {
        // The sync-token DAO passed up is the one qualified as "datasource-sync-token-dao", so the
        // base class tracks datasource tokens separately.
        super(
            authorizationService,
            contentIndexingService,
            syncTokenDao,
            contentRegistrationProvider);

        m_datasourceCreator = datasourceCreator;
        m_datasourceService = datasourceService;
        m_singleSiteQueryHandler = singleSiteQueryHandler;
    }

    @Override
    public IContentRetrievalStrategy getContentRetrievalStrategy()
    {
        return new IContentRetrievalStrategy(){
            @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
            public List<ISearchableContent> retrieve(Collection<Long> contentIds)
            {
                // Content ids arrive as Long but the creator takes Integer, so each id is narrowed
                // with intValue, which keeps only the low 32 bits.
                final List<Integer> datasourceIds = contentIds.stream().map(Long::intValue)
                    .collect(Collectors.toList());

                final List<ISearchableContent> searchableDatasources = m_datasourceCreator.create(datasourceIds);

                return searchableDatasources;
            }
        };
    }

    @Override
    protected ISearchableContent convert(int contentId) {
        return null;
    }

    /**
     * Returns how many datasource ids were submitted, not how many were indexed successfully,
     * because a failed batch is only logged.
     */
    public int reindexOriginalsForSite(final long siteId) {

        LOGGER.info("Reindexing datasources for site " + siteId);
        // Every page query and indexing call for the site runs as this per-site service user; the
        // long site id is cast to int here and in each query.
        final IAuthenticatedUser serviceUser =
            m_authorizationService.getAuthenticatedServiceProcessUser((int) siteId);

        List<Integer> datasourceIds;
        final List<CompletableFuture<?>> futures = new ArrayList<>();
        int indexedDatasources = 0;
        // Paging cursor. Starting at 0, each query asks for ids after this value, and it is then
        // moved to the last id of the page just read.
        int lastIdFound = 0;

        try
        {
            do
            {
                // Fetch the next page of datasource IDs for this site, after the last ID found.
                final int lastId = lastIdFound;
                // lastIdFound changes each pass, so it is copied into the final local lastId above
                // before the lambda captures it.
                datasourceIds = m_singleSiteQueryHandler.makeSingleSiteQuery(
                    (int) siteId,
                    () -> m_datasourceService.getDatasourceIdsForSite(
                        serviceUser,
                        (int) siteId,
                        lastId,
                        PAGE_SIZE)
                );

                // Index documents
                if ((!datasourceIds.isEmpty()))
                {
                    // Counted at submission, before indexing runs, so ids in a batch that later
                    // fails are still included in the returned total.
                    indexedDatasources += datasourceIds.size();

                    final List<ISearchableContent> searchableDatasources = m_datasourceCreator.create(datasourceIds);

                    // exceptionally logs the failure and completes the future with null. A failed
                    // batch therefore does not make the allOf wait below throw, and paging
                    // continues.
                    futures.add(m_contentIndexingService
                        .indexContent(serviceUser, searchableDatasources)
                        .exceptionally(ex -> {
                            LOGGER.error(
                                "Failed to upsert a batch of datasources into CRASS " + "during reindex. " + "Site ID: {}",
                                siteId,
                                ex);
                            return null;
                        }));

                    // Takes the cursor from the last element, so the next page continues after it;
                    // this step is skipped on an empty page, and the loop then stops anyway.
                    lastIdFound = datasourceIds.get(datasourceIds.size() - 1);
                }
            } while (datasourceIds.size() == PAGE_SIZE);

            // wait for all indexing futures
            CompletableFuture.allOf(futures.toArray(new CompletableFuture[0])).get();
        }
        catch (Exception ex)
        {
            // Reached on a failed id query, a failed document build, or an interrupted or failed
            // wait. It wraps the exception in a RuntimeException, and batches already submitted
            // are not cancelled.
            LOGGER.error("Failed to upsert datasources into CRASS during reindex. Site ID: {}", siteId, ex);
            throw new RuntimeException(ex);
        }
        // Logged only after every submitted future has completed.
        LOGGER.info("Submitted {} datasources for reindexing on site ID: {}", indexedDatasources, siteId);

        return indexedDatasources;
    }
}
