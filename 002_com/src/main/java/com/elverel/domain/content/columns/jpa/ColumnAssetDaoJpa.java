/*
 * Reads and updates ColumnAsset rows, the columns of catalog tables, through JPA on top of the
 * site tombstone base class. Each annotated read builds a join point and gives a closure to the
 * transaction logger aspect; the query sits in the lower-numbered static aroundBody method, and
 * the next one runs it under Spring's annotation transaction aspect, read-only and joining any
 * open transaction. The tombstone changes, deletes and table-list reads carry no transaction
 * annotation here. ajc$preClinit fills the static join point parts from the static initialiser
 * before any method can use them.
 */
package com.elverel.domain.content.columns.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;
import com.elverel.aspects.search.TransactionLoggerAspect;
import com.google.common.collect.ImmutableMap;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.common.jpa.FieldInfo;
import com.elverel.domain.common.jpa.FilterSortPageQueryBuilder;
import com.elverel.domain.common.jpa.IFieldMapper;
import com.elverel.domain.content.AuthorizableType;
import com.elverel.domain.content.BaseSiteTombstoneDaoJpa;
import com.elverel.domain.content.columns.dao.IColumnAssetDao;
import com.elverel.domain.content.columns.entity.ColumnAsset;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Data access for the columns of catalog tables. Unless a method says otherwise, tombstoned
 * columns are left out.
 */
@Repository
public class ColumnAssetDaoJpa extends BaseSiteTombstoneDaoJpa<ColumnAsset> implements IColumnAssetDao {
    /**
     * One static part per annotated read, tjp_0 to tjp_5 in the order the reads appear; a public
     * method and its transaction body must pass the same part.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static JoinPoint.StaticPart ajc$tjp_1;
    private static JoinPoint.StaticPart ajc$tjp_2;
    private static JoinPoint.StaticPart ajc$tjp_3;
    private static JoinPoint.StaticPart ajc$tjp_4;
    private static JoinPoint.StaticPart ajc$tjp_5;

    static {
        // Runs at class load, so the parts are set before any makeJP call reads them.
        ajc$preClinit();
    }


    public ColumnAssetDaoJpa() {
        super(ColumnAsset.class);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<ColumnAsset> findBySiteIdAndTableId(int siteId, int tableId) {
        // Builds the runtime join point from tjp_0 with this as both the executing object and the
        // target, plus the two int arguments.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, siteId, tableId);
        // The closure holds this, the arguments and the join point; no query runs in this method
        // itself, and the aspect's Object result is cast back to the list type.
        return (List<ColumnAsset>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new ColumnAssetDaoJpa$AjcClosure3(new Object[] {this, siteId, tableId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<ColumnAsset> findBySiteIdAndTableId_aroundBody0(ColumnAssetDaoJpa dao, int siteId, int tableId, JoinPoint joinPoint) {
        // Live columns of one table of the site, ordered by id so callers get a stable order; ?1
        // takes siteId and ?2 takes tableId.
        return dao.queryForMultipleResults(
                "SELECT c FROM ColumnAsset c WHERE c.siteId = ?1 AND c.tableId = ?2 AND c.isTombstoned = false ORDER BY c.id",
                siteId, tableId);
    }

    static final List<ColumnAsset> findBySiteIdAndTableId_aroundBody2(ColumnAssetDaoJpa dao, int siteId, int tableId, JoinPoint joinPoint) {
        // Hands the query body to Spring's annotation transaction aspect with the same part tjp_0,
        // which is how the readOnly, REQUIRED and noRollbackFor settings of the annotation take
        // effect.
        return (List<ColumnAsset>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new ColumnAssetDaoJpa$AjcClosure1(new Object[] {dao, siteId, tableId, joinPoint}), ajc$tjp_0);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<ColumnAsset> findBySiteIdAndTableIdIncludeTombstoned(int siteId, int tableId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_1, this, this, siteId, tableId);
        return (List<ColumnAsset>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new ColumnAssetDaoJpa$AjcClosure7(new Object[] {this, siteId, tableId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<ColumnAsset> findBySiteIdAndTableIdIncludeTombstoned_aroundBody4(ColumnAssetDaoJpa dao, int siteId, int tableId, JoinPoint joinPoint) {
        // Same as the table query above without the tombstone test, so tombstoned columns come
        // back too.
        return dao.queryForMultipleResults(
                "SELECT c FROM ColumnAsset c WHERE c.siteId = ?1 AND c.tableId = ?2 ORDER BY c.id",
                siteId, tableId);
    }

    static final List<ColumnAsset> findBySiteIdAndTableIdIncludeTombstoned_aroundBody6(ColumnAssetDaoJpa dao, int siteId, int tableId, JoinPoint joinPoint) {
        return (List<ColumnAsset>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new ColumnAssetDaoJpa$AjcClosure5(new Object[] {dao, siteId, tableId, joinPoint}), ajc$tjp_1);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<ColumnAsset> getColumns(FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_2, this, this, new Object[] {filterParams, sortOrderClauses, pagingParams});
        return (List<ColumnAsset>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new ColumnAssetDaoJpa$AjcClosure11(new Object[] {this, filterParams, sortOrderClauses, pagingParams, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<ColumnAsset> getColumns_aroundBody8(ColumnAssetDaoJpa dao, FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams, JoinPoint joinPoint) {
        // Builds JPQL from parts: alias col over ColumnAsset, API field names turned into paths by
        // ColumnFieldMapper, the fixed live-only where clause, then the caller's filters, sort and
        // paging, run on the dao's entity manager.
        return new FilterSortPageQueryBuilder()
                .select("col")
                .fromEntity(ColumnAsset.class.getName(), "col")
                .withFieldMapper(new ColumnFieldMapper())
                .withWhere("col.isTombstoned = false")
                .withFiltering(filterParams)
                .withSorting(sortOrderClauses)
                .withPaging(pagingParams)
                .buildTypedQuery(ColumnAsset.class, dao.m_entityManager)
                .getResultList();
    }

    static final List<ColumnAsset> getColumns_aroundBody10(ColumnAssetDaoJpa dao, FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams, JoinPoint joinPoint) {
        return (List<ColumnAsset>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new ColumnAssetDaoJpa$AjcClosure9(new Object[] {dao, filterParams, sortOrderClauses, pagingParams, joinPoint}), ajc$tjp_2);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public ColumnAsset findByLuid(int siteId, String luid) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_3, this, this, siteId, luid);
        return (ColumnAsset) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new ColumnAssetDaoJpa$AjcClosure15(new Object[] {this, siteId, luid, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final ColumnAsset findByLuid_aroundBody12(ColumnAssetDaoJpa dao, int siteId, String luid, JoinPoint joinPoint) {
        // A null or malformed luid gives null here, so the lookup returns null instead of
        // throwing.
        final UUID luidUuid = parseLuid(luid);
        if (luidUuid == null) {
            return null;
        }
        // Only the first match is taken; luidUUID binds as ?1 and siteId as ?2, the reverse of the
        // method's argument order.
        return dao.queryForTop1Result(
                "SELECT c FROM ColumnAsset c WHERE c.luidUUID = ?1 AND c.siteId = ?2 AND c.isTombstoned = false",
                luidUuid, siteId);
    }

    static final ColumnAsset findByLuid_aroundBody14(ColumnAssetDaoJpa dao, int siteId, String luid, JoinPoint joinPoint) {
        return (ColumnAsset) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new ColumnAssetDaoJpa$AjcClosure13(new Object[] {dao, siteId, luid, joinPoint}), ajc$tjp_3);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<ColumnAsset> findByLuids(int siteId, List<UUID> luids) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_4, this, this, siteId, luids);
        return (List<ColumnAsset>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new ColumnAssetDaoJpa$AjcClosure19(new Object[] {this, siteId, luids, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<ColumnAsset> findByLuids_aroundBody16(ColumnAssetDaoJpa dao, int siteId, List<UUID> luids, JoinPoint joinPoint) {
        // Null or empty input returns a new mutable list without building a query.
        if (luids == null || luids.isEmpty()) {
            return new ArrayList<>();
        }
        // The whole list binds to the IN clause; luids with no live row are simply absent, so the
        // result can be shorter than the input and follows id order, not input order.
        return dao.m_entityManager.createQuery(
                "SELECT c FROM ColumnAsset c WHERE c.siteId = :siteId AND c.luidUUID IN (:luids) AND c.isTombstoned = false ORDER BY c.id",
                ColumnAsset.class)
                .setParameter("siteId", siteId)
                .setParameter("luids", luids)
                .getResultList();
    }

    static final List<ColumnAsset> findByLuids_aroundBody18(ColumnAssetDaoJpa dao, int siteId, List<UUID> luids, JoinPoint joinPoint) {
        return (List<ColumnAsset>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new ColumnAssetDaoJpa$AjcClosure17(new Object[] {dao, siteId, luids, joinPoint}), ajc$tjp_4);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Integer> findIdsByLuids(int siteId, List<UUID> luids) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_5, this, this, siteId, luids);
        return (List<Integer>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new ColumnAssetDaoJpa$AjcClosure23(new Object[] {this, siteId, luids, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<Integer> findIdsByLuids_aroundBody20(ColumnAssetDaoJpa dao, int siteId, List<UUID> luids, JoinPoint joinPoint) {
        if (luids == null || luids.isEmpty()) {
            return new ArrayList<>();
        }
        // Selects only ids, so no entities are loaded; same filter and order as findByLuids.
        return dao.m_entityManager.createQuery(
                "SELECT c.id FROM ColumnAsset c WHERE c.siteId = :siteId AND c.luidUUID IN (:luids) AND c.isTombstoned = false ORDER BY c.id",
                Integer.class)
                .setParameter("siteId", siteId)
                .setParameter("luids", luids)
                .getResultList();
    }

    static final List<Integer> findIdsByLuids_aroundBody22(ColumnAssetDaoJpa dao, int siteId, List<UUID> luids, JoinPoint joinPoint) {
        return (List<Integer>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new ColumnAssetDaoJpa$AjcClosure21(new Object[] {dao, siteId, luids, joinPoint}), ajc$tjp_5);
    }

    @Override
    public int tombstoneTableColumns(int siteId, int tableId, boolean tombstone) {
        // Pending changes are written first because the bulk UPDATE below goes straight to the
        // database; managed ColumnAsset objects loaded earlier still show the old flag afterwards.
        m_entityManager.flush();
        // Sets or clears the flag on every column of the table in the site, tombstoned or not, and
        // returns the row count; as a bulk update it needs an active transaction.
        return m_entityManager.createQuery(
                "UPDATE ColumnAsset c SET c.isTombstoned = :tombstone WHERE c.siteId = :siteId AND c.tableId = :tableId")
                .setParameter("tombstone", tombstone)
                .setParameter("siteId", siteId)
                .setParameter("tableId", tableId)
                .executeUpdate();
    }

    /**
     * Sets the tombstone flag of the given columns of the site. Columns have nothing below them, so
     * cascading changes nothing more.
     */
    @Override
    public void tombstoneTableColumns(int siteId, Collection<ColumnAsset> columns, boolean tombstone, boolean cascadeTombstone) {
        // Changes the given objects only; the new flag reaches the database if they are managed
        // and the persistence context flushes.
        for (ColumnAsset column : columns) {
            // getSiteId is an Integer, so the null check must come first: comparing null with an
            // int would unbox it and throw. Columns of other sites are left as they are.
            if (column.getSiteId() != null && column.getSiteId() == siteId) {
                column.setIsTombstoned(tombstone);
            }
        }
    }

    @Override
    public List<ColumnAsset> findByTableIds(List<Integer> tableIds) {
        // No site condition, so the lookup spans all sites; null or empty input gives an empty
        // list without a query.
        if (tableIds == null || tableIds.isEmpty()) {
            return new ArrayList<>();
        }
        return m_entityManager.createQuery(
                "SELECT c FROM ColumnAsset c WHERE c.tableId IN (:tableIds) AND c.isTombstoned = false ORDER BY c.id", ColumnAsset.class)
                .setParameter("tableIds", tableIds)
                .getResultList();
    }

    @Override
    public List<ColumnAsset> findByTableIdsIncludeTombstoned(List<Integer> tableIds) {
        if (tableIds == null || tableIds.isEmpty()) {
            return new ArrayList<>();
        }
        // Includes tombstoned columns; otherwise the same as findByTableIds.
        return m_entityManager.createQuery(
                "SELECT c FROM ColumnAsset c WHERE c.tableId IN (:tableIds) ORDER BY c.id", ColumnAsset.class)
                .setParameter("tableIds", tableIds)
                .getResultList();
    }

    /**
     * With purge, the column goes whether it is tombstoned or not; otherwise only a live column is
     * deleted.
     */
    @Override
    public void deleteById(int id, boolean purge) {
        if (!purge) {
            // Without purge the base class delete does the work, given null as its second
            // argument.
            delete(id, null);
            return;
        }
        // find gives null when no row has the id, so a missing id is a silent no-op.
        ColumnAsset column = m_entityManager.find(ColumnAsset.class, id);
        if (column != null) {
            m_entityManager.remove(column);
        }
    }

    @Override
    public AuthorizableType getAuthorizableType() {
        return AuthorizableType.Column;
    }

    @Override
    public Class<ColumnAsset> getEntityClass() {
        return m_type;
    }

    private static UUID parseLuid(String luid) {
        if (luid == null) {
            return null;
        }
        // UUID.fromString throws IllegalArgumentException for text that is not a UUID; catching it
        // turns bad input into null.
        try {
            return UUID.fromString(luid);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Maps API field names to JPQL paths under the "col" alias; unknown names map to null.
     */
    private static class ColumnFieldMapper implements IFieldMapper {
        /**
         * Only these eight API names can be filtered or sorted on; any other name maps to null,
         * and what follows is up to FilterSortPageQueryBuilder.
         */
        private static final Map<String, FieldInfo> MAP;

        static {
            Map<String, FieldInfo> map = new HashMap<>();
            map.put("id", new FieldInfo("col.id", Integer.class));
            // The API name luid maps to the path luidUUID with type UUID.
            map.put("luid", new FieldInfo("col.luidUUID", UUID.class));
            map.put("name", new FieldInfo("col.name", String.class));
            map.put("description", new FieldInfo("col.description", String.class));
            map.put("siteId", new FieldInfo("col.siteId", Integer.class));
            map.put("tableId", new FieldInfo("col.tableId", Integer.class));
            map.put("remoteType", new FieldInfo("col.remoteType", String.class));
            map.put("isNullable", new FieldInfo("col.isNullable", Boolean.class));
            // Copied once at class load into an immutable map, so convert can run on many threads
            // at once without locking.
            MAP = ImmutableMap.copyOf(map);
        }

        @Override
        public FieldInfo convert(String apiField) {
            return MAP.get(apiField);
        }
    }

    private static void ajc$preClinit() {
        // Each makeSJP call records method execution and one read's name, declaring type,
        // parameter types and names and return type; these must stay in step with the methods
        // above.
        Factory factory = new Factory("ColumnAssetDaoJpa.java", ColumnAssetDaoJpa.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findBySiteIdAndTableId", "com.elverel.domain.content.columns.jpa.ColumnAssetDaoJpa", "int:int", "siteId:tableId", "", "java.util.List"), 100);
        ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findBySiteIdAndTableIdIncludeTombstoned", "com.elverel.domain.content.columns.jpa.ColumnAssetDaoJpa", "int:int", "siteId:tableId", "", "java.util.List"), 101);
        ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getColumns", "com.elverel.domain.content.columns.jpa.ColumnAssetDaoJpa", "com.elverel.domain.FilterParams:java.util.List:com.elverel.domain.PagingParams", "filterParams:sortOrderClauses:pagingParams", "", "java.util.List"), 102);
        ajc$tjp_3 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByLuid", "com.elverel.domain.content.columns.jpa.ColumnAssetDaoJpa", "int:java.lang.String", "siteId:luid", "", "com.elverel.domain.content.columns.entity.ColumnAsset"), 103);
        ajc$tjp_4 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByLuids", "com.elverel.domain.content.columns.jpa.ColumnAssetDaoJpa", "int:java.util.List", "siteId:luids", "", "java.util.List"), 104);
        ajc$tjp_5 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findIdsByLuids", "com.elverel.domain.content.columns.jpa.ColumnAssetDaoJpa", "int:java.util.List", "siteId:luids", "", "java.util.List"), 105);
    }
}
