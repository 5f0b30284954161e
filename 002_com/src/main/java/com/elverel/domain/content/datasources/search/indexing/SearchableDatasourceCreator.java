/*
 * Builds search-index documents for a batch of datasource IDs. create loads the datasources, then
 * does bulk lookups once for the whole batch: sites, projects, owner and certifier users, usage
 * and favorite counts, and latest alerts. These lookups use the service process user of the first
 * datasource's site, except favorites, which use each site's own process user. The resulting maps
 * are filled before the loop and only read inside it, where each SearchableDatasource is filled by
 * the populate methods and then stamped with a sync token. A datasource that throws while being
 * filled is logged and left out, so the result can be shorter than the ID list.
 */
package com.elverel.domain.content.datasources.search.indexing;

import com.google.common.collect.Maps;
import com.vallalor.contentexploration.client.ContentExplorationClient;
import com.vallalor.voltron.types.ISearchableContent;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.alerts.AlertData;
import com.elverel.domain.alerts.AlertableResourceType;
import com.elverel.domain.alerts.IAlertService;
import com.elverel.domain.alerts.IExtractRefreshAlertService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.usagestats.IUsageStatsService;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.search.ISiteSearchServiceItem;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IFavoritesService;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;

import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Given a collection of Datasource IDs, retrieves their entities and builds the searchable content documents
 * for them, including owner, usage, project, site, certification and alert information.
 */
@Component
public class SearchableDatasourceCreator {

    /**
     * Keys into the map built by fetchDatasourceUsageStats and read by populateUsageStats,
     * together with FAVORITES_TOTAL and CONNECTED_WORKBOOKS below. Each key must be put there,
     * because getUsageStat dereferences the inner map without a null check.
     */
    private static final String HITS_TOTAL = "TOTAL";
    private static final String HITS_LAST_TWELVE_MONTHS_TOTAL = "TWELVE_MONTHS";
    private static final String HITS_LAST_THREE_MONTHS_TOTAL = "THREE_MONTHS";
    private static final String HITS_LAST_ONE_MONTH_TOTAL = "ONE_MONTH";
    private static final String HITS_LAST_TWO_WEEKS_TOTAL = "TWO_WEEKS";

    private static final String FAVORITES_TOTAL = "FAVORITES";

    private static final String CONNECTED_WORKBOOKS = "CONNECTED_WORKBOOKS";

    private static final Logger LOGGER = LoggerFactory.getLogger(SearchableDatasourceCreator.class);

    /**
     * Localized-string key used by getUserFriendlyName in place of the system user's friendly name
     * when the owner is a guest.
     */
    private static final String GUEST_FRIENDLY_NAME = "local_names.system_user.guest.name";

    /**
     * Injected through the constructor and never reassigned, so the component holds no per-call
     * state and the batch data lives only in locals of create.
     */
    private final IDatasourceService m_datasourceService;
    private final IAuthorizationService m_authorizationService;
    private final ISiteService m_siteService;
    private final IUserService m_userService;
    private final IProjectService m_projectService;
    private final IWorkbookService m_workbookService;
    private final IUsageStatsService m_usageStatsService;
    private final IFavoritesService m_favoritesService;
    private final IInternationalizationService m_i18nService;
    private final ILocalizedStrings m_localizedStrings;
    private final IAlertService m_alertService;
    private final IFeatureActivationService m_featureActivationService;

    public SearchableDatasourceCreator(final IDatasourceService datasourceService, final IAuthorizationService authorizationService,
                                       final ISiteService siteService, final IUserService userService, final IProjectService projectService,
                                       final IWorkbookService workbookService, final IUsageStatsService usageStatsService,
                                       final IFavoritesService favoritesService, final IAlertService alertService,
                                       final IFeatureActivationService featureActivationService,
                                       final IInternationalizationService i18nService, final ILocalizedStrings localizedStrings) {
        m_datasourceService = datasourceService;
        m_authorizationService = authorizationService;
        m_siteService = siteService;
        m_userService = userService;
        m_projectService = projectService;
        m_workbookService = workbookService;
        m_usageStatsService = usageStatsService;
        m_favoritesService = favoritesService;
        m_alertService = alertService;
        m_featureActivationService = featureActivationService;
        m_i18nService = i18nService;
        m_localizedStrings = localizedStrings;
    }

    /**
     * Result order follows the list returned by findByIds. When that list is empty, no other
     * service is called and an empty list is returned.
     */
    public List<ISearchableContent> create(final List<Integer> datasourceIds) {
        final List<IDatasource> datasources = m_datasourceService.findByIds(datasourceIds);
        if (datasources.isEmpty()) {
            return Collections.emptyList();
        }

        // Assumption: datasources all belong to one site.
        final int siteId = datasources.get(0).getSiteId();
        // The process user is taken from the first datasource's site and used for every bulk
        // lookup below. fetchFavoritesCountMap is the exception, since it resolves a process user
        // for each site it groups.
        final IAuthenticatedUser processUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);

        final Map<Integer, ISite> siteMap = fetchSiteMap(processUser, datasources);
        // Keyed by datasource ID. A datasource with no entry gets null here, and
        // populateProjectFields then leaves its project fields unset.
        final Map<Integer, IProject> datasourceIdToProjectMap = m_projectService.getContentIdToProjectMap(processUser, ContentType.DATASOURCE, datasourceIds);
        final Map<Integer, IUser> userMap = fetchUserMap(processUser, datasources);
        // Outer keys are the stat-name constants and inner maps go from datasource ID to count. A
        // missing inner entry reads as 0 later.
        final Map<String, Map<Integer, Long>> statsMap = fetchDatasourceUsageStats(processUser, datasources);
        // Never throws: a failing alert lookup yields an empty map, so the batch is still indexed,
        // just without alert times.
        final Map<Integer, AlertData.Alert> alertsMap = fetchAlertsMap(processUser, datasourceIds);

        final List<ISearchableContent> searchableContentList = new ArrayList<>();
        for (IDatasource datasource : datasources) {
            // The catch is per datasource, so one bad entity, such as a missing owner or site,
            // drops only that document and the loop continues.
            try {
                final SearchableDatasource searchableDatasource = new SearchableDatasource();

                populateDatasourceFields(datasource, searchableDatasource);
                populateExtractFields(datasource, searchableDatasource);
                populateOwnerFields(datasource, userMap, searchableDatasource);
                populateUsageStats(datasource.getId(), statsMap, searchableDatasource);
                populateProjectFields(datasourceIdToProjectMap.get(datasource.getId()), searchableDatasource);
                populateSiteFields(siteMap.get(datasource.getSiteId()), searchableDatasource);
                populateCertificationFields(datasource, userMap, searchableDatasource);
                populateAlertFields(datasource, alertsMap, searchableDatasource);
                // Generated after every populate call, so the token is derived from the fully
                // filled document rather than a partial one.
                searchableDatasource.setSyncToken(ContentExplorationClient.generateSyncToken(searchableDatasource));
                searchableContentList.add(searchableDatasource);
            } catch (Exception ex) {
                LOGGER.error("Error while creating SearchableDatasource from domain entities", ex);
            }
        }
        return searchableContentList;
    }

    /**
     * The owner is expected in userMap. If it is absent, owner is null and the next calls throw a
     * NullPointerException, which create's loop catches, dropping this datasource.
     */
    void populateOwnerFields(final IDatasource datasource, final Map<Integer, IUser> userMap, final SearchableDatasource searchableDatasource) {
        final IUser owner = userMap.get(datasource.getOwnerId()); // assume valid

        searchableDatasource.setOwnerId(convert(datasource.getOwnerId()));
        searchableDatasource.setOwnerAlias(owner.getSystemUser().getName());
        searchableDatasource.setOwnerEmail(owner.getEmail());
        searchableDatasource.setOwnerDomain(owner.getSystemUser().getDomain().getName());
        searchableDatasource.setOwnerName(getUserFriendlyName(owner));
    }

    /**
     * Copies scalar fields and timestamps. Tags go into a new list, so the document does not share
     * the datasource's tag collection object.
     */
    void populateDatasourceFields(final IDatasource datasource, final SearchableDatasource searchableDatasource) {
        searchableDatasource.setId(convert(datasource.getId()));
        searchableDatasource.setLuid(datasource.getLuid());
        searchableDatasource.setTitle(datasource.getName());
        searchableDatasource.setDescription(datasource.getDescription());
        searchableDatasource.setTags(new ArrayList<>(datasource.getTags()));
        searchableDatasource.setModifiedByUserId(convert(datasource.getModifiedByUserId()));
        searchableDatasource.setSize(datasource.getSize());
        searchableDatasource.setRepositoryUrl(datasource.getRepositoryUrl());
        searchableDatasource.setRevision(datasource.getRevision());
        searchableDatasource.setIsConnectable(datasource.isConnectable());
        searchableDatasource.setIsHierarchical(datasource.isHierarchical());
        searchableDatasource.setIsPublished(datasource.isPublished());
        searchableDatasource.setUsingRemoteQueryAgent(datasource.isUsingRemoteQueryAgent());
        searchableDatasource.setCreatedTime(convert(datasource.getCreatedAt()));

        // The modified time is the latest non-null of the created, updated, extract-refreshed,
        // extract-incremented and extract-updated timestamps, not just updatedAt.
        final OffsetDateTime mostRecent = getMostRecentModificationDate(datasource);
        searchableDatasource.setModifiedTime(mostRecent);
    }

    /**
     * The extract timestamps may be null. convert passes null through, so absent times stay unset
     * instead of failing.
     */
    void populateExtractFields(final IDatasource datasource, final SearchableDatasource searchableDatasource) {
        searchableDatasource.setHasExtracts(datasource.hasRefreshableExtract());
        searchableDatasource.setExtractCreationPending(datasource.isExtractCreationPending());
        searchableDatasource.setExtractRefreshedTime(convert(datasource.getExtractsRefreshedAt()));
        searchableDatasource.setExtractUpdatedTime(convert(datasource.getExtractsUpdatedAt()));
        searchableDatasource.setHasIncrementalExtract(datasource.hasIncrementalExtract());
        searchableDatasource.setExtractIncrementedTime(convert(datasource.getExtractsIncrementedAt()));
        searchableDatasource.setHasEncryptableExtracts(datasource.hasEncryptableExtracts());
        // The encryption state's numeric value is stored as a Long through the int overload of
        // convert.
        searchableDatasource.setExtractEncryptionState(convert(datasource.getExtractEncryptionState().value()));
    }

    /**
     * The site is read without a null check. A datasource whose site was not returned by
     * fetchSiteMap throws here and is dropped by create.
     */
    void populateSiteFields(final ISite site, final SearchableDatasource searchableDatasource) {
        searchableDatasource.setSiteId(convert(site.getId()));
        searchableDatasource.setSiteLuid(site.getLuid());
    }

    /**
     * A null project, meaning no entry in the content-to-project map, leaves the parent project,
     * container name and project owner unset.
     */
    void populateProjectFields(final IProject project, final SearchableDatasource searchableDatasource) {
        if (project == null) {
            return;
        }

        searchableDatasource.setParentProjectId(convert(project.getId()));
        searchableDatasource.setContainerName(project.getName());
        searchableDatasource.setProjectOwnerId(project.getOwnerId());
    }

    void populateCertificationFields(final IDatasource datasource, final Map<Integer, IUser> userMap, final SearchableDatasource searchableDatasource) {
        // Set before the early return, so uncertified datasources still carry an explicit false
        // flag.
        searchableDatasource.setIsCertified(datasource.getIsCertified());

        // if we're not certified, there's no data to be populated
        if (!datasource.getIsCertified()) {
            return;
        }

        // Only reached when certified. The certifier ID is read without a null check here, while
        // fetchUserMap tolerates a null one.
        searchableDatasource.setCertifierUserId(convert(datasource.getCertifierUserId().intValue()));
        searchableDatasource.setCertificationNote(datasource.getCertificationNote());
        searchableDatasource.setCertifierDisplayName(datasource.getCertifierDisplayName());
        
        // The certifier may be absent from userMap even when certified. In that case the ID, note
        // and display name are still set, and only the domain and user name stay empty.
        final IUser certifier = userMap.get(datasource.getCertifierUserId());
        if (certifier != null) {
            final ISystemUser systemUser = certifier.getSystemUser();
            searchableDatasource.setCertifierDomainName(systemUser.getDomain().getName());
            searchableDatasource.setCertifierUserName(systemUser.getName());
        }
    }

    /**
     * The large, medium and small span totals come from the twelve-month, three-month and
     * one-month maps. For example, if datasource 7 has no entry in the TOTAL map, hitsTotal
     * becomes 0, not null.
     */
    void populateUsageStats(final int datasourceId, final Map<String, Map<Integer, Long>> statsMap, final SearchableDatasource searchableDatasource) {
        searchableDatasource.setHitsTotal(getUsageStat(datasourceId, HITS_TOTAL, statsMap));
        searchableDatasource.setHitsLargeSpanTotal(getUsageStat(datasourceId, HITS_LAST_TWELVE_MONTHS_TOTAL, statsMap));
        searchableDatasource.setHitsMediumSpanTotal(getUsageStat(datasourceId, HITS_LAST_THREE_MONTHS_TOTAL, statsMap));
        searchableDatasource.setHitsSmallSpanTotal(getUsageStat(datasourceId, HITS_LAST_ONE_MONTH_TOTAL, statsMap));
        searchableDatasource.setHitsLastTwoWeeksTotal(getUsageStat(datasourceId, HITS_LAST_TWO_WEEKS_TOTAL, statsMap));
        searchableDatasource.setFavoritesTotal(getUsageStat(datasourceId, FAVORITES_TOTAL, statsMap));
        searchableDatasource.setConnectedWorkbooksCount(getUsageStat(datasourceId, CONNECTED_WORKBOOKS, statsMap));
    }

    /**
     * Throws a NullPointerException if statName was never put into statsMap. A missing datasource
     * ID returns 0.
     */
    private Long getUsageStat(final int datasourceId, final String statName, final Map<String, Map<Integer, Long>> statsMap) {
        final Map<Integer, Long> statMap = statsMap.get(statName);
        return statMap.getOrDefault(datasourceId, 0L);
    }

    /**
     * Each stat is fetched once for the whole ID set instead of once per datasource. Duplicate IDs
     * collapse in the set.
     */
    private Map<String, Map<Integer, Long>> fetchDatasourceUsageStats(IAuthenticatedUser processUser, Collection<IDatasource> datasources) {
        final Set<Integer> datasourceIds = datasources.stream().map(ISearchServiceItem::getId).collect(Collectors.toSet());
        final Map<String, Map<Integer, Long>> statsMap = Maps.newHashMap();

        statsMap.put(HITS_TOTAL, m_usageStatsService.getTotalHitsMap(processUser, ContentType.DATASOURCE, datasourceIds));
        statsMap.put(HITS_LAST_TWO_WEEKS_TOTAL, m_usageStatsService.getLastTwoWeeksTotalHitsMap(processUser, ContentType.DATASOURCE, datasourceIds));
        statsMap.put(HITS_LAST_ONE_MONTH_TOTAL, m_usageStatsService.getLastOneMonthTotalHitsMap(processUser, ContentType.DATASOURCE, datasourceIds));
        statsMap.put(HITS_LAST_THREE_MONTHS_TOTAL, m_usageStatsService.getLastThreeMonthsTotalHitsMap(processUser, ContentType.DATASOURCE, datasourceIds));
        statsMap.put(HITS_LAST_TWELVE_MONTHS_TOTAL, m_usageStatsService.getLastTwelveMonthsTotalHitsMap(processUser, ContentType.DATASOURCE, datasourceIds));
        // Workbook counts are stored in the same structure as hits, so populateUsageStats reads
        // them through the same default-to-zero path.
        statsMap.put(CONNECTED_WORKBOOKS, m_workbookService.getWorkbookCountsForDatasourceIds(processUser, datasourceIds));
        statsMap.put(FAVORITES_TOTAL, fetchFavoritesCountMap(datasources));
        return statsMap;
    }

    /**
     * alert is null when the datasource has no entry, and that null is passed to
     * getAlertTypeForDatasourceAlert. hasAlert stores the resulting enum's string form.
     */
    void populateAlertFields(final IDatasource datasource, final Map<Integer, AlertData.Alert> alertsMap, final SearchableDatasource searchableDatasource) {
        final AlertData.Alert alert = alertsMap.get(datasource.getId());
        final IExtractRefreshAlertService.AlertDependenceType alertDependenceType = IExtractRefreshAlertService.AlertDependenceType.getAlertTypeForDatasourceAlert(alert);
        searchableDatasource.setHasAlert(alertDependenceType.toString());
        
        if (alert != null) {
            // The alert creation time is taken from the alert's failure timestamp, converted to
            // UTC.
            searchableDatasource.setAlertCreatedTime(convert(alert.failureTimestampInternal));
        }
    }

    /**
     * Site IDs are deduplicated through a set before the lookup. The result is indexed by site ID
     * with Guava's uniqueIndex, which rejects duplicate keys.
     */
    private Map<Integer, ISite> fetchSiteMap(final IAuthenticatedUser processUser, final List<IDatasource> datasources) {
        final Set<Integer> siteIds = datasources.stream().map(ds -> ds.getSiteId()).collect(Collectors.toSet());
        final List<ISite> siteList = m_siteService.getSitesByIds(processUser, siteIds);
        return Maps.uniqueIndex(siteList, ISearchServiceItem::getId);
    }

    /**
     * Owner and certifier IDs go into one set, so a single user lookup serves both
     * populateOwnerFields and populateCertificationFields. A user who owns several datasources, or
     * both owns and certifies one, is fetched once.
     */
    private Map<Integer, IUser> fetchUserMap(final IAuthenticatedUser processUser, final List<IDatasource> datasources) {
        final Set<Integer> userIds = new HashSet<>();
        for (final IDatasource datasource : datasources) {
            userIds.add(datasource.getOwnerId());

            // The null check skips datasources with no certifier instead of adding a null ID to
            // the lookup set.
            if (datasource.getCertifierUserId() != null) {
                userIds.add(datasource.getCertifierUserId());
            }
        }

        final Collection<IUser> users = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUsersForIds(processUser, userIds));
        return Maps.uniqueIndex(users, ISearchServiceItem::getId);
    }

    /**
     * Catches any exception, logs the ID list and returns an empty mutable map. Alert data is then
     * treated as absent for every datasource in the batch.
     */
    private Map<Integer, AlertData.Alert> fetchAlertsMap(final IAuthenticatedUser processUser, final List<Integer> datasourceIds) {
        try {
            return m_alertService.getMostRecentAlertForResources(processUser, datasourceIds, AlertableResourceType.Datasource);
        }
        catch (Exception ex) {
            LOGGER.error("Unable to get Data Alerts map for datasource ids:" + datasourceIds, ex);
            return new HashMap<>();
        }
    }

    /**
     * Groups IDs by site and makes one favorites call per site with that site's process user. For
     * example, IDs 1 and 2 on site 10 and ID 3 on site 20 give two calls, whose results are merged
     * into one map.
     */
    private Map<Integer, Long> fetchFavoritesCountMap(final Collection<IDatasource> datasources) {
        final Map<Integer, Long> favoritesCountMap = new HashMap<>();
        final Map<Integer, List<Integer>> datasourceIdsBySiteId = mapDatasourcesBySiteId(datasources);
        for (Integer siteId : datasourceIdsBySiteId.keySet()) {
            // favorites are counted per site, using that site's service process user
            final IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
            favoritesCountMap.putAll(m_favoritesService.getTotalFavoritesForContentMap(serviceUser, datasourceIdsBySiteId.get(siteId), ContentType.DATASOURCE));
        }
        return favoritesCountMap;
    }

    /**
     * Starts from createdAt and folds in each later timestamp through recent. For example, created
     * at 100, updated at 300, refreshed null, incremented at 200 and extract-updated null gives
     * 300. If every date is null, the result is null.
     */
    private OffsetDateTime getMostRecentModificationDate(final IDatasource datasource) {
        Date mostRecent = datasource.getCreatedAt();

        mostRecent = recent(mostRecent, datasource.getUpdatedAt());
        mostRecent = recent(mostRecent, datasource.getExtractsRefreshedAt());
        mostRecent = recent(mostRecent, datasource.getExtractsIncrementedAt());
        mostRecent = recent(mostRecent, datasource.getExtractsUpdatedAt());

        return convert(mostRecent);
    }

    /**
     * A null compareDate keeps the current value, and a null current value takes compareDate.
     * Equal dates keep the current value, because after is strict.
     */
    private Date recent(final Date mostRecent, final Date compareDate) {
        if (compareDate != null && (mostRecent == null || compareDate.after(mostRecent))) {
            return compareDate;
        }
        return mostRecent;
    }

    /**
     * Builds a map from site ID to the list of datasource IDs on that site, in stream order.
     * fetchFavoritesCountMap uses it to make its per-site calls.
     */
    private Map<Integer, List<Integer>> mapDatasourcesBySiteId(final Collection<IDatasource> datasources) {
        return datasources.stream().collect(Collectors.groupingBy(IDatasource::getSiteId, Collectors.mapping(IDatasource::getId, Collectors.toList())));
    }

    /**
     * Fixes the offset at UTC, so the result does not depend on the server's default time zone.
     * Null passes through as null.
     */
    private OffsetDateTime convert(final Date dateVal) {
        if (dateVal != null) {
            return dateVal.toInstant().atOffset(ZoneOffset.UTC);
        }
        return null;
    }

    /**
     * Widens an int ID or value to the Long type the document setters take. It cannot overflow.
     */
    private Long convert(final int intVal) {
        return (long) intVal;
    }

    /**
     * Guest users get the localized guest label in the service's default language rather than any
     * language of their own. All other users get their system user's friendly name.
     */
    private String getUserFriendlyName(final IUser user) {
        if (user.isGuest()) {
            final LanguageCode lang = m_i18nService.getDefaultLanguage();
            return m_localizedStrings.get(GUEST_FRIENDLY_NAME, lang);
        }

        return user.getSystemUser().getFriendlyName();
    }
}
