/*
 * Reads published-connection Table entities through JPA queries scoped by site, luid, id, name,
 * project or published connection. It also builds filtered, sorted and paged searchable listings
 * that always add an activated=true clause. Several id and luid lookups return an empty list
 * without querying when their collection is null or empty. findIdsByProjectIds goes through a
 * chain: the public method builds a join point and hands a closure to the transaction logger
 * advice, whose closure calls the transactional wrapper, whose own closure finally runs the query
 * body. The static join point that chain shares is set in the class's static initializer, so it
 * exists before any call.
 */
package com.elverel.domain.content.publishedconnections.dao.jpa;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.core.basedao.BaseSiteSpecificAuthorizableDaoJpa;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.common.jpa.FieldInfo;
import com.elverel.domain.common.jpa.FilterSortPageQueryBuilder;
import com.elverel.domain.common.jpa.IFieldMapper;
import com.elverel.domain.content.AuthorizableType;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IAuthorizable;
import com.elverel.domain.content.dao.IServerContentDao;
import com.elverel.domain.content.publishedconnections.dao.IPublishedConnectionTableDao;
import com.elverel.domain.content.publishedconnections.entity.RevisionType;
import com.elverel.domain.content.publishedconnections.entity.Table;
import com.elverel.utils.LUIDValidator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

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
public class PublishedConnectionTableDaoJpa extends BaseSiteSpecificAuthorizableDaoJpa<Table>
    implements IPublishedConnectionTableDao, IServerContentDao
{
    // Static join point of findIdsByProjectIds, shared by the advice chain
    private static JoinPoint.StaticPart ajc$tjp_0;

    /**
     * Runs once at class load, so ajc$tjp_0 is filled in before findIdsByProjectIds can build a
     * join point from it.
     */
    static
    {
        ajc$preClinit();
    }

    public PublishedConnectionTableDaoJpa()
    {
        // Binds the base DAO to the Table entity; getEntityClass later hands back the base's
        // m_type.
        super(Table.class);
    }

    @Override
    public Table findByLuid(int siteId, String luid)
    {
        UUID luidUuid = LUIDValidator.parseLuid(luid);
        // A luid that parseLuid cannot turn into a UUID yields null here without touching the
        // database.
        if (luidUuid == null) {
            return null;
        }
        String query = "" +
            " SELECT t" +
            " FROM Table t" +
            " WHERE t.luid = ?1 AND t.siteId = ?2";
        // Positional parameters: the argument order must match ?1 (luid) then ?2 (siteId).
        return super.queryForSingleResult(query, luidUuid, siteId);
    }

    @Override
    public List<Integer> findIdsByLuids(int siteId, List<UUID> luids)
    {
        // Returning early also keeps an empty list out of the IN clause.
        if (luids == null || luids.isEmpty()) return new ArrayList<Integer>();
        String pql = "" +
            " SELECT t.id " +
            " FROM Table t " +
            " WHERE t.siteId = :siteId " +
            " AND t.luid IN (:luids) " +
            " ORDER BY t.id";
        TypedQuery<Integer> query = m_entityManager.createQuery(pql, Integer.class);
        query.setParameter("siteId", siteId);
        query.setParameter("luids", luids);
        return query.getResultList();
    }

    @Override
    public AuthorizableType getAuthorizableType() {
        return AuthorizableType.PConnTable;
    }

    @Override
    public Class<Table> getEntityClass() {
        return m_type;
    }

    @Override
    public ContentType handledContentType() {
        return ContentType.VIRTUALCONNECTIONTABLE;
    }

    // Owner, project and published connection info for each table
    public List<Object[]> fetchStructureInfo(Set<Integer> contentIds)
    {
        String sql = "" +
            "SELECT " +
                "t.id AS id, " +
                "pconn.owner_id as owner_id, " +
                "pr.id AS project_id, " +
                "pr.owner_id as project_owner_id, " +
                "pr.controlled_permissions_enabled AS locked, " +
                "pconn.id as published_connection_id " +
            "FROM " +
                "published_connection_tables AS t " +
                "INNER JOIN published_connections AS pconn " +
                    "ON t.published_connection_id = pconn.id " +
                "LEFT JOIN projects AS pr " +
                    "ON pconn.project_id = pr.id " +
            "WHERE " +
                "t.id IN (:contentIds)";
        // Native SQL, not JPQL. The INNER JOIN drops tables with no matching published connection,
        // while the LEFT JOIN keeps tables whose connection has no project, leaving the project
        // columns null. Each row is an Object[] in the order id, owner_id, project_id,
        // project_owner_id, locked, published_connection_id. There is no empty-set guard here.
        Query query = m_entityManager.createNativeQuery(sql);
        query.setParameter("contentIds", contentIds);
        @SuppressWarnings("unchecked")
        List<Object[]> results = query.getResultList();
        return results;
    }

    /** Ids above startId of the site's tables, by id, at most count. */
    @Override
    public List<Integer> findIdsBySitePaged(int siteId, int startId, int count) {
        // Keyset paging: pass the last id of the previous page as startId. For example, startId 0
        // and count 100 give the first 100 ids; the next call passes the 100th id.
        TypedQuery<Integer> query = m_entityManager.createQuery(
            "SELECT t.id FROM Table t WHERE t.siteId = :siteId AND t.id > :startId ORDER BY t.id", Integer.class);
        query.setParameter("siteId", siteId);
        query.setParameter("startId", startId);
        query.setMaxResults(count);
        return query.getResultList();
    }

    /** Ids among ids of the tables with this name. */
    @Override
    public List<Integer> getContentIdsByNameAndIds(String name, Set<Integer> ids) {
        // Returning early also keeps an empty set out of the IN clause.
        if (ids == null || ids.isEmpty()) return new ArrayList<Integer>();

        TypedQuery<Integer> query = m_entityManager.createQuery(
            "SELECT t.id FROM Table t WHERE t.name = :name AND t.id IN (:ids) ORDER BY t.id", Integer.class);
        query.setParameter("name", name);
        query.setParameter("ids", ids);
        return query.getResultList();
    }

    @Override
    public Collection<Table> findByIds(int siteId, Collection<Integer> ids) {

        // Ids that belong to another site are silently left out of the result rather than raising
        // an error.
        if (ids == null || ids.isEmpty()) return new ArrayList<Table>();

        String pql = "" +
            " SELECT t " +
            " FROM Table t " +
            " WHERE t.siteId = :siteId " +
            " AND t.id IN (:ids) ";
        TypedQuery<Table> query = m_entityManager.createQuery(pql, Table.class);
        query.setParameter("siteId", siteId);
        query.setParameter("ids", ids);
        final List<Table> resultList = query.getResultList();

        return resultList;
    }


    /**
     * Translates API field names into JPQL paths. The paths use the aliases "table" and
     * "publishedConnection", which must match the aliases listSearchable declares. Names not in
     * the map make convert return null.
     */
    private static class PublishedConnectionTableFieldMapper implements IFieldMapper
    {
        private static final Map<String, FieldInfo> MAP;
        static
        {
            Map<String, FieldInfo> map = new HashMap<String, FieldInfo>();
            map.put("id", new FieldInfo("table.id", Integer.class));
            map.put("siteId", new FieldInfo("table.siteId", Integer.class));
            map.put("ownerId", new FieldInfo("table.ownerId", Integer.class));
            map.put("projectId", new FieldInfo("table.projectId", String.class));
            map.put("name", new FieldInfo("table.name", String.class));
            map.put("updatedAt", new FieldInfo("table.updatedAt", String.class));
            map.put("activated", new FieldInfo("publishedConnection.activated", Boolean.class));

            // Wrapped as an ImmutableMap so the lookup table cannot change after class
            // initialization.
            MAP = ImmutableMap.copyOf(map);
        }

        @Override
        public FieldInfo convert(String apiName)
        {
            return MAP.get(apiName);
        }
    }

    @Override
    public List<Table> listSearchable(FilterParams filterParams,
        List<SortOrderClause> sortOrderClauses, PagingParams pageParams)
    {
        // Passed to fromEntity as the fully qualified entity name, under the alias "table".
        final String from = "com.elverel.domain.content.publishedconnections.entity.Table";

        FilterSortPageQueryBuilder builder = new FilterSortPageQueryBuilder();
        // The join gives the query the publishedConnection alias, which the "activated" filter
        // field maps to. Without it, the filter added by rewriteWithSearchableFilter could not
        // resolve.
        TypedQuery<Table> query = builder.
            select("table").
            fromEntity(from, "table").
            withJoin("table.publishedConnection publishedConnection").
            withFieldMapper(new PublishedConnectionTableFieldMapper()).
            withFiltering(rewriteWithSearchableFilter(filterParams)).
            withSorting(sortOrderClauses).
            withPaging(pageParams).
            buildTypedQuery(Table.class, m_entityManager);

        return query.getResultList();
    }

    /**
     * Copies the caller's clauses into a new list and appends activated EQUALS "true", so the
     * caller's FilterParams is left unchanged. For example, a null filterParams yields a single
     * clause: the activated one.
     */
    private FilterParams rewriteWithSearchableFilter(FilterParams filterParams) {

        List<FilterClause> clauses = new ArrayList<FilterClause>();
        if (filterParams != null && filterParams.clauses != null) {
            clauses.addAll(filterParams.clauses);
        }
        clauses.add(new FilterClause("activated", FilterClause.Operator.EQUALS, Boolean.TRUE.toString()));
        return new FilterParams(true, clauses);
    }
    @Override
    public long getAllSearchableCount()
    {
        // Counts only tables whose published connection is activated, the same rule listSearchable
        // adds, but it ignores any caller filters.
        final String pql = ""
            + "SELECT count(*)"
            + " FROM Table t"
            + " INNER JOIN t.publishedConnection p"
            + " WHERE p.activated = true";
        TypedQuery<Long> query = m_entityManager.createQuery(pql, Long.class);
        long count = query.getSingleResult();
        return count;
    }

    @Override
    public List<Table> findByLuids(int siteId, List<UUID> luids)
    {
        if (luids == null || luids.isEmpty()) return new ArrayList<Table>();
        final String pql = ""
            + " SELECT t"
            + " FROM Table t"
            + " WHERE t.siteId = :siteId"
            + " AND t.luid IN (:luids)";
        TypedQuery<Table> query = m_entityManager.createQuery(pql, Table.class);
        query.setParameter("siteId", siteId);
        query.setParameter("luids", luids);
        return query.getResultList();
    }

    @Override
    public Set<String> findTableNamesForPublishedConnection(int siteId, int pConnectionId)
    {
        // Copying into an ImmutableSet collapses repeated table names into one entry.
        final String pql = ""
            + " SELECT name"
            + " FROM Table t"
            + " WHERE t.siteId = :siteId"
            + " AND t.publishedConnection.id = :pconnId";
        TypedQuery<String> query = m_entityManager.createQuery(pql, String.class);
        query.setParameter("siteId", siteId);
        query.setParameter("pconnId", pConnectionId);
        return ImmutableSet.copyOf(query.getResultList());
    }

    @Override
    public Collection<Table> findForPublishedConnection(int siteId, UUID pConnection)
    {
        final String pql = ""
            + " SELECT t"
            + " FROM Table t"
            + " WHERE t.siteId = :siteId"
            + " AND t.publishedConnection.luid = :pconnLuid";
        TypedQuery<Table> query = m_entityManager.createQuery(pql, Table.class);
        query.setParameter("siteId", siteId);
        query.setParameter("pconnLuid", pConnection);
        // The set drops entities that compare equal, so the result carries no duplicates.
        return ImmutableSet.copyOf(query.getResultList());
    }

    @Override
    public Collection<Table> findForPublishedConnectionForAdmin(UUID pConnection)
    {
        // There is no siteId condition, so tables from every site that match the published
        // connection luid are returned.
        final String pql = ""
            + " SELECT t"
            + " FROM Table t"
            + " WHERE t.publishedConnection.luid = :pconnLuid";
        TypedQuery<Table> query = m_entityManager.createQuery(pql, Table.class);
        query.setParameter("pconnLuid", pConnection);
        return ImmutableSet.copyOf(query.getResultList());
    }

    @Override
    public Collection<Table> findVisibleTablesForPublishedConnection(int siteId,
        UUID pconLuid)
    {
        // Runs a named query defined on the entity. The parameter names bound below must match the
        // ones that query declares.
        final String name = "getVisibleTablesForPublishedConnection";

        TypedQuery<Table> query = m_entityManager.createNamedQuery(name, Table.class);
        query.setParameter("siteId", siteId);
        query.setParameter("pconnLuid", pconLuid);
        // Bound as the enum's ordinal int, so the named query must compare against ordinal
        // numbers.
        query.setParameter("revisionType", RevisionType.ACTIVE.ordinal());
        return ImmutableSet.copyOf(query.getResultList());
    }

    // The transaction logger advice wraps the transactional advice, which wraps the query body
    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    @SuppressWarnings("unchecked")
    public List<Integer> findIdsByProjectIds(Collection<Integer> projectIds, int siteId, int startId,
                                             int maxResults)
    {
        // The join point records this DAO and the four boxed arguments for the advice chain.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, new Object[] {
            projectIds, Conversions.intObject(siteId), Conversions.intObject(startId),
            Conversions.intObject(maxResults) });
        TransactionLoggerAspect loggerAspect = TransactionLoggerAspect.aspectOf();
        // Layout matters: index 0 is the DAO, 1 is projectIds, 2 to 4 are siteId, startId and
        // maxResults, and 5 is the join point. These are the exact indexes
        // PublishedConnectionTableDaoJpa$AjcClosure3 reads back.
        Object[] state = new Object[] {
            this, projectIds, Conversions.intObject(siteId), Conversions.intObject(startId),
            Conversions.intObject(maxResults), joinPoint };
        // The logger advice runs the closure, which calls findIdsByProjectIds_aroundBody2 and so
        // enters the transactional wrapper.
        return (List<Integer>) loggerAspect.trackLongRunningTransaction(
            new PublishedConnectionTableDaoJpa$AjcClosure3(state).linkClosureAndJoinPoint(69648));
    }

    /**
     * Query body. A null or empty projectIds returns an empty list without querying. Only rows
     * whose table id is greater than startId are returned, ordered by table id and
     * capped at maxResults. For example, startId 0 and maxResults 500 give up to 500 ids.
     */
    static final List<Integer> findIdsByProjectIds_aroundBody0(PublishedConnectionTableDaoJpa dao,
        Collection<Integer> projectIds, int siteId, int startId, int maxResults, JoinPoint joinPoint)
    {
        if (projectIds == null || projectIds.isEmpty()) return new ArrayList<Integer>();
        // The join requires the table and its published connection to be on the same site, and the
        // connection's project to be in the given ids.
        String pql = ""
                + "SELECT t.id "
                + " FROM Table t INNER JOIN t.publishedConnection p"
                + " WHERE t.siteId = :siteId"
                + " AND p.siteId = :siteId"
                + " AND p.projectId IN (:ids)"
                + " AND t.id > :startId"
                + " ORDER BY t.id";
        // Static body, so the entity manager is reached through the passed-in dao.
        TypedQuery<Integer> query = dao.m_entityManager.createQuery(pql, Integer.class);
        query.setParameter("siteId", siteId);
        query.setParameter("ids", projectIds);
        query.setParameter("startId", startId);
        query.setMaxResults(maxResults);
        return query.getResultList();
    }

    @SuppressWarnings("unchecked")
    static final List<Integer> findIdsByProjectIds_aroundBody2(PublishedConnectionTableDaoJpa dao,
        Collection<Integer> projectIds, int siteId, int startId, int maxResults, JoinPoint joinPoint)
    {
        // Hands the transactional advice a closure. When the advice proceeds,
        // PublishedConnectionTableDaoJpa$AjcClosure1 runs findIdsByProjectIds_aroundBody0 inside
        // the transaction, taking the DAO from the advice's first argument.
        AbstractTransactionAspect transactionAspect = AnnotationTransactionAspect.aspectOf();
        Object[] state = new Object[] {
            dao, projectIds, Conversions.intObject(siteId), Conversions.intObject(startId),
            Conversions.intObject(maxResults), joinPoint };
        // The DAO is passed as the advice's target, which is where AjcClosure1 later reads it as
        // args[0].
        return (List<Integer>) transactionAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(
            dao, new PublishedConnectionTableDaoJpa$AjcClosure1(state), ajc$tjp_0);
    }

    private static void ajc$preClinit()
    {
        // Describes the method execution of findIdsByProjectIds by name, declaring type, parameter
        // types, parameter names and return type. Both the join point and the transactional advice
        // use this description.
        Factory factory = new Factory("PublishedConnectionTableDaoJpa.java", PublishedConnectionTableDaoJpa.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
            factory.makeMethodSig("1", "findIdsByProjectIds",
                "com.elverel.domain.content.publishedconnections.dao.jpa.PublishedConnectionTableDaoJpa",
                "java.util.Collection:int:int:int", "projectIds:siteId:startId:maxResults", "", "java.util.List"),
            256);
    }
}
