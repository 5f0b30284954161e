/*
 * Reads, counts, tombstones and deletes TableAsset rows, mostly through JPQL on the entity manager
 * of BaseSiteTombstoneDaoJpa, and reports itself as the handler of TABLE content with the Table
 * authorizable type. Each public @Transactional method builds an execution join point from its
 * static part and passes a closure over itself, its arguments and that join point to
 * TransactionLoggerAspect.trackLongRunningTransaction. Its static _aroundBody methods hold the
 * query body and a step that hands another closure to the Spring transaction aspect's around
 * advice. The delegating overloads of getByDatabaseId and findByLuid, and findIdsByLuids, go
 * through the logger a second time with a method-call join point. Methods that take a collection
 * of ids or luids return an empty result, or do nothing, for null or empty input without querying.
 */
package com.elverel.domain.content.tables.jpa;

import org.springframework.transaction.aspectj.AnnotationTransactionAspect;
import com.google.common.collect.ImmutableMap;
import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.common.jpa.FieldInfo;
import com.elverel.domain.common.jpa.FilterSortPageQueryBuilder;
import com.elverel.domain.common.jpa.IFieldMapper;
import com.elverel.domain.content.AuthorizableType;
import com.elverel.domain.content.BaseSiteTombstoneDaoJpa;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.dao.IServerContentDao;
import com.elverel.domain.content.tables.dao.ITableAssetDao;
import com.elverel.domain.content.tables.entity.TableAsset;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.persistence.Query;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Data access for the tables of catalog databases, also serving as the server content DAO for
 * TABLE content. Unless a method says otherwise, tombstoned tables are left out.
 */
@Repository
public class TableAssetDaoJpa extends BaseSiteTombstoneDaoJpa<TableAsset> implements ITableAssetDao, IServerContentDao {
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static JoinPoint.StaticPart ajc$tjp_1;
    private static JoinPoint.StaticPart ajc$tjp_2;
    private static JoinPoint.StaticPart ajc$tjp_3;
    private static JoinPoint.StaticPart ajc$tjp_4;
    private static JoinPoint.StaticPart ajc$tjp_5;
    private static JoinPoint.StaticPart ajc$tjp_6;
    private static JoinPoint.StaticPart ajc$tjp_7;
    private static JoinPoint.StaticPart ajc$tjp_8;
    private static JoinPoint.StaticPart ajc$tjp_9;
    private static JoinPoint.StaticPart ajc$tjp_10;
    private static JoinPoint.StaticPart ajc$tjp_11;
    private static JoinPoint.StaticPart ajc$tjp_12;
    private static JoinPoint.StaticPart ajc$tjp_13;

    static {
        // Static initializers run in text order when the class is initialized, so these fields are
        // set before any instance method can build a join point from them.
        ajc$preClinit();
    }


    /** Join points of the calls between the overloads, handed to the transaction logger. */
    private static final JoinPoint.StaticPart ajc$tjp_getByDatabaseIdCall;
    private static final JoinPoint.StaticPart ajc$tjp_findByLuidCall;
    private static final JoinPoint.StaticPart ajc$tjp_findByLuidsCall;

    static {
        // Builds static parts of kind "method-call" rather than "method-execution"; these describe
        // the calls one public method makes to another, not the method bodies.
        Factory factory = new Factory("TableAssetDaoJpa.java", TableAssetDaoJpa.class);
        // Its parameter type list "int:int:boolean" names the three-argument overload, the target
        // of the call made by getByDatabaseId(int, int).
        ajc$tjp_getByDatabaseIdCall = factory.makeSJP("method-call", factory.makeMethodSig("1", "getByDatabaseId",
                "com.elverel.domain.content.tables.jpa.TableAssetDaoJpa", "int:int:boolean", "siteId:databaseId:isTombstoned", "",
                "java.util.List"), 90);
        ajc$tjp_findByLuidCall = factory.makeSJP("method-call", factory.makeMethodSig("1", "findByLuid",
                "com.elverel.domain.content.tables.jpa.TableAssetDaoJpa", "int:java.lang.String:boolean", "siteId:luid:isTombstoned", "",
                "com.elverel.domain.content.tables.entity.TableAsset"), 91);
        ajc$tjp_findByLuidsCall = factory.makeSJP("method-call", factory.makeMethodSig("1", "findByLuids",
                "com.elverel.domain.content.tables.jpa.TableAssetDaoJpa", "int:java.util.List", "siteId:luids", "",
                "java.util.List"), 92);
    }

    public TableAssetDaoJpa() {
        // Passes TableAsset.class to the base DAO as the entity type.
        super(TableAsset.class);
    }

    /**
     * Gives null both for null and for text UUID.fromString rejects, such as "abc". findByLuid
     * turns that null into a null result, so a malformed luid reads as not found rather than
     * raising an error.
     */
    private static UUID parseLuid(String luid) {
        if (luid == null) {
            return null;
        }
        try {
            return UUID.fromString(luid);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Rows of table id, database id, whether the database's permissions are locked. */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Object[]> fetchStructureInfo(Set<Integer> contentIds) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, contentIds);
        // The closure carries this, the ids and the join point; the tracker's result is cast back
        // to the declared list type.
        return (List<Object[]>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new TableAssetDaoJpa$AjcClosure3(new Object[] {this, contentIds, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Query body of fetchStructureInfo. It uses native SQL that joins database_assets on
     * t.database_id to read the lock flag. Tombstoned tables are not filtered out, and with no
     * ORDER BY the row order is whatever the database returns.
     */
    static final List<Object[]> fetchStructureInfo_aroundBody0(TableAssetDaoJpa dao, Set<Integer> contentIds, JoinPoint joinPoint) {
        // Returns a fresh empty list without querying, which also keeps an empty IN () list from
        // being sent to the database.
        if (contentIds == null || contentIds.isEmpty()) {
            return new ArrayList<>();
        }
        final Query query = dao.m_entityManager.createNativeQuery(
                "SELECT t.id, t.database_id, d.controlled_permissions_enabled FROM table_assets t"
                        + " JOIN database_assets d ON d.id = t.database_id WHERE t.id IN (:contentIds)");
        // Binding a collection to a named parameter expands it into the IN list, so {3, 8} matches
        // t.id IN (3, 8).
        query.setParameter("contentIds", contentIds);
        @SuppressWarnings("unchecked")
        final List<Object[]> rows = query.getResultList();
        return rows;
    }

    /**
     * Transaction layer of fetchStructureInfo: runs a closure over the body inside the transaction
     * aspect's around advice with ajc$tjp_0, so the readOnly, REQUIRED and noRollbackFor settings
     * of the annotation apply.
     */
    static final List<Object[]> fetchStructureInfo_aroundBody2(TableAssetDaoJpa dao, Set<Integer> contentIds, JoinPoint joinPoint) {
        return (List<Object[]>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new TableAssetDaoJpa$AjcClosure1(new Object[] {dao, contentIds, joinPoint}), ajc$tjp_0);
    }

    /**
     * The table of the database with this full name and schema (tombstoned or not). With safe,
     * the first of several matches is returned; otherwise several matches are an error.
     */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public TableAsset findByProperties(boolean safe, int siteId, String fullName, String schema, int databaseId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_1, this, this, new Object[] {safe, siteId, fullName, schema, databaseId});
        return (TableAsset) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new TableAssetDaoJpa$AjcClosure7(new Object[] {this, safe, siteId, fullName, schema, databaseId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Query body of findByProperties; the safe branch goes through findMatchByFields and the other
     * through queryForSingleResult.
     */
    static final TableAsset findByProperties_aroundBody4(TableAssetDaoJpa dao, boolean safe, int siteId, String fullName, String schema, int databaseId, JoinPoint joinPoint) {
        // Pairs of entity field name and value in the order siteId, fullName, schema, databaseId;
        // schema goes in even when null.
        final Object[][] fields = {{"siteId", siteId}, {"fullName", fullName}, {"schema", schema}, {"databaseId", databaseId}};
        if (safe) {
            return dao.findMatchByFields(fields);
        }
        // The schema condition is chosen by case because "= ?4" with a null never matches in SQL.
        // With schema null the query ends "t.schema IS NULL" and takes three parameters; with
        // schema "sales" it ends "t.schema = ?4" and "sales" is the fourth parameter.
        return dao.queryForSingleResult(
                "SELECT t FROM TableAsset t WHERE t.siteId = ?1 AND t.fullName = ?2 AND t.databaseId = ?3 AND "
                        + (schema == null ? "t.schema IS NULL" : "t.schema = ?4"),
                schema == null ? new Object[] {siteId, fullName, databaseId} : new Object[] {siteId, fullName, databaseId, schema});
    }

    /**
     * Transaction layer of findByProperties, using ajc$tjp_1.
     */
    static final TableAsset findByProperties_aroundBody6(TableAssetDaoJpa dao, boolean safe, int siteId, String fullName, String schema, int databaseId, JoinPoint joinPoint) {
        return (TableAsset) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new TableAssetDaoJpa$AjcClosure5(new Object[] {dao, safe, siteId, fullName, schema, databaseId, joinPoint}), ajc$tjp_1);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<TableAsset> getByDatabaseId(int siteId, int databaseId, boolean isTombstoned) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_2, this, this, new Object[] {siteId, databaseId, isTombstoned});
        return (List<TableAsset>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new TableAssetDaoJpa$AjcClosure11(new Object[] {this, siteId, databaseId, isTombstoned, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Query body of the three-argument getByDatabaseId. The tombstone flag must equal isTombstoned
     * exactly, so true returns only tombstoned tables and false only live ones, ordered by id.
     */
    static final List<TableAsset> getByDatabaseId_aroundBody8(TableAssetDaoJpa dao, int siteId, int databaseId, boolean isTombstoned, JoinPoint joinPoint) {
        return dao.queryForMultipleResults(
                "SELECT t FROM TableAsset t WHERE t.siteId = ?1 AND t.databaseId = ?2 AND t.isTombstoned = ?3 ORDER BY t.id",
                siteId, databaseId, isTombstoned);
    }

    /**
     * Transaction layer of the three-argument getByDatabaseId, using ajc$tjp_2.
     */
    static final List<TableAsset> getByDatabaseId_aroundBody10(TableAssetDaoJpa dao, int siteId, int databaseId, boolean isTombstoned, JoinPoint joinPoint) {
        return (List<TableAsset>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new TableAssetDaoJpa$AjcClosure9(new Object[] {dao, siteId, databaseId, isTombstoned, joinPoint}), ajc$tjp_2);
    }

    /** The call from getByDatabaseId(int, int), run by its closure. */
    static final List<TableAsset> getByDatabaseId_aroundBody12(TableAssetDaoJpa ajc$this, TableAssetDaoJpa target, int siteId,
                                                             int databaseId, boolean isTombstoned, JoinPoint joinPoint) {
        // Calls the public three-argument method on target, so the inner call gets its own
        // execution join point, logger tracking and transaction advice as well.
        return target.getByDatabaseId(siteId, databaseId, isTombstoned);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<TableAsset> getByDatabaseId(int siteId, int databaseId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_3, this, this, siteId, databaseId);
        return (List<TableAsset>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new TableAssetDaoJpa$AjcClosure17(new Object[] {this, siteId, databaseId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Query body of getByDatabaseId(int, int): it calls the three-argument overload with
     * isTombstoned false, so only live tables come back.
     */
    static final List<TableAsset> getByDatabaseId_aroundBody14(TableAssetDaoJpa dao, int siteId, int databaseId, JoinPoint joinPoint) {
        // Conversions boxes the ints and false so the argument array matches the "int:int:boolean"
        // signature of ajc$tjp_getByDatabaseIdCall.
        final JoinPoint callJoinPoint = Factory.makeJP(ajc$tjp_getByDatabaseIdCall, dao, dao,
                new Object[] {Conversions.intObject(siteId), Conversions.intObject(databaseId), Conversions.booleanObject(false)});
        return (List<TableAsset>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(
                new TableAssetDaoJpa$AjcClosure13(new Object[] {dao, dao, siteId, databaseId, false, callJoinPoint})
                        .linkClosureAndJoinPoint(4112));
    }

    /**
     * Transaction layer of the two-argument getByDatabaseId, using ajc$tjp_3.
     */
    static final List<TableAsset> getByDatabaseId_aroundBody16(TableAssetDaoJpa dao, int siteId, int databaseId, JoinPoint joinPoint) {
        return (List<TableAsset>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new TableAssetDaoJpa$AjcClosure15(new Object[] {dao, siteId, databaseId, joinPoint}), ajc$tjp_3);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<TableAsset> findByDatabaseIds(int siteId, Collection<Integer> databaseIds) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_4, this, this, siteId, databaseIds);
        return (List<TableAsset>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new TableAssetDaoJpa$AjcClosure21(new Object[] {this, siteId, databaseIds, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Query body of findByDatabaseIds(int, Collection): live tables of the given databases on one
     * site, ordered by id.
     */
    static final List<TableAsset> findByDatabaseIds_aroundBody18(TableAssetDaoJpa dao, int siteId, Collection<Integer> databaseIds, JoinPoint joinPoint) {
        if (databaseIds == null || databaseIds.isEmpty()) {
            return new ArrayList<>();
        }
        return dao.m_entityManager.createQuery(
                "SELECT t FROM TableAsset t WHERE t.siteId = :siteId AND t.databaseId IN (:ids) AND t.isTombstoned = false ORDER BY t.id",
                TableAsset.class)
                .setParameter("siteId", siteId)
                .setParameter("ids", databaseIds)
                .getResultList();
    }

    /**
     * Transaction layer of findByDatabaseIds(int, Collection), using ajc$tjp_4.
     */
    static final List<TableAsset> findByDatabaseIds_aroundBody20(TableAssetDaoJpa dao, int siteId, Collection<Integer> databaseIds, JoinPoint joinPoint) {
        return (List<TableAsset>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new TableAssetDaoJpa$AjcClosure19(new Object[] {dao, siteId, databaseIds, joinPoint}), ajc$tjp_4);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Integer> findIdsByDatabaseIds(Collection<Integer> databaseIds) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_5, this, this, databaseIds);
        return (List<Integer>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new TableAssetDaoJpa$AjcClosure25(new Object[] {this, databaseIds, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Query body of findIdsByDatabaseIds. findIds filters on database id only, so ids from any
     * site match, and this clause keeps only live tables.
     */
    static final List<Integer> findIdsByDatabaseIds_aroundBody22(TableAssetDaoJpa dao, Collection<Integer> databaseIds, JoinPoint joinPoint) {
        return findIds(dao, databaseIds, " AND t.isTombstoned = false");
    }

    /**
     * Transaction layer of findIdsByDatabaseIds, using ajc$tjp_5.
     */
    static final List<Integer> findIdsByDatabaseIds_aroundBody24(TableAssetDaoJpa dao, Collection<Integer> databaseIds, JoinPoint joinPoint) {
        return (List<Integer>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new TableAssetDaoJpa$AjcClosure23(new Object[] {dao, databaseIds, joinPoint}), ajc$tjp_5);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Integer> findIdsByDatabaseIdsIncludeTombstoned(Collection<Integer> databaseIds) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_6, this, this, databaseIds);
        return (List<Integer>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new TableAssetDaoJpa$AjcClosure29(new Object[] {this, databaseIds, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Passes an empty clause, so findIds adds no tombstone condition and tombstoned tables' ids
     * are included.
     */
    static final List<Integer> findIdsByDatabaseIdsIncludeTombstoned_aroundBody26(TableAssetDaoJpa dao, Collection<Integer> databaseIds, JoinPoint joinPoint) {
        return findIds(dao, databaseIds, "");
    }

    /**
     * Transaction layer of findIdsByDatabaseIdsIncludeTombstoned, using ajc$tjp_6.
     */
    static final List<Integer> findIdsByDatabaseIdsIncludeTombstoned_aroundBody28(TableAssetDaoJpa dao, Collection<Integer> databaseIds, JoinPoint joinPoint) {
        return (List<Integer>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new TableAssetDaoJpa$AjcClosure27(new Object[] {dao, databaseIds, joinPoint}), ajc$tjp_6);
    }

    /**
     * tombstoneClause is pasted as raw JPQL before ORDER BY, so it must be empty or start with "
     * AND ". With " AND t.isTombstoned = false" the query reads "... IN (:ids) AND t.isTombstoned
     * = false ORDER BY t.id".
     */
    private static List<Integer> findIds(TableAssetDaoJpa dao, Collection<Integer> databaseIds, String tombstoneClause) {
        if (databaseIds == null || databaseIds.isEmpty()) {
            return new ArrayList<>();
        }
        return dao.m_entityManager.createQuery(
                "SELECT t.id FROM TableAsset t WHERE t.databaseId IN (:ids)" + tombstoneClause + " ORDER BY t.id", Integer.class)
                .setParameter("ids", databaseIds)
                .getResultList();
    }

    /** Number of live tables per database; databases without tables are absent. */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public Map<Integer, Integer> getDatabaseIdToTableCountMap(Collection<Integer> databaseIds) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_7, this, this, databaseIds);
        return (Map<Integer, Integer>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new TableAssetDaoJpa$AjcClosure33(new Object[] {this, databaseIds, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Query body of getDatabaseIdToTableCountMap. For ids {7, 9}, where database 7 has three live
     * tables and database 9 has none, the result is {7=3}. The HashMap has no key order.
     */
    static final Map<Integer, Integer> getDatabaseIdToTableCountMap_aroundBody30(TableAssetDaoJpa dao, Collection<Integer> databaseIds, JoinPoint joinPoint) {
        final Map<Integer, Integer> counts = new HashMap<>();
        if (databaseIds == null || databaseIds.isEmpty()) {
            return counts;
        }
        // GROUP BY returns one row per database that has at least one live table, with the
        // database id and the count in that order.
        final List<Object[]> rows = dao.m_entityManager.createQuery(
                "SELECT t.databaseId, COUNT(t) FROM TableAsset t WHERE t.databaseId IN (:ids) AND t.isTombstoned = false"
                        + " GROUP BY t.databaseId", Object[].class)
                .setParameter("ids", databaseIds)
                .getResultList();
        for (Object[] row : rows) {
            // The JPQL COUNT comes back as a Number, typically Long, so it is read through Number
            // and narrowed with intValue.
            counts.put((Integer) row[0], ((Number) row[1]).intValue());
        }
        return counts;
    }

    /**
     * Transaction layer of getDatabaseIdToTableCountMap, using ajc$tjp_7.
     */
    static final Map<Integer, Integer> getDatabaseIdToTableCountMap_aroundBody32(TableAssetDaoJpa dao, Collection<Integer> databaseIds, JoinPoint joinPoint) {
        return (Map<Integer, Integer>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new TableAssetDaoJpa$AjcClosure31(new Object[] {dao, databaseIds, joinPoint}), ajc$tjp_7);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<TableAsset> getTables(FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_8, this, this, new Object[] {filterParams, sortOrderClauses, pagingParams});
        return (List<TableAsset>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new TableAssetDaoJpa$AjcClosure37(new Object[] {this, filterParams, sortOrderClauses, pagingParams, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Query body of getTables: a fixed live-only condition under the alias "tbl", then the
     * caller's filters, sort clauses and paging. Field names in them are resolved by
     * TableFieldMapper.
     */
    static final List<TableAsset> getTables_aroundBody34(TableAssetDaoJpa dao, FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams, JoinPoint joinPoint) {
        return new FilterSortPageQueryBuilder()
                .select("tbl")
                .fromEntity(TableAsset.class.getName(), "tbl")
                .withFieldMapper(new TableFieldMapper())
                .withWhere("tbl.isTombstoned = false")
                .withFiltering(filterParams)
                .withSorting(sortOrderClauses)
                .withPaging(pagingParams)
                .buildTypedQuery(TableAsset.class, dao.m_entityManager)
                .getResultList();
    }

    /**
     * Transaction layer of getTables, using ajc$tjp_8.
     */
    static final List<TableAsset> getTables_aroundBody36(TableAssetDaoJpa dao, FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams, JoinPoint joinPoint) {
        return (List<TableAsset>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new TableAssetDaoJpa$AjcClosure35(new Object[] {dao, filterParams, sortOrderClauses, pagingParams, joinPoint}), ajc$tjp_8);
    }

    /** The call from findByLuid(int, String), run by its closure. */
    static final TableAsset findByLuid_aroundBody38(TableAssetDaoJpa ajc$this, TableAssetDaoJpa target, int siteId, String luid,
                                                  boolean isTombstoned, JoinPoint joinPoint) {
        // Calls the public three-argument findByLuid on target, so that call is tracked and
        // wrapped in its own transaction advice too.
        return target.findByLuid(siteId, luid, isTombstoned);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public TableAsset findByLuid(int siteId, String luid) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_9, this, this, siteId, luid);
        return (TableAsset) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new TableAssetDaoJpa$AjcClosure43(new Object[] {this, siteId, luid, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Query body of findByLuid(int, String): it calls the three-argument overload with
     * isTombstoned false, so a tombstoned table is not found.
     */
    static final TableAsset findByLuid_aroundBody40(TableAssetDaoJpa dao, int siteId, String luid, JoinPoint joinPoint) {
        // The boxed arguments match the "int:java.lang.String:boolean" signature of
        // ajc$tjp_findByLuidCall.
        final JoinPoint callJoinPoint = Factory.makeJP(ajc$tjp_findByLuidCall, dao, dao,
                new Object[] {Conversions.intObject(siteId), luid, Conversions.booleanObject(false)});
        return (TableAsset) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(
                new TableAssetDaoJpa$AjcClosure39(new Object[] {dao, dao, siteId, luid, false, callJoinPoint})
                        .linkClosureAndJoinPoint(4112));
    }

    /**
     * Transaction layer of the two-argument findByLuid, using ajc$tjp_9.
     */
    static final TableAsset findByLuid_aroundBody42(TableAssetDaoJpa dao, int siteId, String luid, JoinPoint joinPoint) {
        return (TableAsset) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new TableAssetDaoJpa$AjcClosure41(new Object[] {dao, siteId, luid, joinPoint}), ajc$tjp_9);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public TableAsset findByLuid(int siteId, String luid, boolean isTombstoned) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_10, this, this, new Object[] {siteId, luid, isTombstoned});
        return (TableAsset) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new TableAssetDaoJpa$AjcClosure47(new Object[] {this, siteId, luid, isTombstoned, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Query body of the three-argument findByLuid. It matches the parsed UUID against luidUUID,
     * and requires the tombstone flag to equal isTombstoned exactly, on the given site.
     */
    static final TableAsset findByLuid_aroundBody44(TableAssetDaoJpa dao, int siteId, String luid, boolean isTombstoned, JoinPoint joinPoint) {
        final UUID luidUuid = parseLuid(luid);
        // A null or malformed luid, for example "not-a-uuid", returns null here without touching
        // the database.
        if (luidUuid == null) {
            return null;
        }
        return dao.queryForTop1Result(
                "SELECT t FROM TableAsset t WHERE t.luidUUID = ?1 AND t.siteId = ?2 AND t.isTombstoned = ?3", luidUuid, siteId, isTombstoned);
    }

    /**
     * Transaction layer of the three-argument findByLuid, using ajc$tjp_10.
     */
    static final TableAsset findByLuid_aroundBody46(TableAssetDaoJpa dao, int siteId, String luid, boolean isTombstoned, JoinPoint joinPoint) {
        return (TableAsset) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new TableAssetDaoJpa$AjcClosure45(new Object[] {dao, siteId, luid, isTombstoned, joinPoint}), ajc$tjp_10);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<TableAsset> findByLuids(int siteId, List luids) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_11, this, this, siteId, luids);
        return (List<TableAsset>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new TableAssetDaoJpa$AjcClosure51(new Object[] {this, siteId, luids, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Query body of findByLuids: live tables of one site whose luidUUID is in the list, ordered by
     * id. The list elements are bound as given.
     */
    static final List<TableAsset> findByLuids_aroundBody48(TableAssetDaoJpa dao, int siteId, List luids, JoinPoint joinPoint) {
        if (luids == null || luids.isEmpty()) {
            return new ArrayList<>();
        }
        return dao.m_entityManager.createQuery(
                "SELECT t FROM TableAsset t WHERE t.siteId = :siteId AND t.luidUUID IN (:luids) AND t.isTombstoned = false ORDER BY t.id",
                TableAsset.class)
                .setParameter("siteId", siteId)
                .setParameter("luids", luids)
                .getResultList();
    }

    /**
     * Transaction layer of findByLuids, using ajc$tjp_11.
     */
    static final List<TableAsset> findByLuids_aroundBody50(TableAssetDaoJpa dao, int siteId, List luids, JoinPoint joinPoint) {
        return (List<TableAsset>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new TableAssetDaoJpa$AjcClosure49(new Object[] {dao, siteId, luids, joinPoint}), ajc$tjp_11);
    }

    /** The call from findIdsByLuids, run by its closure. */
    static final List<TableAsset> findByLuids_aroundBody52(TableAssetDaoJpa ajc$this, TableAssetDaoJpa target, int siteId, List luids,
                                                         JoinPoint joinPoint) {
        // Calls the public findByLuids on target, so it runs with its own logger tracking and
        // transaction advice.
        return target.findByLuids(siteId, luids);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Integer> findIdsByLuids(int siteId, List luids) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_12, this, this, siteId, luids);
        return (List<Integer>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new TableAssetDaoJpa$AjcClosure57(new Object[] {this, siteId, luids, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Query body of findIdsByLuids. It loads the entities through findByLuids and keeps only their
     * ids, so null or empty luids give an empty list.
     */
    static final List<Integer> findIdsByLuids_aroundBody54(TableAssetDaoJpa dao, int siteId, List luids, JoinPoint joinPoint) {
        final JoinPoint callJoinPoint = Factory.makeJP(ajc$tjp_findByLuidsCall, dao, dao, Conversions.intObject(siteId), luids);
        final List<TableAsset> tables = (List<TableAsset>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(
                new TableAssetDaoJpa$AjcClosure53(new Object[] {dao, dao, siteId, luids, callJoinPoint}).linkClosureAndJoinPoint(4112));
        // Keeps the order findByLuids returns, which is ascending id.
        return tables.stream().map(TableAsset::getId).collect(Collectors.toList());
    }

    /**
     * Transaction layer of findIdsByLuids, using ajc$tjp_12.
     */
    static final List<Integer> findIdsByLuids_aroundBody56(TableAssetDaoJpa dao, int siteId, List luids, JoinPoint joinPoint) {
        return (List<Integer>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new TableAssetDaoJpa$AjcClosure55(new Object[] {dao, siteId, luids, joinPoint}), ajc$tjp_12);
    }

    /**
     * Sets the tombstone flag of the given tables of the site; with cascade, of their columns too.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void tombstoneDatabaseTables(int siteId, Collection tables, boolean tombstone, boolean cascadeTombstone) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_13, this, this, new Object[] {siteId, tables, tombstone, cascadeTombstone});
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new TableAssetDaoJpa$AjcClosure61(new Object[] {this, siteId, tables, tombstone, cascadeTombstone, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Query body of tombstoneDatabaseTables. For siteId 4 and tables with site ids 4, 5 and null,
     * only the first gets the flag and has its id collected; with cascade, only that table's
     * columns are updated. A null tables collection throws in the loop.
     */
    static final void tombstoneDatabaseTables_aroundBody58(TableAssetDaoJpa dao, int siteId, Collection tables, boolean tombstone, boolean cascadeTombstone, JoinPoint joinPoint) {
        final List<Integer> tableIds = new ArrayList<>();
        for (Object item : tables) {
            // Each element must be a TableAsset; any other type throws ClassCastException partway
            // through, after earlier tables were already changed.
            final TableAsset table = (TableAsset) item;
            // The null check comes first because comparing the Integer site id with the int
            // unboxes it, which would throw on null.
            if (table.getSiteId() != null && table.getSiteId() == siteId) {
                table.setIsTombstoned(tombstone);
                tableIds.add(table.getId());
            }
        }
        // Skipped when no table matched, so an empty IN list is never sent.
        if (cascadeTombstone && !tableIds.isEmpty()) {
            // A bulk update bypasses the persistence context, so the flush writes the flag changes
            // made above first. ColumnAsset objects already loaded in this context keep their old
            // flag afterwards.
            dao.m_entityManager.flush();
            dao.m_entityManager.createQuery(
                    "UPDATE ColumnAsset c SET c.isTombstoned = :tombstone WHERE c.siteId = :siteId AND c.tableId IN (:tableIds)")
                    .setParameter("tombstone", tombstone)
                    .setParameter("siteId", siteId)
                    .setParameter("tableIds", tableIds)
                    .executeUpdate();
        }
    }

    /**
     * Transaction layer of tombstoneDatabaseTables, using ajc$tjp_13 with rollbackFor = Exception.
     */
    static final void tombstoneDatabaseTables_aroundBody60(TableAssetDaoJpa dao, int siteId, Collection tables, boolean tombstone, boolean cascadeTombstone, JoinPoint joinPoint) {
        AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new TableAssetDaoJpa$AjcClosure59(new Object[] {dao, siteId, tables, tombstone, cascadeTombstone, joinPoint}), ajc$tjp_13);
    }

    @Override
    public void deleteByDatabaseIds(Collection<Integer> databaseIds) {
        if (databaseIds == null || databaseIds.isEmpty()) {
            return;
        }
        // Writes pending changes before the bulk delete, which bypasses the persistence context.
        // Entities of the deleted tables that are already loaded stay in the context.
        m_entityManager.flush();
        m_entityManager.createQuery("DELETE FROM TableAsset t WHERE t.databaseId IN (:ids)")
                .setParameter("ids", databaseIds)
                .executeUpdate();
    }

    /**
     * Has no site filter and no annotations of its own, unlike findByDatabaseIds(int, Collection):
     * live tables of any site, ordered by id.
     */
    @Override
    public List<TableAsset> findByDatabaseIds(List<Integer> databaseIds) {
        return findByDatabaseIds(databaseIds, " AND t.isTombstoned = false");
    }

    @Override
    public List<TableAsset> findByDatabaseIdsIncludeTombstoned(List<Integer> databaseIds) {
        return findByDatabaseIds(databaseIds, "");
    }

    /**
     * Same clause rule as findIds, but returns entities: the clause is empty or starts with " AND
     * ", and null or empty ids give a new empty list.
     */
    private List<TableAsset> findByDatabaseIds(List<Integer> databaseIds, String tombstoneClause) {
        if (databaseIds == null || databaseIds.isEmpty()) {
            return new ArrayList<>();
        }
        return m_entityManager.createQuery(
                "SELECT t FROM TableAsset t WHERE t.databaseId IN (:ids)" + tombstoneClause + " ORDER BY t.id", TableAsset.class)
                .setParameter("ids", databaseIds)
                .getResultList();
    }

    /**
     * With purge, the table goes whether it is tombstoned or not; otherwise only a live table is
     * deleted.
     */
    @Override
    public void deleteById(int id, boolean purge) {
        // The non-purge path hands the id to the base class's delete with a null second argument.
        if (!purge) {
            delete(id, null);
            return;
        }
        // Looks the table up by primary key whatever its tombstone flag; an unknown id leaves
        // nothing to remove and returns quietly.
        final TableAsset table = m_entityManager.find(TableAsset.class, id);
        if (table != null) {
            m_entityManager.remove(table);
        }
    }

    /**
     * Together with getEntityClass and handledContentType, this lets callers of IServerContentDao
     * treat this DAO as the one for TABLE content.
     */
    @Override
    public AuthorizableType getAuthorizableType() {
        return AuthorizableType.Table;
    }

    @Override
    public Class<TableAsset> getEntityClass() {
        // The entity class given to the base in the constructor.
        return m_type;
    }

    @Override
    public ContentType handledContentType() {
        return ContentType.TABLE;
    }

    /**
     * Narrows the given ids to live tables whose name equals name exactly, ordered by id; null or
     * empty ids give an empty list without querying.
     */
    @Override
    public List<Integer> getContentIdsByNameAndIds(String name, Set<Integer> ids) {
        if (ids == null || ids.isEmpty()) {
            return new ArrayList<>();
        }
        return m_entityManager.createQuery(
                "SELECT t.id FROM TableAsset t WHERE t.name = :name AND t.id IN (:ids) AND t.isTombstoned = false ORDER BY t.id",
                Integer.class)
                .setParameter("name", name)
                .setParameter("ids", ids)
                .getResultList();
    }

    /**
     * Maps API field names to JPQL paths under the "tbl" alias; unknown names map to null.
     */
    private static class TableFieldMapper implements IFieldMapper {
        /**
         * Built once per class load and shared by every mapper instance.
         */
        private static final Map<String, FieldInfo> MAP;

        static {
            Map<String, FieldInfo> map = new HashMap<>();
            map.put("id", new FieldInfo("tbl.id", Integer.class));
            map.put("luid", new FieldInfo("tbl.luidUUID", UUID.class));
            map.put("name", new FieldInfo("tbl.name", String.class));
            map.put("fullName", new FieldInfo("tbl.fullName", String.class));
            map.put("description", new FieldInfo("tbl.description", String.class));
            map.put("siteId", new FieldInfo("tbl.siteId", Integer.class));
            map.put("databaseId", new FieldInfo("tbl.databaseId", Integer.class));
            map.put("schema", new FieldInfo("tbl.schema", String.class));
            map.put("contactId", new FieldInfo("tbl.contactId", Integer.class));
            // The mutable HashMap is used only for building; copyOf turns it into an unmodifiable
            // map, so convert always reads the same fixed entries.
            MAP = ImmutableMap.copyOf(map);
        }

        @Override
        public FieldInfo convert(String apiField) {
            // A field name not put above, or one in other letter case such as "Name", yields null.
            return MAP.get(apiField);
        }
    }

    /**
     * Fills ajc$tjp_0 to ajc$tjp_13, each describing one public method by name, declaring type,
     * ':'-joined parameter types and names, and return type. The two getByDatabaseId and the two
     * findByLuid parts differ only in their parameter lists, so those strings must match the
     * overloads.
     */
    private static void ajc$preClinit() {
        Factory factory = new Factory("TableAssetDaoJpa.java", TableAssetDaoJpa.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "fetchStructureInfo", "com.elverel.domain.content.tables.jpa.TableAssetDaoJpa", "java.util.Set", "contentIds", "", "java.util.List"), 100);
        ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByProperties", "com.elverel.domain.content.tables.jpa.TableAssetDaoJpa", "boolean:int:java.lang.String:java.lang.String:int", "safe:siteId:fullName:schema:databaseId", "", "com.elverel.domain.content.tables.entity.TableAsset"), 101);
        ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getByDatabaseId", "com.elverel.domain.content.tables.jpa.TableAssetDaoJpa", "int:int:boolean", "siteId:databaseId:isTombstoned", "", "java.util.List"), 102);
        ajc$tjp_3 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getByDatabaseId", "com.elverel.domain.content.tables.jpa.TableAssetDaoJpa", "int:int", "siteId:databaseId", "", "java.util.List"), 103);
        ajc$tjp_4 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByDatabaseIds", "com.elverel.domain.content.tables.jpa.TableAssetDaoJpa", "int:java.util.Collection", "siteId:databaseIds", "", "java.util.List"), 104);
        ajc$tjp_5 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findIdsByDatabaseIds", "com.elverel.domain.content.tables.jpa.TableAssetDaoJpa", "java.util.Collection", "databaseIds", "", "java.util.List"), 105);
        ajc$tjp_6 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findIdsByDatabaseIdsIncludeTombstoned", "com.elverel.domain.content.tables.jpa.TableAssetDaoJpa", "java.util.Collection", "databaseIds", "", "java.util.List"), 106);
        ajc$tjp_7 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDatabaseIdToTableCountMap", "com.elverel.domain.content.tables.jpa.TableAssetDaoJpa", "java.util.Collection", "databaseIds", "", "java.util.Map"), 107);
        ajc$tjp_8 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getTables", "com.elverel.domain.content.tables.jpa.TableAssetDaoJpa", "com.elverel.domain.FilterParams:java.util.List:com.elverel.domain.PagingParams", "filterParams:sortOrderClauses:pagingParams", "", "java.util.List"), 108);
        ajc$tjp_9 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByLuid", "com.elverel.domain.content.tables.jpa.TableAssetDaoJpa", "int:java.lang.String", "siteId:luid", "", "com.elverel.domain.content.tables.entity.TableAsset"), 109);
        ajc$tjp_10 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByLuid", "com.elverel.domain.content.tables.jpa.TableAssetDaoJpa", "int:java.lang.String:boolean", "siteId:luid:isTombstoned", "", "com.elverel.domain.content.tables.entity.TableAsset"), 110);
        ajc$tjp_11 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByLuids", "com.elverel.domain.content.tables.jpa.TableAssetDaoJpa", "int:java.util.List", "siteId:luids", "", "java.util.List"), 111);
        ajc$tjp_12 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findIdsByLuids", "com.elverel.domain.content.tables.jpa.TableAssetDaoJpa", "int:java.util.List", "siteId:luids", "", "java.util.List"), 112);
        ajc$tjp_13 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "tombstoneDatabaseTables", "com.elverel.domain.content.tables.jpa.TableAssetDaoJpa", "int:java.util.Collection:boolean:boolean", "siteId:tables:tombstone:cascadeTombstone", "", "void"), 113);
    }
}
