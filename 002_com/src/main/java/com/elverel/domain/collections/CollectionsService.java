/*
 * Serves collection data and maintenance operations by calling a remote collections client, built
 * per call for a given user, then waiting on each returned future and turning client records into
 * domain collections. Caller-facing lookups run as the passed user. Reindexing, counting,
 * sync-token paging and ownership checks run as a service process user, for one site or for the
 * whole server. Four maintenance calls share one retry policy around an inner method that wraps
 * any failure in an unchecked exception carrying an error code. Owner facet counts translate
 * domain filter clauses into the client's content filter, then resolve owner names through the
 * user service, and several ownership and paging calls check a deployment flag, some also per-site
 * activation, returning false, empty or zero when off.
 */
package com.elverel.domain.collections;

import static com.elverel.domain.FilterClause.Operator.EQUALS;
import static com.elverel.domain.FilterClause.Operator.GREATER_THAN_OR_EQUALS;
import static com.elverel.domain.FilterClause.Operator.HAS;
import static com.elverel.domain.FilterClause.Operator.IN;
import static com.elverel.domain.FilterClause.Operator.LESS_THAN_OR_EQUALS;
import static com.elverel.domain.FilterClause.Operator.MATCHES;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.vallalor.collections.client.ContentFilter;
import com.vallalor.collections.client.ContentFilter.CommonTerms;
import com.vallalor.collections.client.ContentFilter.IBuildable;
import com.vallalor.collections.client.ContentFilter.IEndable;
import com.vallalor.collections.client.ContentFilter.IGroupLevelBuilder;
import com.vallalor.collections.client.ContentFilter.ITerm;
import com.vallalor.collections.client.ContentFilter.ITopLevelBuilder;
import com.vallalor.collections.client.data.FieldValue;
import com.vallalor.collections.client.data.Original;
import com.vallalor.collections.client.data.Page;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.FeatureFlags;
import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.domain.FacetResult;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterClause.Operator;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.authorization.PermissionData;
import com.elverel.domain.authorization.PermissionSetClass;
import com.elverel.domain.authorization.PermissionSetParams;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.UpdateContentParams;
import com.elverel.domain.content.permissions.PermissionDataParams;
import com.elverel.domain.content.util.PermissionsUtils;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IPrincipalName;
import com.elverel.domain.user.IUserService;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.RetryPolicy;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.NotImplementedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

import tableau.content.sync.IOriginal;
import tableau.content.sync.IPage;

/**
 * Collections service implementation.
 */
@Service
@Primary
@ConditionalOnAppConfiguration(key = "features.DeployCollections")
public class CollectionsService implements ICollectionsService
{
    /**
     * Number of retries after the first attempt in RETRY_POLICY, so a retried call runs at most
     * six times in all.
     */
    public static final int MAX_CALL_RETRIES = 5;
    private static final Logger LOGGER = LoggerFactory.getLogger(CollectionsService.class);
    /**
     * Built once at class load and only read afterwards; translates domain field short names into
     * collection field names for content filters.
     */
    private static final Map<String, String> MIXED_CONTENT_FIELD_NAMES = buildMixedContentNamesMap();
    /**
     * Shared by the four retrying operations: any RuntimeException triggers another attempt, with
     * a delay that doubles from 100 ms up to a 1000 ms cap, so the waits over five retries run
     * 100, 200, 400, 800 and 1000 ms.
     */
    private static final RetryPolicy RETRY_POLICY = new RetryPolicy()
            .retryOn(RuntimeException.class)
            .withMaxRetries(MAX_CALL_RETRIES)
            .withBackoff(100, 1000, TimeUnit.MILLISECONDS);
    /**
     * Builds a fresh collections client for whichever user a call runs as; every remote call in
     * this class goes through it.
     */
    private final CollectionsClientFactory m_collectionsClientFactory;
    private final IUserService m_userService;
    private final ISiteService m_siteService;
    private final IAppConfig m_app;
    /**
     * Supplies the service process users that maintenance and ownership calls run as, and the
     * permission set lookups used by the permission methods.
     */
    private final IAuthorizationService m_authorizationService;
    /**
     * Answers whether collection features are active on a given site, checked together with the
     * deployment flag.
     */
    private final IFeatureActivationService m_featureActivationService;

    /**
     * All dependencies are injected by Spring and held in final fields, so no per-call state is
     * kept in the instance.
     */
    @Autowired
    public CollectionsService(CollectionsClientFactory collectionsClientFactory, IUserService userService, ISiteService siteService, IAppConfig app, IAuthorizationService authorizationService, IFeatureActivationService featureActivationService)
    {
        m_collectionsClientFactory = collectionsClientFactory;
        m_userService = userService;
        m_siteService = siteService;
        m_app = app;
        m_authorizationService = authorizationService;
        m_featureActivationService = featureActivationService;
    }

    /**
     * Looks up collections by numeric id as the calling user: ids are sent as strings, the future
     * is awaited, and each returned record is wrapped as a domain collection in page order. The
     * result holds only what the page returns, which getItemById treats as possibly empty.
     */
    @Override
    public List<ICollection> getCollectionsByIds(IAuthenticatedUser user, List<Integer> ids)
    {
        // The client takes string ids, e.g. [3, 17] becomes ["3", "17"].
        List<String> idss = ids.stream().map(Object::toString).collect(Collectors.toList());
        try
        {
            CompletableFuture<Page<com.vallalor.collections.client.data.Collection>> result =
                    m_collectionsClientFactory.buildCollectionsClient(user).getCollectionsByIds(idss);
            // Blocks the calling thread until the remote call completes; a failed future surfaces
            // here as an exception and lands in the catch below.
            Page<com.vallalor.collections.client.data.Collection> page = result.get();
            return page.getItems().stream()
                    .map(this::buildCollectionFromResponse)
                    .collect(Collectors.toList());
        }
        catch (Exception e)
        {
            // Any failure from building the client, the remote call or the wait is logged here and
            // rethrown as an unchecked exception with the original as its cause.
            LOGGER.error("Failed in getCollectionsByIds", e);
            throw new TableauRuntimeException("Failed in getCollectionsByIds",
                    new ServerStatusInfo(
                            new TableauErrorCode(-354280593),
                            TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
        }
    }

    /**
     * Same flow as getCollectionsByIds, but uses the client's from-source lookup, and reports
     * failures under the same error code.
     */
    @Override
    public List<ICollection> getCollectionsByIdsFromSource(IAuthenticatedUser user, List<Integer> ids)
    {
        List<String> idss = ids.stream().map(Object::toString).collect(Collectors.toList());
        try
        {
            CompletableFuture<Page<com.vallalor.collections.client.data.Collection>> result =
                    m_collectionsClientFactory.buildCollectionsClient(user).getCollectionsByIdsFromSource(idss);
            Page<com.vallalor.collections.client.data.Collection> page = result.get();
            return page.getItems().stream()
                    .map(this::buildCollectionFromResponse)
                    .collect(Collectors.toList());
        }
        catch (Exception e)
        {
            LOGGER.error("Failed in getCollectionsByIdsFromSource", e);
            throw new TableauRuntimeException("Failed in getCollectionsByIdsFromSource",
                    new ServerStatusInfo(
                            new TableauErrorCode(-354280593),
                            TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
        }
    }

    /**
     * Looks up collections by luid strings as the calling user and maps them as
     * getCollectionsByIds does; getByLuid and getPermissionDataByLuids build on it.
     */
    @Override
    public List<ICollection> getCollectionsByLuids(IAuthenticatedUser user, List<String> luids)
    {
        try
        {
            CompletableFuture<Page<com.vallalor.collections.client.data.Collection>> result =
                    m_collectionsClientFactory.buildCollectionsClient(user).getCollectionsByLuids(luids);
            Page<com.vallalor.collections.client.data.Collection> page = result.get();
            return page.getItems().stream()
                    .map(this::buildCollectionFromResponse)
                    .collect(Collectors.toList());
        }
        catch (Exception e)
        {
            LOGGER.error("Failed in getCollectionsByLuids", e);
            throw new TableauRuntimeException("Failed in getCollectionsByLuids",
                    new ServerStatusInfo(
                            new TableauErrorCode(1088445184),
                            TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
        }
    }

    /**
     * Returns only the numeric ids for the given luids, straight from the client's future;
     * getPermissionDataByLuid uses the first entry.
     */
    @Override
    public List<Integer> getCollectionIdsByLuids(IAuthenticatedUser user, List<String> luids)
    {
        try
        {
            CompletableFuture<List<Integer>> result =
                    m_collectionsClientFactory.buildCollectionsClient(user).getCollectionIdsByLuids(luids);
            return result.get();
        }
        catch (Exception e)
        {
            LOGGER.error("Failed in getCollectionIdsByLuids", e);
            throw new TableauRuntimeException("Failed in getCollectionIdsByLuids",
                    new ServerStatusInfo(
                            new TableauErrorCode(1088445184),
                            TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
        }
    }

    /**
     * Reindexes one site's collections with retries: each failed attempt logs a warning,
     * exhausting the retries logs an error once, and the returned count comes from the first
     * attempt that succeeds.
     */
    @Override
    public int reindexCollectionsOnSiteForContentExploration(int siteId)
    {
        return Failsafe
                .with(RETRY_POLICY)
                .onFailedAttempt(ex -> LOGGER.warn("Failed in reindexCollectionsOnSiteForContentExploration for siteId: " + siteId + ". Retrying."))
                .onFailure(ex -> LOGGER.error("Failed in reindexCollectionsOnSiteForContentExploration. Exception: " + ex.getMessage(), ex))
                .get(() -> reindexCollectionsOnSiteForContentExplorationInternal(siteId));
    }

    /**
     * One attempt: resolves the site's luid, because the client call takes both the numeric site
     * id and the luid, then waits for the reindex count.
     */
    private int reindexCollectionsOnSiteForContentExplorationInternal(int siteId)
    {
        try
        {
            LOGGER.info("About to reindex collections on site " + siteId);
            // Runs as the service process user of the site.
            IAuthenticatedUser user = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
            ISite site = m_siteService.getSite(user, siteId);
            String siteLuid = site.getLuid();
            // A failure here ends this attempt through the catch below, and a retried attempt
            // starts over from the user lookup.
            int numReindexed = m_collectionsClientFactory.buildCollectionsClient(user).reindexAllCollectionsOnSiteForContentExploration(siteId, siteLuid).get();
            LOGGER.info("Reindexed " + numReindexed + " collections on site " + siteId);
            return numReindexed;
        }
        catch (Exception e)
        {
            throw new TableauRuntimeException("Failed in reindexCollectionsOnSiteForContentExploration",
                    new ServerStatusInfo(
                            new TableauErrorCode(275059561),
                            TableauErrorSource.NeedsClassification,
                            TableauStatusCode.UNKNOWN),
                    e);
        }
    }

    /**
     * Reindexes specific content ids across every site with the same retry policy; nothing is
     * returned, and the count is only logged.
     */
    @Override
    public void reindexCollectionsByIdsForContentExploration(Set<Long> contentIds)
    {
        Failsafe
                .with(RETRY_POLICY)
                .onFailedAttempt(ex -> LOGGER.warn("Failed in reindexCollectionsByIdsForContentExploration. Retrying."))
                .onFailure(ex -> LOGGER.error("Failed in reindexCollectionsByIdsForContentExploration. Exception: " + ex.getMessage(), ex))
                .run(() -> reindexCollectionsByIdsForContentExplorationInternal(contentIds));
    }

    /**
     * One attempt: builds a site id to luid map for all sites and hands it with the ids to the
     * client, which takes both forms of each site.
     */
    private void reindexCollectionsByIdsForContentExplorationInternal(Set<Long> contentIds)
    {
        try
        {
            // Runs as the service process user across all sites.
            IAuthenticatedUser user = m_authorizationService.getAuthenticatedServiceProcessUser();
            // Reads the site count first so the next call can fetch all sites in a single page
            // starting at offset 0; each retry repeats both reads.
            int numSites = m_siteService.getSiteCount(user);
            List<ISite> sites = m_siteService.getSites(user, 0, numSites);
            Map<Integer, String> siteIdToLuidMap = new HashMap<>();
            for (ISite site : sites)
            {
                siteIdToLuidMap.put(site.getId(), site.getLuid());
            }
            // The content ids are passed through unchanged; an empty set still causes the site
            // lookups and the remote call.
            int numReindexed = m_collectionsClientFactory.buildCollectionsClient(user).reindexCollectionsByIdsForContentExploration(contentIds, siteIdToLuidMap).get();
            LOGGER.info("Reindexed " + numReindexed + " collections on server");
        }
        catch (Exception e)
        {
            throw new TableauRuntimeException("Failed in reindexCollectionsByIdsForContentExploration",
                    new ServerStatusInfo(
                            new TableauErrorCode(-405743219),
                            TableauErrorSource.NeedsClassification,
                            TableauStatusCode.UNKNOWN),
                    e);
        }
    }

    /**
     * Server-wide collection total, fetched as the server-wide service process user under the
     * shared retry policy.
     */
    @Override
    public int getTotalCollectionsAcrossAllSites()
    {
        return Failsafe
                .with(RETRY_POLICY)
                .onFailedAttempt(ex -> LOGGER.warn("Failed in getTotalCollectionsAcrossAllSites. Retrying."))
                .onFailure(ex -> LOGGER.error("Failed in getTotalCollectionsAcrossAllSites. Exception: " + ex.getMessage(), ex))
                .get(() -> getTotalCollectionsAcrossAllSitesInternal());
    }

    /**
     * One attempt of the total lookup; any failure is wrapped with its own error code before the
     * retry policy's handlers receive it.
     */
    private int getTotalCollectionsAcrossAllSitesInternal()
    {
        try
        {
            // Runs as the service process user.
            IAuthenticatedUser user = m_authorizationService.getAuthenticatedServiceProcessUser();
            int total = m_collectionsClientFactory.buildCollectionsClient(user).getTotalCollectionsAcrossAllSites().get();
            LOGGER.debug("Got total number of collections: " + total);
            return total;
        }
        catch (Exception e)
        {
            throw new TableauRuntimeException("Failed in getTotalCollectionsAcrossAllSites",
                    new ServerStatusInfo(
                            new TableauErrorCode(165560152),
                            TableauErrorSource.NeedsClassification,
                            TableauStatusCode.UNKNOWN),
                    e);
        }
    }

    /**
     * Entry point for sync-token paging: always starts at offset 0, and later pages come from
     * next() on the returned page.
     */
    @Override
    public IPage<IOriginal> getSyncTokens(int maxItems)
    {
        return getSyncTokens(0, maxItems);
    }

    /**
     * Gets page of sync tokens from collections API
     * @param startOffset starting position in collection list to fetch sync tokens
     * @param maxItems number of items to fetch
     * @return a page of sync tokens wrapped in an IPage token
     */
    private IPage<IOriginal> getSyncTokens(int startOffset, int maxItems)
    {
        // Zero or negative sizes throw IllegalArgumentException before the try, so they are
        // neither wrapped nor logged.
        Preconditions.checkArgument(maxItems > 0);

        try
        {
            LOGGER.debug("Getting " + maxItems + " collections' sync tokens from startOffset " + startOffset);
            // Runs as the service process user.
            IAuthenticatedUser user = m_authorizationService.getAuthenticatedServiceProcessUser();
            // Fetches one page of sync token records as the server-wide service process user.
            CompletableFuture<Page<Original>> result = m_collectionsClientFactory.buildCollectionsClient(user).getSyncTokens(startOffset, maxItems);
            Page<Original> page = result.get();

            // The next offset advances by what actually came back, not by maxItems: starting at 0
            // with maxItems 100 and 80 items returned, the next call asks from offset 80.
            int nextOffset = startOffset + page.getItems().size();

            // The returned page holds the already fetched result; only next() makes another remote
            // call, and it does so every time it is invoked.
            return new IPage<IOriginal>()
            {
                @Override
                public boolean hasNext()
                {
                    // Reflects the server's more-items flag rather than comparing the item count
                    // with maxItems.
                    return page.getMoreItems();
                }

                @Override
                public List<IOriginal> items()
                {
                    // Copies into a new list on each call, because Java generics are invariant and
                    // a List of Original cannot be returned as a List of IOriginal directly.
                    List<Original> originals = page.getItems();
                    List<IOriginal> interfaceOriginals = new ArrayList<>();
                    interfaceOriginals.addAll(originals);

                    return interfaceOriginals;
                }

                @Override
                public IPage<IOriginal> next()
                {
                    // Recursive call into the outer method, so a failing later page throws the
                    // same wrapped exception as the first.
                    return getSyncTokens(nextOffset, maxItems);
                }
            };
        }
        catch (Exception e)
        {
            LOGGER.error("Failed in getSyncTokens", e);
            throw new TableauRuntimeException("Failed in getSyncTokens",
                    new ServerStatusInfo(
                            new TableauErrorCode(1544782602),
                            TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
        }
    }

    /**
     * Reads the content exploration version of searchable collections as the server-wide service
     * process user, retrying with the shared policy.
     */
    @Override
    public int getSearchableCollectionVersion()
    {
        return Failsafe
                .with(RETRY_POLICY)
                .onFailedAttempt(ex -> LOGGER.warn("Failed in getSearchableCollectionVersion. Retrying."))
                .onFailure(ex -> LOGGER.error("Failed in getSearchableCollectionVersion. Exception: " + ex.getMessage(), ex))
                .get(() -> getSearchableCollectionVersionInternal());
    }

    /**
     * One attempt; logs the version at info level on every successful call.
     */
    private int getSearchableCollectionVersionInternal()
    {
        try
        {
            IAuthenticatedUser user = m_authorizationService.getAuthenticatedServiceProcessUser();
            int version = m_collectionsClientFactory.buildCollectionsClient(user).getContentExplorationVersion().get();
            LOGGER.info("Searchable collection version is " + version);
            return version;
        }
        catch (Exception e)
        {
            throw new TableauRuntimeException("Failed in getSearchableCollectionVersion",
                    new ServerStatusInfo(
                            new TableauErrorCode(1657068057),
                            TableauErrorSource.NeedsClassification,
                            TableauStatusCode.UNKNOWN),
                    e);
        }
    }

    /**
     * Wraps a client record in the domain Collection; the unqualified name resolves to the type in
     * this package, which is why java.util.Collection is spelled out in full below.
     */
    private Collection buildCollectionFromResponse(com.vallalor.collections.client.data.Collection collection)
    {
        Collection data = new Collection(collection);
        return data;
    }

    /**
     * Gets a list of (owner name -> count of collections owned) filtered by any filterParams present.
     *
     * Collections is called first to get all of the owners and counts, then the UserService is called
     * with a filter on the user ids of those owners.
     *
     * @param user The authenticated user
     * @param filterParams Filtering to be applied
     * @param search optional search string to apply
     * @param ownerLabelMatchText optional text the owner names are matched against
     * @return The list of user -> count items
     */
    public PageOfItems<FacetResult> getOwnerNamesWithCounts(IAuthenticatedUser user, FilterParams filterParams, String search, String ownerLabelMatchText)
    {
        try
        {
            // An unspecified filter is sent when filterParams is null or has no clauses, so no
            // clause narrows the owner counts.
            ContentFilter contentFilter = ContentFilter.unspecified();
            if (filterParams != null)
            {
                if (filterParams.clauses.size() > 0)
                {
                    // The builder is filled in place by buildContentFilter and only built into a
                    // filter after every clause is accepted.
                    IBuildable filterBuilder = (IBuildable) ContentFilter.start();
                    boolean isValidFilter = buildContentFilter(filterParams, filterBuilder, MIXED_CONTENT_FIELD_NAMES);
                    // A MATCHES clause or an id IN clause without values makes the filter invalid;
                    // the method then returns an empty page with total 0 and makes no remote call.
                    if (!isValidFilter)
                    {
                        LOGGER.warn("Failure to create Collections content filter");
                        return new PageOfItems(Lists.newArrayList(), 0, false);
                    }
                    contentFilter = filterBuilder.build();
                }
            }

            List<FieldValue> fieldValues = m_collectionsClientFactory.buildCollectionsClient(user)
                    .getCollectionOwnersCount(contentFilter, search).get();

            // Owner id to collection count; owner values are parsed as integers, so a non-numeric
            // value throws NumberFormatException and a repeated owner id makes toMap throw
            // IllegalStateException, both ending in the catch below.
            Map<Integer, Integer> countsMap = fieldValues
                    .stream()
                    .collect(Collectors.toMap(fv -> Integer.valueOf(fv.getValue()), fv -> fv.getCount()));

            // The same owner ids, kept as strings, become an id IN clause for the user lookup,
            // e.g. owners "7" and "12" give id IN ["7", "12"].
            List<String> values = fieldValues.stream().map(fv -> fv.getValue()).collect(Collectors.toList());
            FilterClause filterClause = new FilterClause("id", Operator.IN, values);
            List<FilterClause> userFilterClauses = Lists.newArrayList(filterClause);

            if (ownerLabelMatchText != null && !ownerLabelMatchText.isEmpty())
            {
                // Additionally match the owners against ownerLabelMatchText.
                FilterClause nameFilterClause = new FilterClause(null, Operator.MATCHES, ownerLabelMatchText);
                userFilterClauses.add(nameFilterClause);
            }
            FilterParams userFilterParams = new FilterParams(true, userFilterClauses);

            List<SortOrderClause> sortOrderClauses = Lists.newArrayList(new SortOrderClause("displayName", true));
            // Names come back sorted on displayName; only users the user service returns appear in
            // the result.
            PageOfItems<IPrincipalName> userNames = m_userService.getUserNames(user, userFilterParams, sortOrderClauses, null);
            // Each returned user is paired with its count from countsMap; with owners 7 -> 3 and
            // 12 -> 1 and match text that only user 7 passes, the result is a single entry for
            // user 7 with count 3.
            List<FacetResult> results = userNames.itemsInPage.stream()
                    .map(pn -> new FacetResult(pn.getId(), pn.getDisplayName(), countsMap.get(pn.getId())))
                    .collect(Collectors.toList());
            // The total equals the number of entries and more-items is false, so the whole result
            // is one page.
            return new PageOfItems<>(results, results.size(), false);
        }
        catch (Exception e)
        {
            LOGGER.error("Failed in getOwnerNamesWithCounts", e);
            throw new TableauRuntimeException("Failed in getOwnerNamesWithCounts",
                    new ServerStatusInfo(
                            new TableauErrorCode(715491539),
                            TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
        }
    }

    /**
     * Adds each filter clause to the shared builder and returns false as soon as a clause cannot
     * be expressed, leaving the builder partly filled for the caller to discard. Clauses with
     * other operators, HAS on a field other than tags, or IN on a field other than id match no
     * branch and are skipped without error. Field short names go through fieldNamesMap first, e.g.
     * name becomes title.
     */
    private boolean buildContentFilter(FilterParams filterParams, IBuildable filterBuilder, Map<String,String> fieldNamesMap)
    {
        for (FilterClause clause : filterParams.clauses)
        {
            // Equality is added with the clause value in its string form.
            if (clause.operator.equals(EQUALS))
            {
                checkIfAndIsNeeded(filterBuilder);
                String field = getCollectionFieldName(clause.fieldShortName, fieldNamesMap);
                ((ITopLevelBuilder)filterBuilder).field(field).equalTo(clause.value);
            }
            else if (clause.operator.equals(GREATER_THAN_OR_EQUALS))
            {
                String field = getCollectionFieldName(clause.fieldShortName, fieldNamesMap);
                Integer intValue = valueToInteger(clause.value);
                // The and connector goes in before the term in every branch, so the clause order
                // in filterParams is kept in the filter.
                checkIfAndIsNeeded(filterBuilder);
                // Integer-looking values use the builder's numeric comparison; anything else, such
                // as "1.5" or " 42" with a leading space, becomes a quoted string term.
                if (intValue != null)
                {
                    ((ITopLevelBuilder) filterBuilder).field(field).greaterThanOrEqualTo((intValue));
                }
                else // non-integer value: compare as a quoted string
                {
                    ((ITopLevelBuilder) filterBuilder).term(greaterThanOrEqualTo(field, clause.value));
                }
            }
            else if (clause.operator.equals(LESS_THAN_OR_EQUALS))
            {
                // Mirrors the greater-than branch with the less-than-or-equal comparison.
                String field = getCollectionFieldName(clause.fieldShortName, fieldNamesMap);
                Integer intValue = valueToInteger(clause.value);
                checkIfAndIsNeeded(filterBuilder);
                if (intValue != null)
                {
                    ((ITopLevelBuilder) filterBuilder).field(field).lessThanOrEqualTo((intValue));
                }
                else // non-integer value: compare as a quoted string
                {
                    ((ITopLevelBuilder) filterBuilder).term(lessThanOrEqualTo(field, clause.value));
                }
            }
            else if (clause.operator.equals(MATCHES))
            {
                // Matching is not supported by the collections content filter
                return false;
            }
            else if (clause.operator.equals(HAS) && clause.fieldShortName.equals("tags"))
            {
                // Tag membership is expressed as equality on the field; tags has no entry in the
                // map, so the field name stays tags.
                checkIfAndIsNeeded(filterBuilder);
                String field = getCollectionFieldName(clause.fieldShortName, fieldNamesMap);
                ((ITopLevelBuilder)filterBuilder).field(field).equalTo(clause.value);
            }
            else if (clause.operator.equals(IN) && clause.fieldShortName.equals("id"))
            {
                // An id list with no values cannot form a group, so the whole filter is rejected.
                if (clause.values != null && clause.values.size() != 0)
                {
                    checkIfAndIsNeeded(filterBuilder);
                    // The ids form one group so the and connector before it applies to the group
                    // as a whole; values ["1", "2", "3"] produce idIs 1 or idIs 2 or idIs 3.
                    IGroupLevelBuilder<IBuildable> groupBuilder = ((ITopLevelBuilder) filterBuilder).beginGroup();
                    for (int i=0; i<clause.values.size(); i++)
                    {
                        groupBuilder.term(CommonTerms.idIs(clause.values.get(i)));
                        // No or follows the last id, so the group never ends on a dangling
                        // connector.
                        if (i != clause.values.size()-1)
                        {
                            filterBuilder.or();
                        }
                    }
                    ((IEndable) filterBuilder).endGroup();
                }
                else
                {
                    return false;
                }
            }
        }
        // Reached only when every clause was either added or skipped.
        return true;
    }

    /**
     * Joins a new term to earlier ones: builds the filter so far and adds and only if something is
     * already specified, so the first clause gets no leading and.
     */
    private void checkIfAndIsNeeded(IBuildable filterBuilder)
    {
        if (filterBuilder.build().isSpecified())
        {
            filterBuilder.and();
        }
    }

    /**
     * Domain field short names mapped to collection field names; names missing here pass through
     * unchanged in getCollectionFieldName.
     */
    private static Map<String, String> buildMixedContentNamesMap()
    {
        Map<String, String> contentDomainToCollectionFieldNames = new HashMap<>();
        contentDomainToCollectionFieldNames.put("name", "title");
        contentDomainToCollectionFieldNames.put("ownerName", "ownerName");
        // Both the content type and its ordering field map to the same type field.
        contentDomainToCollectionFieldNames.put("contentType", "type");
        contentDomainToCollectionFieldNames.put("contentTypeOrder", "type");
        contentDomainToCollectionFieldNames.put("updatedAt", "modifiedTime");
        contentDomainToCollectionFieldNames.put("ownerId", "ownerId");
        contentDomainToCollectionFieldNames.put("createdAt", "createdTime");

        return contentDomainToCollectionFieldNames;
    }

    /**
     * Builds a raw term for non-integer values that writes the field, then >=, then the value
     * quoted and escaped; e.g. field title and value b"c write title >= "b\"c".
     */
    private static ITerm greaterThanOrEqualTo(String field, String value)
    {
        return (sb) ->
        {
            sb.append(field);
            sb.append(" >= ");
            sb.append("\"" + escapeQuotedValue(value) + "\"");
        };
    }

    /**
     * Same as greaterThanOrEqualTo but writes <= between field and value.
     */
    private static ITerm lessThanOrEqualTo(String field, String value)
    {
        return (sb) ->
        {
            sb.append(field);
            sb.append(" <= ");
            sb.append("\"" + escapeQuotedValue(value) + "\"");
        };
    }

    /**
     * Escapes backslashes before quotes, because the reverse order would double the backslash just
     * added for each quote; for example a"b\c becomes a\"b\\c.
     */
    private static String escapeQuotedValue(String value)
    {
        if (value == null)
        {
            return null;
        }
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Returns the mapped name when the map has the key and otherwise the input itself, e.g. name
     * gives title and tags gives tags.
     */
    private String getCollectionFieldName(String field, Map<String,String> domainFieldToCrass)
    {
        if (domainFieldToCrass.containsKey(field))
        {
            field = domainFieldToCrass.get(field);
        }
        return field;
    }

    /**
     * Null or blank strings give null without parsing; a value that Integer.valueOf rejects, such
     * as "abc" or "99999999999" beyond int range, also gives null instead of throwing.
     */
    private static Integer valueToInteger(String stringValue)
    {
        if (StringUtils.isBlank(stringValue))
        {
            return null;
        }
        try
        {
            Integer intValue = Integer.valueOf(stringValue);
            return intValue;
        }
        catch (NumberFormatException e)
        {
        }
        return null;
    }

    /**
     * Only collection content is handled by this service.
     */
    public List<ContentType> handledContentTypes()
    {
        return Lists.newArrayList(ContentType.COLLECTION);
    }

    /**
     * Resolves the luid to a numeric id, then reads the collection's direct VIEW permission set
     * ids; the returned PermissionData carries only those direct ids.
     */
    public PermissionData getPermissionDataByLuid(IAuthenticatedUser authUser, ContentType contentType, UUID contentLuid,
            PermissionDataParams optionalParams)
    {
        // Get the collection ids for the corresponding luids and then calculate the permission data.
        List<Integer> collectionIds = getCollectionIdsByLuids(authUser, Collections.singletonList(contentLuid.toString()));
        // An unknown luid ends here as a not-found error rather than an empty result.
        if (collectionIds == null || collectionIds.isEmpty())
        {
            throw new NotFoundException(CommonErrorCode.COLLECTION_NOT_FOUND);
        }

        // Only one luid was asked for, so the first id is the collection's id.
        Integer collectionId = collectionIds.get(0);
        Set<Integer> directPermissionSetIds = m_authorizationService.getPermissionSetIdsForAuthorizables(authUser,
                Collections.singletonList(new PermissionSetParams(AuthorizableType.COLLECTION, collectionId, PermissionSetClass.VIEW)));
        PermissionData permissionData = new PermissionData();
        permissionData.setDirectPermissionIds(directPermissionSetIds);
        return permissionData;
    }

    /**
     * Batched form: luids are resolved to collections, and each found collection id gets one VIEW
     * permission set request; luids that resolve to nothing contribute no request.
     */
    public Map<String, PermissionData> getPermissionDataByLuids(IAuthenticatedUser authUser, ContentType contentType,
            List<UUID> contentLuids, PermissionDataParams optionalParams)
    {
        // Get the collections for the corresponding luids and then calculate the permission data.
        List<ICollection> collections = getCollectionsByLuids(authUser, contentLuids.stream().map(luid -> luid.toString()).collect(Collectors.toList()));
        Map<Integer, List<PermissionSetParams>> permissionSetsParams = new HashMap<>();
        Map<Integer, String> idToLuidMap = new HashMap<>();
        // Left empty, so no role ids are passed on for any collection.
        Map<Integer, Set<Integer>> contentToRoleIdMap = new HashMap<>();

        for (ICollection collection : collections)
        {
            idToLuidMap.put(collection.getId(), collection.getLuid());
            permissionSetsParams.put(collection.getId(),
                    Collections.singletonList(new PermissionSetParams(AuthorizableType.COLLECTION, collection.getId(), PermissionSetClass.VIEW)));
        }

        // Permission sets come back keyed by collection id, and idToLuidMap lets the helper turn
        // those ids back into luid keys.
        Map<Integer, Set<Integer>> permissionSetIds = m_authorizationService.getPermissionSetsForAuthorizables(authUser, AuthorizableType.COLLECTION,
                permissionSetsParams);
        return PermissionsUtils.constructPermissionDataForContent(idToLuidMap, permissionSetIds, contentToRoleIdMap);
    }

    /**
     * Single-item lookup over getCollectionsByIds; the content type argument is not consulted, and
     * an empty result throws not-found.
     */
    @Override
    public ICollection getItemById(IAuthenticatedUser authUser, ContentType contentType, int contentId)
    {
        List<ICollection> collections = getCollectionsByIds(authUser, Collections.singletonList(contentId));
        if (collections == null || collections.isEmpty())
        {
            throw new NotFoundException(CommonErrorCode.COLLECTION_NOT_FOUND);
        }
        return collections.get(0);
    }

    /**
     * Luid counterpart of getItemById, built on getCollectionsByLuids with the same not-found
     * rule.
     */
    @Override
    public ICollection getByLuid(IAuthenticatedUser authUser, ContentType contentType, UUID luid)
    {
        List<ICollection> collections = getCollectionsByLuids(authUser, Collections.singletonList(luid.toString()));
        if (collections == null || collections.isEmpty())
        {
            throw new NotFoundException(CommonErrorCode.COLLECTION_NOT_FOUND);
        }
        return collections.get(0);
    }

    /**
     * Creating, listing, updating, deleting and project lookups are not supported here: each of
     * these five methods throws NotImplementedException on any call.
     */
    public IContentItem createContent(IAuthenticatedUser authUser, String name, IContentItem container,
            UUID contentLuid)
    {
        throw new NotImplementedException("createContent method is not implemented");
    }

    public java.util.Collection<IContentItem> getContentItems(IAuthenticatedUser user, ContentType contentType,
            java.util.Collection<UUID> luids)
    {
        throw new NotImplementedException("getContentItems method is not implemented");
    }

    public IContentItem updateContent(IAuthenticatedUser authUser, UUID luid,
            UpdateContentParams updateContentParams)
    {
        throw new NotImplementedException("updateContent method is not implemented");
    }

    public void deleteContent(IAuthenticatedUser authUser, UUID luid)
    {
        throw new NotImplementedException("deleteContent method is not implemented");
    }

    public List<Integer> getContentIdsForProjects(IAuthenticatedUser user, java.util.Collection<Integer> projectIds, int siteId,
            int startId, int maxItems)
    {
        throw new NotImplementedException("getContentIdsForProjects method is not implemented");
    }

    /**
     * Moves the collections owned by oldUserId to newUserId on the caller's site; user and site
     * ids are sent as strings along with the site luid.
     */
    public void transferOwnership(IAuthenticatedUser user, int oldUserId, int newUserId)
    {
        try
        {
            // The site comes from the caller's site id, and the call runs as the caller rather
            // than a service process user.
            ISite site = m_siteService.getSite(user.getSiteId());
            CompletableFuture<Void> result =
                    m_collectionsClientFactory.buildCollectionsClient(user)
                            .transferCollectionsOwnership(Integer.toString(oldUserId), Integer.toString(newUserId), Integer.toString(site.getId()), site.getLuid());
            // Waits for completion so that a remote failure reaches the caller through the catch
            // below.
            result.get();
        }
        catch (Exception e)
        {
            LOGGER.error("Failed in transferOwnership", e);
            throw new TableauRuntimeException("Failed in transferOwnership",
                    new ServerStatusInfo(
                            new TableauErrorCode(-674480445),
                            TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
        }
    }

    /**
     * Returns false without any remote call when collections are off for the caller's site;
     * otherwise asks, as the site's service process user, for collections owned by userId and
     * checks the page's total count.
     */
    public boolean isUserOwner(IAuthenticatedUser authUser, int userId)
    {
        if (!areCollectionsOnForSite(authUser.getSiteId()))
        {
            return false;
        }

        try
        {
            IAuthenticatedUser svcProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(authUser.getSiteId());
            List<String> id = Arrays.asList(Integer.toString(userId));
            CompletableFuture<Page<com.vallalor.collections.client.data.Collection>> result =
                    m_collectionsClientFactory.buildCollectionsClient(svcProcessUser).getCollectionsByOwnerIds(id);
            Page<com.vallalor.collections.client.data.Collection> page = result.get();
            // Any positive total means userId owns at least one collection.
            return page.getTotalCount() > 0;
        }
        catch (Exception e)
        {
            LOGGER.error("Failed in isUserOwner", e);
            throw new TableauRuntimeException("Failed in isUserOwner",
                    new ServerStatusInfo(
                            new TableauErrorCode(160200005),
                            TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
        }
    }

    /**
     * Server-wide deployment flag read from the app configuration.
     */
    private boolean areCollectionsDeployed()
    {
        return FeatureFlags.isFeatureFlagSet(m_app, "DeployCollections");
    }

    /**
     * On only when deployed and active for the site; && skips the per-site activation lookup when
     * the flag is off.
     */
    private boolean areCollectionsOnForSite(int siteId)
    {
        return areCollectionsDeployed() && m_featureActivationService.isFeatureActive("EnableCollectionFeatures", siteId);
    }

    /**
     * Returns one owner id per collection the client returns, in page order and without removing
     * repeats: collections 1 and 2 both owned by user 9 give [9, 9].
     */
    public List<Integer> getOwnersForCollections(final List<Integer> collectionIds)
    {
        // A null or empty list throws before the deployment check, even when collections are not
        // deployed.
        Preconditions.checkNotNull(collectionIds);
        Preconditions.checkArgument(collectionIds.size() > 0);
        // Only the deployment flag is checked here, not per-site activation, since the method
        // takes no site.
        if (!areCollectionsDeployed())
        {
            LOGGER.warn("getOwnersForCollections was called but DeployCollections is false");
            return Collections.emptyList();
        }

        List<String> ids = collectionIds.stream().map(Object::toString).collect(Collectors.toList());
        try
        {
            IAuthenticatedUser user = m_authorizationService.getAuthenticatedServiceProcessUser();
            CompletableFuture<Page<com.vallalor.collections.client.data.Collection>> result =
                    m_collectionsClientFactory.buildCollectionsClient(user).getCollectionsByIds(ids);
            Page<com.vallalor.collections.client.data.Collection> page = result.get();
            // Owner ids arrive as strings and are parsed; a non-numeric one throws and is wrapped
            // below.
            List<Integer> ownerIds = page.getItems().stream()
                    .map(i -> Integer.valueOf(i.getUserId())).collect(Collectors.toList());

            LOGGER.debug(String.format("Retrieved (%d) owner ids for corresponding collection ids", ownerIds.size()));
            return ownerIds;
        }
        catch (Exception e)
        {
            LOGGER.error("Failed retrieve to owner ids for corresponding collection ids", e);
            throw new TableauRuntimeException("Failed in getOwnersForCollections", new ServerStatusInfo(
                    new TableauErrorCode(185545526),
                    TableauErrorSource.NeedsClassification,
                    TableauStatusCode.UNKNOWN), e);
        }
    }

    /**
     * Pages collection ids for one site as its service process user; returns an empty list without
     * a remote call when collections are off for the site, but maxSize must still be positive.
     */
    public List<Integer> findIdsBySitePaged(int siteId, int startId, int maxSize)
    {
        Preconditions.checkArgument(maxSize > 0);
        if (!areCollectionsOnForSite(siteId))
        {
            return Collections.emptyList();
        }

        try
        {
            IAuthenticatedUser user = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
            CompletableFuture<Page<com.vallalor.collections.client.data.Collection>> result =
                    m_collectionsClientFactory.buildCollectionsClient(user).findIdsBySitePaged(startId, maxSize);
            Page<com.vallalor.collections.client.data.Collection> page = result.get();
            // Client ids are converted with toIntExact, which throws ArithmeticException for
            // values outside int range; the catch wraps it like any other failure.
            List<Integer> collectionIds = page.getItems().stream()
                    .map(i -> Math.toIntExact(i.getId())).collect(Collectors.toList());

            LOGGER.debug(String.format("findIdsBySitePaged (siteId=%d, startId=%d, maxSize=%d) returned %d of collections",
                    siteId, startId, maxSize, collectionIds.size()));
            return collectionIds;
        }
        catch (Exception e)
        {
            LOGGER.error(String.format("Failed to get collections (siteId=%d, startId=%d, maxSize=%d)",
                                siteId, startId, maxSize), e);
            throw new TableauRuntimeException("Failed in findIdsBySitePaged", new ServerStatusInfo(
                    new TableauErrorCode(-584533742),
                    TableauErrorSource.NeedsClassification,
                    TableauStatusCode.UNKNOWN), e);
        }
    }

    /**
     * Count for one site as its service process user; returns 0 without a remote call when
     * collections are off for that site.
     */
    public long getCountOfCollectionsAcrossSite(int siteId)
    {
        if (!areCollectionsOnForSite(siteId))
        {
            return 0L;
        }

        try
        {
            IAuthenticatedUser user = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
            long countOfCollectionsForSite = m_collectionsClientFactory
                    .buildCollectionsClient(user).getCountOfCollectionsAcrossSite().get();

            LOGGER.debug(String.format("Count of collections on site (%d) = %d", siteId, countOfCollectionsForSite));
            return countOfCollectionsForSite;
        }
        catch (Exception e)
        {
            LOGGER.error("Failed retrieve to owner ids for corresponding collection ids", e);
            throw new TableauRuntimeException("Failed in getCountOfCollectionsAcrossSite", new ServerStatusInfo(
                    new TableauErrorCode(-1005905488),
                    TableauErrorSource.NeedsClassification,
                    TableauStatusCode.UNKNOWN), e);
        }
    }
}
