/*
 * Builds an immutable search-index record for one database and exposes its fields through getters.
 * The public factory runs the build inside a single-site query for the database's site. It gathers
 * downstream data source and workbook counts, data quality indicators and the contact user. The
 * counts come from the supplied metadata response when that response holds the database, and
 * otherwise from the database and workbook services. Each lookup is caught and logged on its own,
 * so a failure leaves that value at its default (zero counts, no indicators, null contact, empty
 * graph id) instead of stopping the build. The getters then read the wrapped database, site and
 * parent container, and the values computed up front.
 */
package com.elverel.domain.content.databases.types;

import com.google.common.base.Preconditions;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.vallalor.contentexploration.client.ContentExplorationClient;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.vallalor.voltron.types.ISearchableDatabase;
import com.elverel.domain.authorization.IContainerItem;
import com.elverel.domain.content.CatalogMetadataApiClient;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.databases.IDatabase;
import com.elverel.domain.content.databases.IDatabaseService;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.dataquality.IDataQualityIndicator;
import com.elverel.domain.dataquality.IDataQualityService;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.site.ISite;
import com.elverel.domain.solr.ISearchableContentMapper;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.utils.Pair;

import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wrapper for populating new solr index with databases
 */
@ApiRegistry(teamAlias = "Elektra")
public class SearchableDatabase implements ISearchableDatabase, ISearchableContentMapper {

    private final IDatabase m_database;
    private final Collection<IDataQualityIndicator> m_indicators;
    private final long m_downstreamDataSources;
    private final long m_downstreamWorkbooks;
    private final ISite m_site;
    private final IUser m_contact;
    private final String m_graphQLId;
    private final boolean m_forceResyncDatabases;
    private final IContainerItem m_parentContainer;

    private static final Logger LOGGER = LoggerFactory.getLogger(SearchableDatabase.class);

    /**
     * Names the lookup that failed in messages written by logErrorInternal, so each log line says
     * which value fell back to its default.
     */
    private static enum SearchableDatabaseProperty {
        DownstreamCount,
        WorkbookCount,
        DataQualityIndicator,
        Contact,
        CatalogDownstreamCounts,
        GraphQLId,
    }

    /**
     * The handler's result is cast back because the lambda always returns the object built by
     * buildSearchableDatabaseInternal for this site.
     */
    public static SearchableDatabase buildSearchableDatabase(
            IDatabase database,
            IDatabaseService databaseService,
            IDataQualityService dataQualityService,
            IAuthenticatedUser serviceUser,
            ISite site,
            IUserService userService,
            IWorkbookService workbookService,
            ISingleSiteQueryHandler singleSiteQueryHandler,
            CatalogMetadataApiClient.MetadataApiResponse metadataApiResponse,
            boolean forceResyncDatabases,
            final IContainerItem parentContainer) {
        return (SearchableDatabase) singleSiteQueryHandler.makeSingleSiteQuery(site.getId(), () -> {
            return buildSearchableDatabaseInternal(database, databaseService, dataQualityService, serviceUser, site, userService, workbookService, metadataApiResponse, forceResyncDatabases, parentContainer);
        });
    }

    /**
     * Never throws for a failed count, indicator, contact or graph id lookup, because each is
     * caught as Throwable and logged. Failures in the getters on database are not caught here.
     */
    private static SearchableDatabase buildSearchableDatabaseInternal(
            IDatabase database,
            IDatabaseService databaseService,
            IDataQualityService dataQualityService,
            IAuthenticatedUser serviceUser,
            ISite site,
            IUserService userService,
            IWorkbookService workbookService,
            CatalogMetadataApiClient.MetadataApiResponse metadataApiResponse,
            boolean forceResyncDatabases,
            final IContainerItem parentContainer) {
        int databaseId = database.getId();
        String databaseLuid = database.getLuid();
        int siteId = database.getSiteId();

        // These defaults survive into the result whenever the matching lookup fails.
        long downstreamDataSourceCount = 0;
        long downstreamWorkbookCount = 0;
        String graphQLId = "";

        // With a null response the service counts are used and nothing is logged. With a response
        // that does not report this LUID, an info line is logged first and then the service counts
        // are used.
        final boolean shouldUseCatalogCounts = metadataApiResponse != null && metadataApiResponse.isContentInGraph(databaseLuid);
        if (shouldUseCatalogCounts) {  // if we have MetadataApiResponse and content is available in graph, use it
            // Both counts share one try. If the workbook count throws after the data source count
            // succeeded, the data source count keeps its fetched value and the workbook count
            // stays 0.
            try {
                downstreamDataSourceCount = metadataApiResponse.getDownstreamDatasourceCounts(databaseLuid);
                downstreamWorkbookCount = metadataApiResponse.getDownstreamWorkbookCounts(databaseLuid);
            } catch (Throwable t) {
                logErrorInternal(SearchableDatabaseProperty.CatalogDownstreamCounts, databaseId, databaseLuid, siteId, t);
            }
            // Kept in its own try so that a failed count lookup does not stop the graph id from
            // being read.
            try {
                graphQLId = metadataApiResponse.getGraphQLId(databaseLuid);
            } catch (Throwable t) {
                logErrorInternal(SearchableDatabaseProperty.GraphQLId, databaseId, databaseLuid, siteId, t);
            }
        } else {
            if (metadataApiResponse != null) {
                LOGGER.info("Database {} not found in Graph, fallback to vizportal counts. Site ID: {}", databaseLuid, siteId);
            }
            // On this path graphQLId stays the empty string.
            final Pair<Long, Long> downstreamCounts = computeDownstreamCountsVizportal(databaseService, workbookService, serviceUser, siteId, databaseId, databaseLuid);
            downstreamDataSourceCount = downstreamCounts.first;
            downstreamWorkbookCount = downstreamCounts.second;
        }

        // Starts empty so that, if the lookup fails, every warning and certification getter
        // reports false rather than failing. All indicator categories are requested.
        List<IDataQualityIndicator> dataQualityIndicators = new ArrayList<>();
        try {
            dataQualityIndicators.addAll(dataQualityService.getDataQualityIndicators(serviceUser, ContentType.DATABASE, databaseId,
                    Arrays.asList(IDataQualityIndicator.IndicatorCategory.values())));
        } catch (Throwable t) {
            logErrorInternal(SearchableDatabaseProperty.DataQualityIndicator, databaseId, databaseLuid, siteId, t);
        }

        IUser contact = null;
        try {
            final Integer contactId = database.getContactId();
            // A null contact id means the database has no contact, which is not logged as an
            // error.
            if (contactId != null) {
                contact = CheckedExceptionHandler.wrapUserVisibilityException(() -> userService.getUserBySiteAndUserId(serviceUser, contactId));
                // A missing user is turned into an exception so that it is logged through the same
                // path as other failures; contact stays null.
                if (contact == null) {
                    throw new NotFoundException(CommonErrorCode.SITE_USER_NOT_FOUND, "User with id " + contactId + " could not be found.");
                }
            }
        } catch (Throwable t) {
            logErrorInternal(SearchableDatabaseProperty.Contact, databaseId, databaseLuid, siteId, t);
        }

        return new SearchableDatabase(database, downstreamDataSourceCount, downstreamWorkbookCount, dataQualityIndicators, site, contact, graphQLId,
                forceResyncDatabases, parentContainer);
    }

    public SearchableDatabase(IDatabase database,
                              long downstreamDataSources,
                              long downstreamWorkbooks,
                              Collection<IDataQualityIndicator> indicators,
                              ISite site,
                              IUser contact,
                              String graphQlId,
                              boolean forceResyncDatabases,
                              final IContainerItem parentContainer) {
        m_database = database;
        m_downstreamDataSources = downstreamDataSources;
        m_downstreamWorkbooks = downstreamWorkbooks;
        m_indicators = indicators;
        m_site = site;
        m_contact = contact;
        m_graphQLId = graphQlId;
        m_forceResyncDatabases = forceResyncDatabases;
        m_parentContainer = parentContainer;
    }

    public Set<Long> getAllOwners() {
        return null;
    }

    @Override
    public String getConnectionType() {
        return m_database.getConnectionType();
    }

    @Override
    public String getConnectorUrl() {
        return m_database.getConnectorUrl();
    }

    @Override
    public String getContactName() {
        // Needs both the contact and its system user; if either is missing, the result is null.
        if (m_contact != null && m_contact.getSystemUser() != null)
            return m_contact.getSystemUser().getFriendlyName();
        return null;
    }

    public String getContainerName() {
        return null != m_parentContainer ? m_parentContainer.getName() : null;
    }

    public String getContainerType() {
        return null != m_parentContainer ? String.valueOf(m_parentContainer.getContainerType()) : null;
    }

    @Override
    public String getContentType() {
        // Gives "database", the lower-cased enum name.
        return ContentType.DATABASE.name().toLowerCase();
    }

    @Override
    public OffsetDateTime getCreatedTime() {
        // Throws NullPointerException when the creation time is missing, unlike getUpdatedTime,
        // which returns null.
        Preconditions.checkNotNull(m_database.getCreatedAt());
        return m_database.getCreatedAt().toInstant().atOffset(ZoneOffset.UTC);
    }

    @Override
    public final String getDatabaseType() {
        Preconditions.checkNotNull(m_database.getDbType());
        IDatabase.DatabaseType databaseType = m_database.getDbType();
        return databaseType.name();
    }

    @Override
    public String getDescription() {
        return m_database.getDescription();
    }

    @Override
    public Long getDownstreamDataSourceCount() {
        return m_downstreamDataSources;
    }

    @Override
    public Long getDownstreamWorkbookCount() {
        return m_downstreamWorkbooks;
    }

    @Override
    public String getFilePath() {
        return m_database.getFilePath();
    }

    @Override
    public Boolean getHasActiveDataQualityWarning() {
        // True if any active indicator is in the quality-warning category, whatever its severity.
        return m_indicators.stream()
                .filter(IDataQualityIndicator::getIsActive)
                .anyMatch(i -> IDataQualityIndicator.IndicatorCategory.QUALITY_WARNING == i.getIndicatorName().getIndicatorCategory());
    }

    @Override
    public Boolean getHasSevereDataQualityWarning() {
        // Narrower than getHasActiveDataQualityWarning: an indicator must be active, severe and in
        // the quality-warning category.
        return m_indicators.stream()
                .filter(IDataQualityIndicator::getIsActive)
                .filter(IDataQualityIndicator::getIsSevere)
                .anyMatch(i -> IDataQualityIndicator.IndicatorCategory.QUALITY_WARNING == i.getIndicatorName().getIndicatorCategory());
    }

    @Override
    public String getHostName() {
        return m_database.getHostName();
    }

    @Override
    public Long getId() {
        Preconditions.checkNotNull(m_database.getId());
        // The int id is widened to long.
        return (long) m_database.getId();
    }

    @Override
    public Boolean getIsCertified() {
        // Certification is shown by any active indicator in the certification category.
        return m_indicators.stream()
                .filter(IDataQualityIndicator::getIsActive)
                .anyMatch(i -> IDataQualityIndicator.IndicatorCategory.QUALITY_CERTIFICATION == i.getIndicatorName().getIndicatorCategory());
    }

    @Override
    public Boolean getIsEmbedded() {
        return m_database.getIsEmbedded();
    }

    @Override
    public Boolean getIsGroupedParent() {
        return m_database.getIsGroupedParent();
    }

    public String getGraphQLId() {
        return m_graphQLId;
    }

    public Long getParentProjectId() {
        // The container's int id is widened to long; the result is null when there is no parent
        // container.
        return (null != m_parentContainer) ? (long) m_parentContainer.getId() : null;
    }

    public String getParentProjectLuid() {
        return (null != m_parentContainer) ? m_parentContainer.getLuid() : null;
    }

    @Override
    public String getLuid() {
        return m_database.getLuid();
    }

    @Override
    public Long getSiteId() {
        return (long) m_site.getId();
    }

    @Override
    public String getSiteLuid() {
        return m_site.getLuid();
    }

    @Override
    public String getSyncToken() {
        // When a resync is forced, a fresh Random gives a value in [0, Integer.MAX_VALUE) on each
        // call, in place of the token computed from this object's fields.
        if (m_forceResyncDatabases) {
            Random rand = new Random();
            int upperbound = Integer.MAX_VALUE;
            int randomSyncToken = rand.nextInt(upperbound);
            return String.valueOf(randomSyncToken);
        }
        return ContentExplorationClient.generateSyncToken(this);
    }

    @Override
    public List<String> getTags() {
        if (null != m_database.getTags()) {
            // Tags are copied into a new ArrayList; a null tag collection stays null.
            return new ArrayList<>(m_database.getTags());
        }
        return null;
    }

    @Override
    public String getTitle() {
        Preconditions.checkNotNull(m_database.getName());
        return m_database.getName();
    }

    @Override
    public OffsetDateTime getUpdatedTime() {
        final Date updatedAt = m_database.getUpdatedAt();
        if (updatedAt != null) {
            return updatedAt.toInstant().atOffset(ZoneOffset.UTC);
        } else {
            return null;
        }
    }

    /**
     * The throwable is passed after the four placeholder arguments, so SLF4J logs it as the
     * exception with its stack trace.
     */
    private static void logErrorInternal(SearchableDatabaseProperty property, final Integer databaseId, final String databaseLuid, final Integer siteId, final Throwable t) {
        LOGGER.error("Failed to build SearchableDatabase: error retrieving {}. Database ID: {} LUID: {} Site ID: {}", property, databaseId, databaseLuid, siteId, t);
    }

    /**
     * Returns a pair whose first value is the data source count and whose second is the workbook
     * count. Each service call is caught separately, and a failed call contributes 0.
     */
    private static Pair<Long, Long> computeDownstreamCountsVizportal(
            final IDatabaseService databaseService,
            final IWorkbookService workbookService,
            final IAuthenticatedUser serviceUser,
            final int siteId,
            final int databaseId,
            final String databaseLuid) {
        // Starts empty so that, if the lookup fails, the streams below see an empty list. That
        // yields zero counts and an empty id list for the workbook service.
        ListMultimap<Integer, IContentItem> sourcesAndProjects = ArrayListMultimap.create();
        try {
            sourcesAndProjects = databaseService.getDownstreamSourcesAndProjectsForDatabases(serviceUser, Collections.singleton(databaseId));
        } catch (Throwable t) {
            logErrorInternal(SearchableDatabaseProperty.DownstreamCount, databaseId, databaseLuid, siteId, t);
        }

        // Get the number of workbooks using only the embedded datasources
        final long workbookCountForEmbeddedDS = sourcesAndProjects.get(databaseId).stream()
                .distinct()
                .filter(c -> c.getType() == ContentType.WORKBOOK)
                .count();

        // Get the number of workbooks using only the published datasources
        final List<Integer> dataSourceIds = sourcesAndProjects.get(databaseId).stream()
                .distinct()
                .filter(c -> c.getType() == ContentType.DATASOURCE)
                .map(c -> c.getId())
                .collect(Collectors.toList());

        // Example: items W1, W1, W2, D1, D2 give 2 embedded workbooks after distinct (by equals)
        // and ids [D1, D2]. If the service returns {D1:3, D2:1}, the published sum is 4, the
        // workbook total is 6 and the data source count is 2.
        long workbookCountForPublishedDS = 0;
        try {
            // Sums the per-data-source workbook counts in the returned map's values.
            workbookCountForPublishedDS = workbookService.getWorkbookCountsForDatasourceIds(serviceUser, dataSourceIds).values()
                    .stream()
                    .collect(Collectors.summingLong(i -> i));
        } catch (Throwable t) {
            logErrorInternal(SearchableDatabaseProperty.WorkbookCount, databaseId, databaseLuid, siteId, t);
        }

        final long downstreamWorkbookCount = workbookCountForEmbeddedDS + workbookCountForPublishedDS;
        // Counts the distinct published data sources found for this database.
        final long downstreamDataSourceCount = dataSourceIds.size();
        return new Pair<>(downstreamDataSourceCount, downstreamWorkbookCount);
    }
}
