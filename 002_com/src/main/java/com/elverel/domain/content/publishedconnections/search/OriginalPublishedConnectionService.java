/*
 * Feeds published connections into the content exploration search index, both in bulk per site and
 * one at a time by ID. reindexOriginalsForSite reads a site's searchable connections in pages
 * through the single-site query handler and maps each one to an upsert record holding its
 * searchable form, a content URI and its owner ID. It sends each page as one asynchronous batch,
 * then waits for all batches. convert looks up one connection across sites and wraps it with its
 * owner and parent project. getTotalItemsCount reports how many items a full reindex covers.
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
 * Registered under the bean name virtualconnection. The base class receives the authorization,
 * indexing, sync-token and registration collaborators, while the services kept here do the lookups
 * and batch sends.
 */
@Component(value = "virtualconnection")
public class OriginalPublishedConnectionService extends OriginalContentService {

    private static final Logger LOGGER = LoggerFactory.getLogger(OriginalPublishedConnectionService.class);

    /**
     * Number of rows fetched per page, so also the largest batch sent in one upsert call; the
     * paging loop's offset advances by this amount.
     */
    private static final int PAGE_SIZE = 500;

    private final IContentExplorationClientFactory m_contentExplorationClientFactory;
    private final IPublishedConnectionService m_publishedConnectionService;
    private final ISiteService m_siteService;
    private final IUserService m_userService;
    private final IProjectService m_projectService;
    private final ISingleSiteQueryHandler m_singleSiteQueryHandler;
    private final ICrossSiteQueryHandler m_crossSiteQueryHandler;

    /**
     * The Qualifier picks the sync-token DAO bean named for this content type, because the same
     * DAO interface is injected into the table service under another name.
     */
    @Autowired
    public OriginalPublishedConnectionService(
            final IAuthorizationService authorizationService,
            final IContentExplorationClientFactory contentExplorationClientFactory,
            final IContentIndexingService contentIndexingService,
            final IContentRegistrationProvider contentRegistrationProvider,
            final ISiteService siteService,
            final IUserService userService,
            final IProjectService projectService,
            final IPublishedConnectionService publishedConnectionService,
            @Qualifier(value = "virtualconnection-sync-token-dao") final IContentSyncTokenDao syncTokenDao,
            final ISingleSiteQueryHandler ssqh,
            final ICrossSiteQueryHandler csqh) {
        super(authorizationService, contentIndexingService, syncTokenDao, contentRegistrationProvider);
        m_contentExplorationClientFactory = contentExplorationClientFactory;
        m_siteService = siteService;
        m_userService = userService;
        m_projectService = projectService;
        m_publishedConnectionService = publishedConnectionService;
        m_singleSiteQueryHandler = ssqh;
        m_crossSiteQueryHandler = csqh;
    }

    @Override
    public int getTotalItemsCount() {
        // Gets the count of *all* searchable published connections, i.e. the
        // items a full reindex would put into the index.
        final IAuthenticatedUser serviceProcessUser = getServiceProcessUser();
        return m_publishedConnectionService.getCountOfSearchablePublishedConnections(serviceProcessUser);
    }

    /**
     * Builds one upsert record. It resolves the owner and parent project under the given site
     * user, and keys the record by a URI built from the site LUID, the lowercased content-type
     * name and the connection LUID. The owner set holds exactly one ID, the owner's, widened to
     * long.
     */
    private UpsertContentData mapPublishedConnectionToUpsertContentData (
     final IAuthenticatedUser user, final IPublishedConnection pConn, final ISite site) throws RuntimeException {
        try {
            final IUser owner = m_userService.getUserForId(user, pConn.getOwnerId());
            final IProject project = m_projectService.getParentProjectForContentItem(user, pConn);
            final ISearchableContent searchablePublishedConnection = new SearchablePublishedConnection(pConn, owner, project);

            final URI contentUri = ContentExplorationClient.buildContentURIFromTri(site.getLuid(),
                    ContentType.VIRTUALCONNECTION.name().toLowerCase(), pConn.getLuid());
            final Set<Long> owners = new HashSet<>();
            owners.add((long) owner.getId());
            final UpsertContentData upsertContentData = new UpsertContentData(
                        searchablePublishedConnection, contentUri.toString(), owners);
            return upsertContentData;
        } catch (final Exception ex) {
            // Any lookup or construction failure is logged with both IDs and rethrown keeping only
            // the message. Because the mapping runs inside the page's stream, nothing in
            // reindexOriginalsForSite catches it.
            LOGGER.error(String.format("Failed to upsert content batch into CRASS during reindex. "
                    + "Published Connection ID: %d Site ID: %d", pConn.getId(), site.getId()), ex);
            throw new TableauRuntimeException(ex.getMessage(),
                    new ServerStatusInfo(new TableauErrorCode(-1521487554),
                            TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
        }
    }

    /**
     * Returns the number of connections read and handed to the batch sender; it is counted before
     * sending, so a batch whose upsert later fails is still included.
     */
    @Override
    public int reindexOriginalsForSite(final long siteId) {
        LOGGER.info(String.format("Reindexing published connection for site %d", siteId));
        final IAuthenticatedUser user = m_authorizationService.getAuthenticatedServiceProcessUser((int) siteId);
        final ISite site = m_singleSiteQueryHandler.makeSingleSiteQuery((int) siteId, () -> m_siteService.getSite((int) siteId));
        final FilterParams filterParams = new FilterParams(new ArrayList<>());
        // The siteId clause restricts every page query to this site; the one filter object is
        // reused for each page.
        filterParams.clauses.add(new FilterClause("siteId", FilterClause.Operator.EQUALS, String.valueOf(siteId)));
        final ContentExplorationClient contentExplorationClient = m_contentExplorationClientFactory.buildContentExplorationClient();

        // Pages through all searchable pconns of the site and pushes each page
        // to CRASS as one batch.
        int count = 0;
        final List<CompletableFuture<?>> futures = new ArrayList();
        // The offset advances by 500 and the loop continues only while it equals count. With 1200
        // connections, the pages at 0 and 500 return 500 each (count 1000) and the page at 1000
        // returns 200 (count 1200); the next offset, 1500, differs, so the loop ends. With exactly
        // 1000, one extra empty page is read at 1000.
        for (int beg=0; beg==count; beg+=PAGE_SIZE) {
            final int finalBeg = beg; // lambda localization requirement
            final List<IPublishedConnection> publishedConnections = m_singleSiteQueryHandler.makeSingleSiteQuery((int) siteId,
                    () -> m_publishedConnectionService.getAllSearchablePublishedConnections(user, filterParams, null, new PagingParams(finalBeg, PAGE_SIZE)));
            if (publishedConnections.size() > 0) {
                // The loop goes on only while every page so far was full.
                count += publishedConnections.size();
                // Mapping runs at once inside the single-site handler because each record needs
                // further owner and project lookups for this site.
                final List<UpsertContentData> batchUpsertContentData = m_singleSiteQueryHandler.makeSingleSiteQuery((int) siteId,
                        () -> {
                            return publishedConnections.stream()
                                    .map(pconn -> mapPublishedConnectionToUpsertContentData(user, pconn, site))
                                    .collect(Collectors.toList());
                        });

                // Sending is asynchronous; exceptionally logs a failed batch and completes it with
                // null, so that failure does not make the combined wait fail.
                futures.add(contentExplorationClient
                        .upsertContentBatch(batchUpsertContentData)
                        .exceptionally(ex -> {
                            LOGGER.error(String.format("Failed to upsert a batch of pconns into CRASS during reindex. Site ID: %d", siteId), ex);
                            return null;
                        }));
            }
        }

        try {
            final CompletableFuture<Void> combinedFutures = CompletableFuture
                    .allOf(futures.toArray(new CompletableFuture[futures.size()]));
            // Blocks until every batch finishes. Batch failures are already absorbed, so this
            // catch logs errors from the wait itself, and the count is returned either way.
            combinedFutures.get();
        } catch (final Exception ex) {
            LOGGER.error(String.format("Failed to upsert pconns into CRASS during reindex. Site ID: %d", siteId), ex);
        }

        LOGGER.info(String.format("Submitted %d published connection for reindexing on site ID: %d",
                count, site.getId()));
        return count;
    }

    /**
     * Converts one connection ID for indexing. The ID carries no site, so the lookup runs as a
     * cross-site query, and the site's own service user then resolves the owner and project.
     * Returns null when the connection is not searchable or when building the searchable form
     * throws IllegalStateException; any other failure is logged and rethrown, wrapping the cause.
     */
    @Override
    protected ISearchableContent convert(final int pconnId) {
        final IPublishedConnection publishedConnectionGivenNoSiteId =
                m_crossSiteQueryHandler.makeCrossSiteQuery(
                        "querying pconn by id for search indexing without site ID",
                        () -> m_publishedConnectionService.getPublishedConnectionById(getServiceProcessUser(), pconnId));
        if (publishedConnectionGivenNoSiteId.isSearchable()) {
            try {
                final IAuthenticatedUser user =
                        m_authorizationService.getAuthenticatedServiceProcessUser(publishedConnectionGivenNoSiteId.getSiteId());
                final IUser owner = m_userService.getUserForId(user, publishedConnectionGivenNoSiteId.getOwnerId());
                final IProject project = m_projectService.getParentProjectForContentItem(user, publishedConnectionGivenNoSiteId);
                // This inner catch takes IllegalStateException before the outer catch can, so that
                // case ends in the null return instead of an exception.
                try {
                    final ISearchableContent content = new SearchablePublishedConnection(
                            publishedConnectionGivenNoSiteId, owner, project);
                    return content;
                } catch (final IllegalStateException ise) {
                    // The pconn could not be turned into valid searchable content; it is skipped.
                    LOGGER.error(String.format("Failed to construct valid SearchablePublishedConnection for %s, owner=%s, project=%s ",
                                    publishedConnectionGivenNoSiteId, owner, project), ise);
                }
            } catch (final Exception ex) {
                LOGGER.error(String.format("Failed to convert content. "
                        + "Published Connection ID: %d Site ID: %d",
                        publishedConnectionGivenNoSiteId.getId(), publishedConnectionGivenNoSiteId.getSiteId()));
                throw new TableauRuntimeException(ex.getMessage(),
                        new ServerStatusInfo(new TableauErrorCode(-1417726711),
                                TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), ex);
            }
        }

        return null;
    }
}
