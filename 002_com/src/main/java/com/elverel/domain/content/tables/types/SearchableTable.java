/*
 * Builds a search-index document for one table and serves its fields through ISearchableTable and
 * ISearchableContentMapper getters. A static builder runs inside a single-site query for the
 * table's site. It loads the table's database, downstream data source and workbook counts,
 * data-quality indicators, contact user, and column names and descriptions, then passes them to
 * the constructor. Downstream counts come from the metadata API response when it reports the
 * table's LUID in its graph; otherwise they are computed from the database and workbook services.
 * Failures in the counts, GraphQL id, indicator, contact and column lookups are logged and leave a
 * default value. Most getters read these fields or delegate to the stored table, database, site or
 * parent container.
 */
package com.elverel.domain.content.tables.types;

import com.google.common.base.Preconditions;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.vallalor.contentexploration.client.ContentExplorationClient;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.vallalor.voltron.types.ISearchableTable;
import com.elverel.domain.authorization.IContainerItem;
import com.elverel.domain.content.CatalogMetadataApiClient;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.databases.IDatabase;
import com.elverel.domain.content.databases.IDatabaseService;
import com.elverel.domain.content.tables.ITable;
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

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ApiRegistry(teamAlias = "Elektra")
public class SearchableTable implements ISearchableTable, ISearchableContentMapper {
    private static final Logger LOGGER = LoggerFactory.getLogger(SearchableTable.class);
    /**
     * Left of each pair is the column name and right is its description; null when the column
     * lookup failed during building.
     */
    private final List<Pair<String, String>> m_columns;
    private final IDatabase m_database;
    /**
     * Count of downstream data sources, from the metadata API or the vizportal fallback; 0 when
     * its lookup failed.
     */
    private final long m_downstreamDataSources;
    private final long m_downstreamWorkbooks;
    /**
     * Indicators of every category for this table; the builder always passes a list, which is
     * empty if the lookup failed.
     */
    private final Collection<IDataQualityIndicator> m_indicators;
    private final ISite m_site;
    private final ITable m_table;
    private final IUser m_contact;
    private final String m_graphqlId;
    /**
     * When true, getSyncToken returns a random token instead of one derived from this object's
     * content.
     */
    private final boolean m_forceResyncTables;

    /**
     * May be null; the container and parent-project getters then return null.
     */
    private final IContainerItem m_parentContainer;

    /**
     * Names which lookup failed in logErrorInternal messages. CatalogDownstreamCounts and
     * GraphQLId cover the metadata API path, and DownstreamCount and WorkbookCount cover the
     * vizportal fallback.
     */
    private enum SearchableTableProperty {
        DownstreamCount,
        WorkbookCount,
        DataQualityIndicator,
        Contact,
        Column,
        CatalogDownstreamCounts,
        GraphQLId
    }

    /**
     * Constructs a searchable table from the database, given constructor dependencies
     * If a searchable table cannot be built, an exception will be thrown.
     */
    public static SearchableTable buildSearchableTable(IDatabaseService databaseService,
                                                       IDataQualityService dataQualityService,
                                                       IAuthenticatedUser serviceUser,
                                                       ISite site,
                                                       ITable table,
                                                       IUserService userService,
                                                       IWorkbookService workbookService,
                                                       ISingleSiteQueryHandler singleSiteQueryHandler,
                                                       CatalogMetadataApiClient.MetadataApiResponse metadataApiResponse,
                                                       boolean forceResyncTables,
                                                       IContainerItem parentContainer) {
        // The lambda defers the build so it runs under the handler's single-site query for
        // site.getId(), and the handler's return value is what callers receive.
        return singleSiteQueryHandler.makeSingleSiteQuery(site.getId(), () ->
            buildSearchableTableInternal(databaseService, dataQualityService, serviceUser, site,
                                         table, userService,workbookService,  metadataApiResponse, forceResyncTables, parentContainer));
    }

    /**
     * Gathers every property, tolerating failure in all lookups except the database one, and
     * returns a fully built instance.
     */
    private static SearchableTable buildSearchableTableInternal(IDatabaseService databaseService,
                                                                IDataQualityService dataQualityService,
                                                                IAuthenticatedUser serviceUser, ISite site,
                                                                ITable table, IUserService userService,
                                                                IWorkbookService workbookService,
                                                                CatalogMetadataApiClient.MetadataApiResponse metadataApiResponse,
                                                                boolean forceResyncTables,
                                                                IContainerItem parentContainer) {

        Integer databaseId = table.getDatabaseId();
        String tableLuid = table.getLuid();
        int tableId = table.getId();
        int siteId = site.getId();

        // These defaults survive when the metadata API calls throw, so a table can be indexed with
        // zero counts and no GraphQL id.
        long downstreamDataSourceCount = 0;
        long downstreamWorkbookCount = 0;
        String  graphqlId = null;

        List<IDatabase> databases = databaseService.getDatabasesForIds(
            serviceUser, Collections.singletonList(databaseId));

        // Exactly one database is required. This exception is not caught here, so unlike the other
        // lookups it aborts the whole build.
        if (databases.size() != 1) {
            throw new IllegalArgumentException(
                String.format(
                    "Expected 1 database, instead got %d. Database ID: %d Site ID: %d",
                    databases.size(), databaseId, siteId));
        }
        IDatabase database = databases.get(0);

        // Catalog counts are used only when a response was supplied and it lists this LUID in its
        // graph. A null response, or one without the LUID, takes the vizportal path.
        boolean shouldUseCatalogCounts = (metadataApiResponse != null)
                                         && metadataApiResponse.isContentInGraph(tableLuid);
        if (shouldUseCatalogCounts) {
            // Both counts share one try. If the workbook call throws after the data source call
            // succeeded, the data source count keeps its value and the workbook count stays 0.
            try {
                downstreamDataSourceCount = metadataApiResponse.getDownstreamDatasourceCounts(tableLuid);
                downstreamWorkbookCount = metadataApiResponse.getDownstreamWorkbookCounts(tableLuid);
            } catch (Throwable t) {
                logErrorInternal(SearchableTableProperty.CatalogDownstreamCounts, tableId,
                                 tableLuid, siteId, t);
                //If at this point any of the above API calls fail, then indexing table anyway.
            }
            // Kept in a separate try so a GraphQL id failure does not discard counts that were
            // already read. On the fallback path graphqlId always stays null.
            try {
                graphqlId = metadataApiResponse.getGraphQLId(tableLuid);
            } catch (Throwable t) {
                logErrorInternal(SearchableTableProperty.GraphQLId, tableId,
                                 tableLuid, siteId, t);
                //If at this point it fails, then indexing table anyway.
            }
        } else {
            //fall back to vizportal counts when table info is not in graph
        	if (metadataApiResponse != null) {
        	    LOGGER.info("Table {} not found in Graph, fallback to vizportal counts. Site ID: {}", tableLuid, siteId);
        	}
            com.elverel.utils.Pair<Long, Long> downstreamCounts = computeDownstreamCountsVizportal(databaseService, workbookService, serviceUser, siteId, tableId, tableLuid);
            downstreamDataSourceCount = downstreamCounts.first;
            downstreamWorkbookCount = downstreamCounts.second;
        }

        // Starting from an empty list means a failed lookup still yields a non-null collection,
        // which the warning and certification getters read as false. All indicator categories are
        // requested.
        List<IDataQualityIndicator> dataQualityIndicators = new ArrayList<>();
        try {
            dataQualityIndicators.addAll(
                    dataQualityService.getDataQualityIndicators(serviceUser, ContentType.TABLE, tableId, Arrays.asList(IDataQualityIndicator.IndicatorCategory.values())));
        } catch (Throwable t) {
            logErrorInternal(SearchableTableProperty.DataQualityIndicator, tableId, tableLuid, siteId, t);
        }
        IUser contact = null;
        // A null contact id skips the lookup and leaves contact null without logging.
        try {
            Integer contactId = table.getContactId();

            if (contactId != null) {
                contact = CheckedExceptionHandler.wrapUserVisibilityException(() -> userService.getUserBySiteAndUserId(serviceUser, contactId));
                // A null result is turned into NotFoundException so it is logged like any other
                // contact failure; the catch below leaves contact null.
                if (contact == null) {
                    throw new NotFoundException(CommonErrorCode.SITE_USER_NOT_FOUND, "User with id " + contactId + " could not be found.");
                }
            }
        } catch (Throwable t) {
            logErrorInternal(SearchableTableProperty.Contact, table.getId(), tableLuid, siteId, t);
        }
        // Stays null on failure, so getColumnNames and getColumnDescriptions return null rather
        // than empty lists.
        List<Pair<String, String>> columns = null;
        try {
            columns = databaseService.getColumnNamesAndDescriptionsForTable(serviceUser, tableId);
        } catch (Throwable t) {
            logErrorInternal(SearchableTableProperty.Column, tableId, tableLuid, siteId, t);
        }

        return new SearchableTable(columns,
                database,
                downstreamDataSourceCount,
                downstreamWorkbookCount,
                dataQualityIndicators,
                site,
                table,
                contact,
                graphqlId,
                forceResyncTables,
                parentContainer);
    }

    /**
     * Stores each argument as given, with no null checks.
     */
    public SearchableTable(List<Pair<String, String>> columns, IDatabase database,
                           long downstreamDataSources, long downstreamWorkbooks,
                           Collection<IDataQualityIndicator> indicators, ISite site, ITable table,
                           IUser contact, String graphqlId, boolean forceResyncTables,
                           IContainerItem parentContainer) {
        m_columns = columns;
        m_database = database;
        m_downstreamDataSources = downstreamDataSources;
        m_downstreamWorkbooks = downstreamWorkbooks;
        m_indicators = indicators;
        m_site = site;
        m_table = table;
        m_contact = contact;
        m_graphqlId = graphqlId;
        m_forceResyncTables = forceResyncTables;
        m_parentContainer = parentContainer;
    }

    /**
     * ISearchableContentMapper
     */
    public Set<Long> getAllOwners() {
        return null;
    }

    @Override
    public List<String> getColumnDescriptions() {
        if (m_columns != null) {
            // Both column getters map the same list in order, so index i of the names list and
            // index i of the descriptions list describe the same column.
            return m_columns.stream().map(c -> c.getRight()).collect(Collectors.toList());
        }
        return null;
    }

    @Override
    public List<String> getColumnNames() {
        if (m_columns != null) {
            return m_columns.stream().map(c -> c.getLeft()).collect(Collectors.toList());
        }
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
        // A name is returned only when both the contact and its system user are present.
        if (m_contact != null && m_contact.getSystemUser() != null) {
            return m_contact.getSystemUser().getFriendlyName();
        }
        return null;
    }

    public String getContainerName() {
        return m_parentContainer != null ? m_parentContainer.getName() : null;
    }

    public String getContainerType() {
        // Converts the container type to text with String.valueOf.
        return m_parentContainer != null ? String.valueOf(m_parentContainer.getContainerType()) : null;
    }

    @Override
    public String getContentType() {
        // ContentType.TABLE.name() is "TABLE", so this returns "table".
        return ContentType.TABLE.name().toLowerCase();
    }

    @Override
    public OffsetDateTime getCreatedTime() {
        // Fails fast with NullPointerException when the table has no creation date; otherwise the
        // instant is expressed at UTC offset.
        Preconditions.checkNotNull(m_table.getCreatedAt());
        return m_table.getCreatedAt().toInstant().atOffset(ZoneOffset.UTC);
    }

    @Override
    public String getDatabaseDescription() {
        return m_database.getDescription();
    }

    @Override
    public String getDatabaseName() {
        return m_database.getName();
    }

    @Override
    public List<String> getDatabaseTags() {
        // Returns a new ArrayList holding the database's tags.
        return new ArrayList<>(m_database.getTags());
    }

    @Override
    public final String getDatabaseType() {
        // Fails fast with NullPointerException when the database type is missing, before reading
        // the enum name.
        Preconditions.checkNotNull(m_database.getDbType());
        IDatabase.DatabaseType databaseType = m_database.getDbType();
        return databaseType.name();
    }

    @Override
    public String getDescription() {
        return m_table.getDescription();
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
    public String getFullTableName() {
        return m_table.getFullName();
    }

    @Override
    public Boolean getHasActiveDataQualityWarning() {
        // Only active indicators in the QUALITY_WARNING category count. For example, an inactive
        // warning alone gives false.
        return m_indicators
                .stream()
                .filter(IDataQualityIndicator::getIsActive)
                .anyMatch(i -> IDataQualityIndicator.IndicatorCategory.QUALITY_WARNING == i.getIndicatorName().getIndicatorCategory());
    }

    @Override
    public Boolean getHasSevereDataQualityWarning() {
        // Same as the active-warning check but also requires getIsSevere. An active severe warning
        // makes both getters true, while an active non-severe warning makes only the previous one
        // true.
        return m_indicators
                .stream()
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
        Preconditions.checkNotNull(m_table.getId());
        return (long) m_table.getId();
    }

    @Override
    public Boolean getIsCertified() {
        // True when any active indicator falls in the QUALITY_CERTIFICATION category; inactive
        // certifications are ignored.
        return m_indicators
                .stream()
                .filter(IDataQualityIndicator::getIsActive)
                .anyMatch(i -> IDataQualityIndicator.IndicatorCategory.QUALITY_CERTIFICATION == i.getIndicatorName().getIndicatorCategory());
    }

    @Override
    public Boolean getIsEmbedded() {
        return m_database.getIsEmbedded();
    }

    @Override
    public Boolean getIsGroupedParent() {
        // A table is never reported as a grouped parent.
        return false;
    }

    public String getGraphQLId() {
        return m_graphqlId;
    }

    public Long getParentProjectId() {
        // Boxes the container id as a Long, or returns null when there is no parent container.
        return m_parentContainer != null ? Long.valueOf(m_parentContainer.getId()) : null;
    }

    public String getParentProjectLuid() {
        return m_parentContainer != null ? m_parentContainer.getLuid() : null;
    }

    @Override
    public String getLuid() {
        return m_table.getLuid();
    }

    @Override
    public Long getSiteId() {
        // Widens the int site id to long.
        return (long) m_site.getId();
    }

    @Override
    public String getSiteLuid() {
        return m_site.getLuid();
    }

    @Override
    public String getSyncToken() {
        // if the table is to be force-resynced, generate a random sync token so it looks updated.
        if (m_forceResyncTables) {
            // nextInt is exclusive of its bound, so tokens range from 0 to 2147483646. A new
            // Random is made on every call, so repeated calls on one instance usually return
            // different tokens.
            Random rand = new Random();
            int upperbound = Integer.MAX_VALUE;
            int randomSyncToken = rand.nextInt(upperbound);
            return String.valueOf(randomSyncToken);
        }
        // Without a forced resync, the token is derived from this object by
        // ContentExplorationClient.
        return ContentExplorationClient.generateSyncToken(this);
    }

    @Override
    public List<String> getTags() {
        // Missing tags yield null rather than an empty list.
        if (m_table.getTags() != null) {
            return new ArrayList<>(m_table.getTags());
        }
        return null;
    }

    @Override
    public String getTitle() {
        Preconditions.checkNotNull(m_table.getName());
        return m_table.getName();
    }

    @Override
    public OffsetDateTime getUpdatedTime() {
        // Unlike the created time, the updated time is optional and yields null when absent.
        Date updatedAt = m_table.getUpdatedAt();

        if (updatedAt != null) {
            return updatedAt.toInstant().atOffset(ZoneOffset.UTC);
        } else {
            return null;
        }
    }

    private static void logErrorInternal(SearchableTableProperty property, Integer tableId, String tableLuid,
                                         Integer siteId, Throwable t) {
        // Passing the throwable as the extra final argument lets SLF4J log its stack trace after
        // filling the four placeholders.
        LOGGER.error("Failed to build SearchableTable: error retrieving {}. Table ID: {} LUID: {} Site ID: {}", property, tableId, tableLuid, siteId, t);
    }


    /**
     * Computes downstream counts from the database and workbook services and returns them as (data
     * source count, workbook count).
     */
    private static com.elverel.utils.Pair<Long, Long> computeDownstreamCountsVizportal(IDatabaseService databaseService,
                                                                     IWorkbookService workbookService, IAuthenticatedUser serviceUser,
                                                                     int siteId, int tableId, String tableLuid){
        // Get downstream sources
        ListMultimap<Integer, IContentItem> sourcesAndProjects = ArrayListMultimap.create();
        try {
            sourcesAndProjects = databaseService.getDownstreamSourcesAndProjectsForTables(
                serviceUser, Collections.singleton(tableId));
        } catch (Throwable t) {
            logErrorInternal(SearchableTableProperty.DownstreamCount, tableId, tableLuid, siteId, t);
        }
        // Calculated workbook counts for embedded datasources
        long workbookCountForEmbeddedDS = sourcesAndProjects.get(tableId)
            .stream()
            .distinct()
            .filter(c -> c.getType() == ContentType.WORKBOOK)
            .count();
        // Get published datasources
        List<Integer> dataSourceIds = sourcesAndProjects.get(tableId)
            .stream()
            .distinct()
            .filter(c -> c.getType() == ContentType.DATASOURCE)
            .map(c -> c.getId())
            .collect(Collectors.toList());
        // Get workbook counts
        long workbookCountForPublishedDS = 0;
        try {
            // Sums the per-data-source workbook counts; for example, ids 7 and 9 with counts 2 and
            // 3 give 5. On failure the sum stays 0.
            workbookCountForPublishedDS = workbookService.getWorkbookCountsForDatasourceIds(serviceUser, dataSourceIds)
                .values()
                .stream()
                .collect(Collectors.summingLong(i -> i));
        } catch (Throwable t) {
            logErrorInternal(SearchableTableProperty.WorkbookCount, tableId, tableLuid, siteId, t);
        }
        // Example: 1 directly listed workbook plus 5 via published data sources gives 6 workbooks,
        // with 2 data sources.
        long downstreamWorkbookCount = workbookCountForEmbeddedDS + workbookCountForPublishedDS;
        long downstreamDataSourceCount = dataSourceIds.size();
        return new com.elverel.utils.Pair<>(downstreamDataSourceCount, downstreamWorkbookCount);
    }

}
