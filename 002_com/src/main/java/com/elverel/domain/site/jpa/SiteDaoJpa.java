/*
 * Reads and updates Site rows through the entity manager inherited from BaseDaoJpa. Entity
 * lookups, counts and bulk flag updates use JPQL, while locking, text LUIDs and user-scoped
 * listings use native SQL on the sites table. The two user-scoped methods pack their arguments
 * into a state array and hand a closure to the Spring transaction aspect, which calls back into
 * the static Body methods. The join-point fields passed on those calls are filled by
 * initJoinPoints in the static initializer. Two nested field mappers translate API filter and sort
 * names into the entity paths or column expressions the query builder emits.
 */
package com.elverel.domain.site.jpa;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.common.jpa.FieldInfo;
import com.elverel.domain.common.jpa.FilterSortPageQueryBuilder;
import com.elverel.domain.common.jpa.IFieldMapper;
import com.elverel.domain.site.dao.ISiteDao;
import com.elverel.domain.site.entity.Site;
import com.elverel.utils.LUIDValidator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.persistence.NonUniqueResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

@Repository
public class SiteDaoJpa extends BaseDaoJpa<Site> implements ISiteDao {
    /**
     * Descriptors of the two transactional methods' executions, passed to the aspect on every call
     * to those methods; assigned once by initJoinPoints.
     */
    private static JoinPoint.StaticPart getSitesForUserJoinPoint;
    private static JoinPoint.StaticPart getSiteCountJoinPoint;

    static {
        // Runs at class load, so both descriptors are set before any transactional call passes
        // them to the aspect.
        initJoinPoints();
    }

    public SiteDaoJpa() {
        super(Site.class);
    }

    @Override
    public Site findByName( String name ) {
        // Binds name to the positional parameter ?1 and asks the base helper for Hibernate query
        // caching.
        return super.queryForSingleResult("SELECT t FROM Site t WHERE t.name = ?1", HibernateQueryCachingHint.ENABLED, name);
    }

    @Override
    public Site findByUrlNamespace(String urlNamespace)
    {
        // Fails fast with a NullPointerException on a null namespace, before any query runs.
        Preconditions.checkNotNull(urlNamespace);

        // Lowers both sides, so a lookup of 'sales' matches stored 'Sales' and 'SALES' alike.
        List<Site> sites = queryForNResults("SELECT t FROM Site t WHERE lower(t.urlNamespace) = lower(?1)", null,
            HibernateQueryCachingHint.ENABLED, urlNamespace);
        // No rows gives null; a single match is returned even when its case differs from the
        // argument.
        if(sites.size() == 0) {
            return null;
        }
        else if(sites.size() == 1) {
            return sites.get(0);
        }
        else {
            // Several sites match case-insensitively.  Return the site with a case-sensitive
            // match to the namespace, or throw NonUniqueResultException.
            for( Site site : sites ) {
                // The first exact-case match wins: with 'Sales' and 'SALES' stored, 'SALES'
                // returns the second, while 'sales' matches neither and falls through to the
                // exception.
                if( site.getUrlNamespace().equals(urlNamespace) ) {
                    return site;
                }
            }
            throw new NonUniqueResultException();
        }
    }

    @Override
    public Site findByLuid(String luid) {
        UUID uuid = LUIDValidator.parseLuid(luid);
        // When parseLuid gives null, the method returns null without running a query.
        if (uuid == null) {
            return null;
        }

        TypedQuery<Site> query = m_entityManager.createQuery(" SELECT s FROM Site s  WHERE s.luidUUID = :luid ", Site.class);
        query.setParameter("luid", uuid);
        // Marks the query as cacheable in Hibernate's query cache.
        query.setHint(org.hibernate.annotations.QueryHints.CACHEABLE, "true");
        List<Site> list = query.getResultList();
        // If several rows match, only the first is returned; an empty list gives null.
        if ( ! list.isEmpty()) {
            return list.get(0);
        }
        return null;
    }

    @Override
    public List<Site> findAll() {
        // Ordering by id gives callers a stable order across calls.
        return super.queryForMultipleResults("SELECT s FROM Site s ORDER BY s.id");
    }

    @Override
    public List<Site> findPaged(int startId, int maxItems) {
        // Keyset paging: callers pass the last id they saw as startId. For example, startId 0 with
        // maxItems 100 gives the first 100 sites, and passing the last returned id continues from
        // there.
        TypedQuery<Site> typedQuery = m_entityManager.createQuery("SELECT site FROM Site site " +
                "WHERE site.id > :startId ORDER BY site.id", Site.class);
        typedQuery.setParameter("startId",startId);
        typedQuery.setMaxResults(maxItems);
        typedQuery.setHint(org.hibernate.annotations.QueryHints.CACHEABLE, "true");
        return typedQuery.getResultList();
    }

    @Override
    public Long getCountByLuids(List<UUID> siteLuids) {
        // A null list means no LUID filter, so the base helper counts every site.
        if (siteLuids == null){
            return super.getAllCount();
        } else {
            String SITES_BY_LUID_COUNT = " SELECT COUNT(*) FROM Site site WHERE site.luidUUID IN :siteLuids";
            TypedQuery<Long> typedQuery = m_entityManager.createQuery(SITES_BY_LUID_COUNT, Long.class);
            typedQuery.setParameter("siteLuids", siteLuids);
            typedQuery.setHint(org.hibernate.annotations.QueryHints.CACHEABLE, "true");
            return typedQuery.getSingleResult();
        }
    }

    @Override
    public List<Site> getSites(FilterParams filterParams, PagingParams pagingParams) {
        // Sorting is fixed to the id clause, whatever the caller wants; filters resolve through
        // SiteFieldMapper, which knows only id and luid.
        SortOrderClause idOrderClause = new SortOrderClause("id", true);
        List<SortOrderClause> sortOrderClauses = Lists.newArrayList(idOrderClause);

        // JPQL over the Site entity, aliased 'site' to match the paths SiteFieldMapper returns.
        return new FilterSortPageQueryBuilder().select("site")
        .fromEntity(Site.class.getName(), "site")
        .withFieldMapper(new SiteFieldMapper())
        .withFiltering(filterParams)
        .withSorting(sortOrderClauses)
        .withPaging(pagingParams)
        .withQueryCaching()
        .buildTypedQuery(Site.class, m_entityManager)
        .getResultList();
    }

    @Override
    @Transactional
    @SuppressWarnings("unchecked")
    public List<Site> getSitesForUserByParams(FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams, boolean isSystemAdmin) {
        // Transaction handling comes from passing a closure to the aspect's around advice, which
        // runs the body and hands back its result.
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        // Slot 0 carries this, but the closure takes the DAO from the advice's argument array and
        // reads slots 1 to 4 by position. This layout and SiteDaoJpa$AjcClosure1 must change
        // together.
        Object[] state = new Object[5];
        state[0] = this;
        state[1] = filterParams;
        state[2] = sortOrderClauses;
        state[3] = pagingParams;
        // The flag is boxed because the state array holds Objects; the closure unboxes it again.
        state[4] = Conversions.booleanObject(isSystemAdmin);
        // run the body inside the transaction aspect
        return (List<Site>) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new SiteDaoJpa$AjcClosure1(state), getSitesForUserJoinPoint);
    }

    @Override
    @Transactional
    public long getSiteCountByParams(FilterParams filterParams, boolean isSystemAdmin) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        // Three slots, matching SiteDaoJpa$AjcClosure3's reads of slots 1 and 2; the advice
        // returns an Object that is unboxed back to long.
        Object[] state = new Object[3];
        state[0] = this;
        state[1] = filterParams;
        state[2] = Conversions.booleanObject(isSystemAdmin);
        // run the body inside the transaction aspect
        return Conversions.longValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new SiteDaoJpa$AjcClosure3(state), getSiteCountJoinPoint));
    }

    /**
     * Static, so the closure can call it with the DAO passed in as self; the native SQL runs on
     * the sites table aliased s.
     */
    @SuppressWarnings("unchecked")
    static final List<Site> getSitesForUserByParamsBody(SiteDaoJpa self, FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams, boolean isSystemAdmin) {
        // Nothing to return when no items are requested
        if (pagingParams != null && pagingParams.maxItems == 0) {
            // Only an explicit maxItems of zero short-circuits; null paging still runs the query.
            return Collections.emptyList();
        }
        FilterSortPageQueryBuilder filterSortPageQueryBuilder = new FilterSortPageQueryBuilder();

        // Selects whole site rows by column name. Full-text search covers name and url_namespace,
        // and filters map through GetSitesForUserFieldMapper, whose systemUserId refers to the su
        // alias joined below.
        filterSortPageQueryBuilder.select("s.*")
            .fromEntity("sites", "s")
            .withFieldsForFullTextSearch(Arrays.asList("name", "url_namespace"))
            .withFieldMapper(new GetSitesForUserFieldMapper())
            .withFiltering(filterParams)
            .withPaging(pagingParams)
            .withSorting(sortOrderClauses);

        // Non-admins get the users and system_users joins, which supply the su alias that the
        // systemUserId filter field points at; admins query sites with no joins.
        if (!isSystemAdmin) {
            filterSortPageQueryBuilder.withJoin("users u ON u.site_id = s.id");
            filterSortPageQueryBuilder.withJoin("system_users su ON su.id = u.system_user_id");
        }

        // Builds a native query whose rows are mapped to Site entities, in the entity manager of
        // the DAO passed in.
        Query query = filterSortPageQueryBuilder.buildNativeQuery(Site.class, self.m_entityManager);

        return query.getResultList();
    }

    /**
     * Uses the same FROM, search fields, mapper, filtering and joins as the listing, but no paging
     * or sorting, so both work on the same joined rows.
     */
    static final long getSiteCountByParamsBody(SiteDaoJpa self, FilterParams filterParams, boolean isSystemAdmin) {
        FilterSortPageQueryBuilder filterSortPageQueryBuilder = new FilterSortPageQueryBuilder();

        filterSortPageQueryBuilder.select("count(*)")
            .fromEntity("sites", "s")
            .withFieldsForFullTextSearch(Arrays.asList("name", "url_namespace"))
            .withFieldMapper(new GetSitesForUserFieldMapper())
            .withFiltering(filterParams);

        if (!isSystemAdmin) {
            filterSortPageQueryBuilder.withJoin("users u ON u.site_id = s.id");
            filterSortPageQueryBuilder.withJoin("system_users su ON su.id = u.system_user_id");
        }

        // No entity class is given here, so the single result is a raw scalar.
        Query query = filterSortPageQueryBuilder.buildNativeQuery(self.m_entityManager);

        // Goes through Number because the Java type of a native count depends on the database
        // driver.
        return ((Number) query.getSingleResult()).longValue();
    }

    @Override
    public Long getCountByIdAndLuids(List<Integer> siteIds, List<UUID> siteLuids) {
        // A site counts only if both lists match it: ids [1, 2] with only site 2's LUID give 1.
        String SITES_BY_IDS_LUIDS_COUNT = " SELECT COUNT(*) FROM Site site WHERE site.id IN :siteIds AND site.luidUUID IN :siteLuids";
        TypedQuery<Long> typedQuery = m_entityManager.createQuery(SITES_BY_IDS_LUIDS_COUNT, Long.class);
        typedQuery.setParameter("siteIds", siteIds);
        typedQuery.setParameter("siteLuids", siteLuids);
        typedQuery.setHint(org.hibernate.annotations.QueryHints.CACHEABLE, "true");
        return typedQuery.getSingleResult();
    }

    @Override
    public List<Integer> getExistingSiteIds(Collection<Integer> siteIds) {
        // Null or empty input returns a new empty list without querying.
        if (siteIds == null || siteIds.isEmpty()) {
            return new ArrayList<>();
        }
        // Returns only the ids that exist: {1, 5, 9} with only 1 and 9 stored gives 1 and 9, in no
        // guaranteed order since there is no ORDER BY.
        return m_entityManager.createQuery("SELECT s.id FROM Site s WHERE s.id IN (:siteIds)", Integer.class)
                .setParameter("siteIds", siteIds)
                .setHint(org.hibernate.annotations.QueryHints.CACHEABLE, "true")
                .getResultList();
    }

    @Override
    public List<Integer> getPagedSiteIds(int startId, int maxItems) {
        // Same keyset paging as findPaged, but only ids are returned.
        final String query = " SELECT s.id " +
                " FROM Site s " +
                " WHERE s.id > :startId ORDER BY s.id";

        return m_entityManager.createQuery( query, Integer.class )
                .setParameter("startId", startId)
                .setHint(org.hibernate.annotations.QueryHints.CACHEABLE, "true")
                .setMaxResults(maxItems)
                .getResultList();
    }

    @Override
    public List<UUID> getAllSiteLuids() {
        final String query = " SELECT s.luidUUID FROM Site s";
        // Loads every site's LUID in one query, with no paging or caching hint.
        return m_entityManager.createQuery( query, UUID.class ).getResultList();
    }

    @Override
    public int setFlowsEnabledOnSites(Collection<Integer> siteIds, boolean enable) {
        // Null or empty ids return 0 without running a bulk update.
        if (siteIds == null || siteIds.isEmpty()) {
            return 0;
        }

        // Bulk JPQL updates go straight to the database and bypass the persistence context, so
        // Site entities already loaded keep their old flowsEnabled value. The method returns the
        // number of rows affected.
        return (m_entityManager.createQuery("UPDATE Site SET flowsEnabled = :enabled " +
                        " WHERE id IN (:siteIds)")
                .setParameter("enabled", enable).setParameter("siteIds", siteIds)
                .executeUpdate());
    }

    @Override
    public int setLinkedTaskSchedulingEnabledOnSites(Collection<Integer> siteIds, boolean enable) {
        // Same guard and bulk-update pattern as setFlowsEnabledOnSites, here for
        // linkedTaskSchedulingEnabled.
        if (siteIds == null || siteIds.isEmpty()) {
            return 0;
        }

        return (m_entityManager.createQuery("UPDATE Site SET linkedTaskSchedulingEnabled = :enabled " +
                        " WHERE id IN (:siteIds)")
                .setParameter("enabled", enable).setParameter("siteIds", siteIds)
                .executeUpdate());
    }

    @Override
    public int setLinkedTaskRunNowEnabledOnSites(Collection<Integer> siteIds, boolean enable) {
        // Same guard and bulk-update pattern, here for linkedTaskRunNowEnabled.
        if (siteIds == null || siteIds.isEmpty()) {
            return 0;
        }

        return (m_entityManager.createQuery("UPDATE Site SET linkedTaskRunNowEnabled = :enabled " +
                        " WHERE id IN (:siteIds)")
                .setParameter("enabled", enable).setParameter("siteIds", siteIds)
                .executeUpdate());
    }

    @Override
    public int setFlowParametersEnabledOnSites(Collection<Integer> siteIds, boolean enable) {
        // Same guard and bulk-update pattern, here for flowParametersEnabled.
        if (siteIds == null || siteIds.isEmpty()) {
            return 0;
        }

        return (m_entityManager.createQuery("UPDATE Site SET flowParametersEnabled = :enabled " +
                        " WHERE id IN (:siteIds)")
                .setParameter("enabled", enable).setParameter("siteIds", siteIds)
                .executeUpdate());
    }

    @Override
    public int setFlowParametersAnyTypeEnabledOnSites(Collection<Integer> siteIds, boolean enable) {
        // Same guard and bulk-update pattern, here for flowParametersAnyTypeEnabled.
        if (siteIds == null || siteIds.isEmpty()) {
            return 0;
        }

        return (m_entityManager.createQuery("UPDATE Site SET flowParametersAnyTypeEnabled = :enabled " +
                        " WHERE id IN (:siteIds)")
                .setParameter("enabled", enable).setParameter("siteIds", siteIds)
                .executeUpdate());
    }

    @Override
    public int setCatalogingEnabledForAllSites() {
        // Flushes pending entity changes first so they reach the database before the bulk update,
        // which bypasses the persistence context and touches every site.
        m_entityManager.flush();
        return (m_entityManager.createQuery("UPDATE Site SET catalogingEnabled = true").executeUpdate());
    }

    @Override
    public int setDerivedPermissionsEnabledOnAllSites() {
        // Only rows not already true are updated, so the returned count is the number of sites
        // that changed.
        return (m_entityManager.createQuery("UPDATE Site SET derivedPermissionsEnabled = true " +
            "WHERE derivedPermissionsEnabled <> true").executeUpdate());
    }

    @Override
    public Integer getExtractEncryptionModeLocked(int siteId, boolean exclusiveLock) {
        // in SQL we lock for update or share depending on the passed flag
        final String selectFor = exclusiveLock ? "UPDATE" : "SHARE";
        // Only the two fixed words are formatted in, never caller text; FOR UPDATE takes an
        // exclusive row lock and FOR SHARE a shared one.
        final String queryText = String.format("SELECT extract_encryption_mode FROM sites WHERE id = :siteId FOR %s", selectFor);

        final Object result = m_entityManager.createNativeQuery(queryText).setParameter("siteId", siteId).getSingleResult();

        // The native query returns the column as the number type of the repository's column. A NULL column gives
        // null, not a mode of zero. getSingleResult throws when no site has this id.
        return result == null ? null : ((Number)result).intValue();
    }

    @Override
    public String getLuidBySiteId(int siteId) {
        // text(luid) converts the LUID in SQL, so the result arrives as a String; getSingleResult
        // throws when no site has this id.
        final String queryText = "SELECT text(luid) FROM sites WHERE id = :siteId";

        final Object result = m_entityManager.createNativeQuery(queryText).setParameter("siteId", siteId).getSingleResult();

        return (String) result;
    }

    @Override
    public boolean isMultiSite() {
        // LIMIT 2 caps the inner scan at two rows however many sites exist, and the cast makes the
        // count an Integer for the cast below.
        final String queryString =" SELECT CAST(COUNT(*) AS integer) FROM (SELECT 1 FROM sites LIMIT 2) as t";
        Query query = m_entityManager.createNativeQuery(queryString);

        // True only when at least two sites exist.
        return (Integer) query.getSingleResult() > 1;
    }

    @Override
    public int setRunNowEnabledOnSites( Collection< Integer > siteIds, boolean enable ) {
        // Null or empty ids return 0; otherwise runNowEnabled is bulk-updated and the affected row
        // count is returned.
        if (siteIds == null || siteIds.isEmpty()) {
            return( 0 );
        }

        return (
            m_entityManager.createQuery( "UPDATE Site SET runNowEnabled = :enabled " +
                    " WHERE id IN (:siteIds)" )
                .setParameter( "enabled", enable ).setParameter( "siteIds", siteIds )
                .executeUpdate() );
    }

    @Override
    public int setBackgrounderGovernanceDefaultLimitEnabledOnSites(
        Collection< Integer > siteIds, boolean enable ) {

        // Same guard as the other flag setters; the bulk update then sets
        // backgrounderGovernanceDefaultLimitEnabled and returns the affected row count.
        if( siteIds == null || siteIds.isEmpty() ) {
            return 0;
        }

        return (
            m_entityManager.createQuery(
                    "UPDATE Site SET backgrounderGovernanceDefaultLimitEnabled = :enabled " +
                        " WHERE id IN (:siteIds)" )
                .setParameter( "enabled", enable ).setParameter( "siteIds", siteIds )
                .executeUpdate() );
    }

    @Override
    public List< Integer > getSiteIdsWithRefreshSSSOff() {
        // Only rows whose flag equals false match; a NULL flag fails the comparison, so those
        // sites are left out.
        final String query = " SELECT s.id " +
            " FROM Site s " +
            " WHERE s.selfServiceScheduleForRefreshEnabled = false ORDER BY s.id";

        return m_entityManager.createQuery( query, Integer.class ).getResultList();
    }

    private static void initJoinPoints() {
        // Describes each advised method by name, parameter types, parameter names and return type,
        // so the aspect can tell which method it is running.
        Factory factory = new Factory("SiteDaoJpa.java", SiteDaoJpa.class);
        getSitesForUserJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getSitesForUserByParams", "com.elverel.domain.site.jpa.SiteDaoJpa",
                "com.elverel.domain.FilterParams:java.util.List:com.elverel.domain.PagingParams:boolean",
                "filterParams:sortOrderClauses:pagingParams:isSystemAdmin", "", "java.util.List"), 216);
        getSiteCountJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getSiteCountByParams", "com.elverel.domain.site.jpa.SiteDaoJpa",
                "com.elverel.domain.FilterParams:boolean", "filterParams:isSystemAdmin", "", "long"), 239);
    }

    /**
     * Maps the API names id and luid to JPQL paths on the 'site' alias used by getSites; any other
     * name gives null.
     */
    private static class SiteFieldMapper implements IFieldMapper {
        private final static Map<String, FieldInfo> MAP;
        static {
            Map<String, FieldInfo> map = new HashMap<>();

            map.put("id", new FieldInfo("site.id", Integer.class));
            map.put("luid", new FieldInfo("site.luidUUID", UUID.class));

            // An immutable copy keeps the shared static table from changing after class
            // initialization.
            MAP = ImmutableMap.copyOf(map);
        }

        @Override
        public FieldInfo convert(String apiField) {
            return MAP.get(apiField);
        }
    };

    /**
     * Maps API names to native column expressions on the s and su aliases used by the user-scoped
     * queries; unknown names give null.
     */
    private static class GetSitesForUserFieldMapper implements IFieldMapper{
        private final static Map<String, FieldInfo> MAP;
        static {
            Map<String, FieldInfo> map = new HashMap<>();

            map.put("id", new FieldInfo("s.id", Integer.class));
            map.put("luid", new FieldInfo("s.luid", UUID.class));
            map.put("name", new FieldInfo("s.name", String.class));
            map.put("url_namespace", new FieldInfo("s.url_namespace", String.class));
            // su.id exists only when the non-admin joins were added to the query.
            map.put("systemUserId", new FieldInfo("su.id", Integer.class));

            MAP = ImmutableMap.copyOf(map);
        }

        public FieldInfo convert(String apiField) {
            return MAP.get(apiField);
        }
    }
}
