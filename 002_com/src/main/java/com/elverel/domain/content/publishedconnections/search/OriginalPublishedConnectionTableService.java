/*
 * Feeds the tables of published connections into the content exploration search index, both in
 * bulk per site and one at a time by ID. A table's owner and project come from its parent
 * published connection, fetched by the table's parent ID. reindexOriginalsForSite pages a site's
 * searchable tables 500 at a time, maps each one to an upsert record and sends each page as one
 * asynchronous batch before waiting on them all. convert does the same lookups for one table found
 * by a cross-site query. getTotalItemsCount reports how many tables a full reindex covers.
 */
package com.elverel.domain.content.publishedconnections.search;

import com.vallalor.contentexploration.client.ContentExplorationClient;
import com.vallalor.contentexploration.client.UpsertContentData;
import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.vallalor.voltron.types.ISearchableContent;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.publishedconnections.IPublishedConnection;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionService;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionTable;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionTableService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.search.IContentExplorationClientFactory;
import com.elverel.search.dao.IContentSyncTokenDao;
import com.elverel.search.indexing.IContentIndexingService;
import com.elverel.search.sync.IContentRegistrationProvider;
import com.elverel.search.sync.OriginalContentService;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * Registered under the bean name virtualconnectiontable, beside the connection service, with its
 * own sync-token DAO picked by the qualifier below.
 */
@Component(value = "virtualconnectiontable")
public class OriginalPublishedConnectionTableService extends OriginalContentService {

    private static final Logger LOGGER = LoggerFactory.getLogger(OriginalPublishedConnectionTableService.class);

    /**
     * Number of tables fetched per page and the largest batch sent in one upsert call; the paging
     * offset advances by this amount.
     */
    private static final int PAGE_SIZE = 500;

    private final IContentExplorationClientFactory m_contentExplorationClientFactory;
    private final IPublishedConnectionService m_publishedConnectionService;
    /**
     * Supplies the table queries and counts, while the connection service kept beside it resolves
     * each table's parent connection.
     */
    private final IPublishedConnectionTableService m_publishedConnectionTableService;
    private final ISiteService m_siteService;
    private final IUserService m_userService;
    private final IProjectService m_projectService;
    private final ISingleSiteQueryHandler m_singleSiteQueryHandler;
    private final ICrossSiteQueryHandler m_crossSiteQueryHandler;

    @Autowired
    public OriginalPublishedConnectionTableService(
            final IAuthorizationService authorizationService,
            final IContentExplorationClientFactory contentExplorationClientFactory,
            final IContentIndexingService contentIndexingService,
            final IContentRegistrationProvider contentRegistrationProvider,
            final IPublishedConnectionTableService publishedConnectionTableService,
            final ISiteService siteService,
            final IUserService userService,
            final IProjectService projectService,
            final IPublishedConnectionService publishedConnectionService,
            @Qualifier(value = "virtualconnectiontable-sync-token-dao") final IContentSyncTokenDao syncTokenDao,
            final ISingleSiteQueryHandler ssqh,
            final ICrossSiteQueryHandler csqh) {
        super(authorizationService, contentIndexingService, syncTokenDao, contentRegistrationProvider);
        m_contentExplorationClientFactory = contentExplorationClientFactory;
        m_publishedConnectionTableService =  publishedConnectionTableService;
        m_siteService = siteService;
        m_userService = userService;
        m_projectService = projectService;
        m_publishedConnectionService = publishedConnectionService;
        m_singleSiteQueryHandler = ssqh;
        m_crossSiteQueryHandler = csqh;
    }

    @Override
    public int getTotalItemsCount() {
        // Gets the count of *all* searchable tables, i.e. the items a full
        // reindex would put into the index.
        final IAuthenticatedUser serviceProcessUser = getServiceProcessUser();
        return m_publishedConnectionTableService.getCountOfSearchableTables(serviceProcessUser);
    }

    /**
     * Builds one upsert record per table. It fetches the parent connection by the table's parent
     * ID, takes the owner and project from that connection, and wraps all four as searchable
     * content. The URI uses the site LUID, the lowercased table content-type name and the table's
     * own LUID, so tables and connections get distinct keys. The owner set holds exactly one ID.
     */
    private UpsertContentData mapTableToUpsertContentData (
     final IAuthenticatedUser user, final IPublishedConnectionTable table, final ISite site) throws RuntimeException {
        try {
            final IPublishedConnection pConn = m_publishedConnectionService
                    .getPublishedConnectionById(user, table.getParentPublishedConnectionId());
            final IUser owner = m_userService.getUserForId(user, pConn.getOwnerId());
            final IProject project = m_projectService.getParentProjectForContentItem(user, pConn);
            final ISearchableContent searchablePublishedConnectionTable =
                    new SearchablePublishedConnectionTable(pConn, table, owner, project);

            final URI contentUri = ContentExplorationClient.buildContentURIFromTri(site.getLuid(),
                    ContentType.VIRTUALCONNECTIONTABLE.name().toLowerCase(), table.getLuid());
            final Set<Long> owners = new HashSet<>();
            owners.add((long) owner.getId());
            final UpsertContentData upsertContentData = new UpsertContentData(
                        searchablePublishedConnectionTable, contentUri.toString(), owners);
            return upsertContentData;
        } catch (final Exception ex) {
            // Any failure, including a failed parent lookup, is logged with the table and site IDs
            // and rethrown keeping only the message. Nothing in reindexOriginalsForSite catches
            // it, so it stops the whole call, not just one batch.
            LOGGER.error(String.format("Failed to upsert content batch into CRASS during reindex. "
                            + "Published Connection Table ID: %d Site ID: %d", table.getId(), site.getId()));
            throw new TableauRuntimeException(ex.getMessage(),
                    new ServerStatusInfo(new TableauErrorCode(-1217826039),
                            TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
        }
    }

    /**
     * Returns how many tables were read and handed to the batch sender, counted before sending, so
     * tables in a batch that later fails are still counted.
     */
    @Override
    public int reindexOriginalsForSite(final long siteId) {
        LOGGER.info(String.format("Reindexing published connection tables for site %d", siteId));
        final IAuthenticatedUser user = m_authorizationService.getAuthenticatedServiceProcessUser((int) siteId);
        final ISite site = m_singleSiteQueryHandler.makeSingleSiteQuery((int) siteId, () -> m_siteService.getSite((int) siteId));
        final FilterParams filterParams = new FilterParams(new ArrayList<>());
        // Each page query is limited to this site by the siteId clause, and the same filter object
        // serves every page.
        filterParams.clauses.add(new FilterClause("siteId", FilterClause.Operator.EQUALS, String.valueOf(siteId)));
        final ContentExplorationClient contentExplorationClient = m_contentExplorationClientFactory.buildContentExplorationClient();

        // Pages through all searchable tables of the site and pushes each page
        // to CRASS as one batch.
        int count = 0;
        final List<CompletableFuture<?>> futures = new ArrayList();
        // Paging ends at the first page that is not full. For 700 tables, the page at 0 returns
        // 500 (count 500) and the page at 500 returns 200 (count 700); the next offset, 1000,
        // differs from 700, so the loop stops. A site with no tables reads only the page at 0 and
        // returns 0.
        for (int beg=0; beg==count; beg+=PAGE_SIZE) {
            final int finalBeg = beg;
            final Collection<IPublishedConnectionTable> tables = m_singleSiteQueryHandler
                    .makeSingleSiteQuery((int) siteId, () -> m_publishedConnectionTableService
                            .getAllSearchableTables(user, filterParams, null, new PagingParams(finalBeg, PAGE_SIZE)));
            if (tables.size() > 0) {
                // The loop goes on only while every page so far was full.
                count += tables.size();
                // Mapping runs at once inside the single-site handler because each table needs its
                // parent connection, owner and project fetched for this site.
                final List<UpsertContentData> batchUpsertContentData = m_singleSiteQueryHandler.makeSingleSiteQuery((int) siteId,
                        () -> {
                            return tables.stream()
                                    .map(pConn -> mapTableToUpsertContentData(user, pConn, site))
                                    .collect(Collectors.toList());
                        });

                // Each page becomes one asynchronous batch. exceptionally logs a failure and
                // completes with null, so one bad batch neither fails the combined wait nor stops
                // the others.
                futures.add(contentExplorationClient
                        .upsertContentBatch(batchUpsertContentData)
                        .exceptionally(ex -> {
                            LOGGER.error(String.format("Failed to upsert a batch of tables into CRASS during reindex. Site ID: %d", siteId), ex);
                            return null;
                        }));
            }
        }

        try {
            final CompletableFuture<Void> combinedFutures = CompletableFuture
                    .allOf(futures.toArray(new CompletableFuture[futures.size()]));
            // Waits for every batch to finish. Batch failures are already absorbed, so this catch
            // logs errors from the wait itself, and the count is still returned.
            combinedFutures.get();
        } catch (final Exception ex) {
            LOGGER.error(String.format("Failed to upsert tables into CRASS during reindex. Site ID: %d", siteId), ex);
        }

        LOGGER.info(String.format("Submitted %d tables for reindexing on site ID: %d",
                count, site.getId()));
        return count;
    }

    /**
     * Converts one table ID for indexing. The lookup runs across sites because only the ID is
     * known, then the table's site service user fetches the parent connection, its owner and its
     * project. Unlike the connection service, there is no searchable check and no null result
     * here: any failure after the lookup is logged and rethrown with the cause attached.
     */
    @Override
    protected ISearchableContent convert(final int tableId) {
        final IPublishedConnectionTable tableGivenNoSiteId =
                m_crossSiteQueryHandler.makeCrossSiteQuery(
                        "querying pconn table by id for search indexing without site ID",
                         () -> m_publishedConnectionTableService.getTableById(getServiceProcessUser(), tableId));
        // Everything from the site user onward sits in one try, so a failed parent, owner or
        // project lookup, or a failed construction, gets the same handling.
        try {
            final IAuthenticatedUser user =
                    m_authorizationService.getAuthenticatedServiceProcessUser(tableGivenNoSiteId.getSiteId());
            final IPublishedConnection pconn = m_publishedConnectionService
                    .getPublishedConnectionById(user, tableGivenNoSiteId.getParentPublishedConnectionId());
            final IUser owner = m_userService.getUserForId(user, pconn.getOwnerId());
            final IProject project = m_projectService.getParentProjectForContentItem(user, pconn);
            final ISearchableContent content = new SearchablePublishedConnectionTable(
                    pconn, tableGivenNoSiteId, owner, project);
            return content;

        } catch (final Exception ex) {
            LOGGER.error(String.format("Failed to convert content. "
                    + "Published Connection Table ID: %d Site ID: %d",
                    tableGivenNoSiteId.getId(), tableGivenNoSiteId.getSiteId()), ex);
            // The rethrown exception wraps the original, so its stack stays available to callers.
            throw new TableauRuntimeException(ex.getMessage(),
                    new ServerStatusInfo(new TableauErrorCode(574391197),
                            TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), ex);
        }
    }
}
