/*
 * Reads data-role-to-content association entities through JPQL for two lookups: by data role ids
 * with optional content filters, and by single role or type as an id-ordered page. Each public
 * finder builds a join point and hands a closure to TransactionLoggerAspect. That closure calls an
 * aroundBody2 or aroundBody6 method, which hands a second closure to Spring's
 * AnnotationTransactionAspect around advice. That closure finally runs the aroundBody0 or
 * aroundBody4 query body, so logging wraps the transaction and the transaction wraps the query.
 * The static join point parts must be filled by the static initializer before any finder runs.
 */
package com.elverel.domain.content.dataroles.jpa;

import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.content.dataroles.dao.IDataRoleContentsAssociationDao;
import com.elverel.domain.content.dataroles.entity.DataRoleContentsAssociationEntity;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.TypedQuery;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * JPA implementation for {@link IDataRoleContentsAssociationDao}.
 */
@Repository
public class DataRoleContentsAssociationJpa extends
        BaseDaoJpa<DataRoleContentsAssociationEntity> implements IDataRoleContentsAssociationDao {

    /**
     * Static description of findByDataRoleIdsAndContent's execution, used both for the per-call
     * join point and for the transaction advice.
     */
    private static JoinPoint.StaticPart findByDataRoleIdsAndContentJp;
    /**
     * Same as above for findByFilters.
     */
    private static JoinPoint.StaticPart findByFiltersJp;

    static {
        // Fills both static join point parts when the class loads, before any finder can read
        // them.
        ajc$preClinit();
    }

    /**
     * Constructor
     */
    protected DataRoleContentsAssociationJpa() {
        // Binds the base DAO to the association entity class.
        super(DataRoleContentsAssociationEntity.class);
    }

    /**
     * {@inheritDoc}
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    @Override
    public List<DataRoleContentsAssociationEntity> findByDataRoleIdsAndContent(
            final List<Integer> dataRoleIds, final List<String> contentIds,
            final String contentType) {
        // The join point records this as both caller and target, plus the three call arguments.
        final JoinPoint joinPoint = Factory.makeJP(findByDataRoleIdsAndContentJp, this, this,
                new Object[] {dataRoleIds, contentIds, contentType});
        final TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        // Slot order matters: AjcClosure3 reads 0 as the instance, 1 to 3 as the arguments and 4
        // as the join point.
        final Object[] closureArgs = new Object[] {this, dataRoleIds, contentIds, contentType, joinPoint};
        // 69648 are the AspectJ closure flags for this join point
        return (List<DataRoleContentsAssociationEntity>) aspect.trackLongRunningTransaction(
                new DataRoleContentsAssociationJpa$AjcClosure3(closureArgs).linkClosureAndJoinPoint(69648));
    }

    /**
     * {@inheritDoc}
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    @Override
    public List<DataRoleContentsAssociationEntity> findByFilters(final String dataRoleId,
            final String contentType, final int startIndex, final int maxItems) {
        // startIndex and maxItems are boxed because join point arguments are an Object array.
        final JoinPoint joinPoint = Factory.makeJP(findByFiltersJp, this, this,
                new Object[] {dataRoleId, contentType, Conversions.intObject(startIndex),
                        Conversions.intObject(maxItems)});
        final TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        // AjcClosure7 reads this layout: 0 instance, 1 role id, 2 type, 3 and 4 boxed ints, 5 join
        // point.
        final Object[] closureArgs = new Object[] {this, dataRoleId, contentType,
                Conversions.intObject(startIndex), Conversions.intObject(maxItems), joinPoint};
        // 69648 are the AspectJ closure flags for this join point
        return (List<DataRoleContentsAssociationEntity>) aspect.trackLongRunningTransaction(
                new DataRoleContentsAssociationJpa$AjcClosure7(closureArgs).linkClosureAndJoinPoint(69648));
    }

    /**
     * Query body, run inside the read-only transaction. The empty result without a database call
     * happens when all three inputs are non-null and empty, or when dataRoleIds is null or empty.
     * Otherwise the query runs.
     */
    static final List<DataRoleContentsAssociationEntity> findByDataRoleIdsAndContent_aroundBody0(
            final DataRoleContentsAssociationJpa jpa, final List<Integer> dataRoleIds,
            final List<String> contentIds, final String contentType, final JoinPoint joinPoint) {
        //  if the dataRoleIds, contentIds, and contentType list is empty, we
        //  return an empty list and avoid the DB query.
        if (dataRoleIds != null && dataRoleIds.isEmpty() && contentIds != null
                && contentIds.isEmpty() && contentType != null
                && contentType.isEmpty()) {
            return new ArrayList<>();
        }

        //  No data role ids can match nothing, so the DB query is avoided as well.
        if (dataRoleIds == null || dataRoleIds.isEmpty()) {
            // Past this point dataRoleIds holds at least one id, so the IN clause is never handed
            // an empty list.
            return new ArrayList<>();
        }

        // Each optional clause is appended under the same condition that later binds its
        // parameter; for example, contentIds ["a","b"] with contentType "" adds only the contentId
        // IN clause.
        final StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append("SELECT association FROM DataRoleContentsAssociationEntity association ");
        queryBuilder.append("WHERE association.dataRoleId IN (:dataRoleIds) ");

        // This test must match the one before setParameter below, or the query ends up with an
        // unbound name or a bound name it lacks, which JPA rejects.
        if (contentIds != null && !contentIds.isEmpty()) {
            queryBuilder.append("AND association.contentId IN (:contentIds) ");
        }

        // An empty contentType is treated like null, so no type filter is added.
        if (contentType != null && !contentType.isEmpty()) {
            queryBuilder.append("AND association.contentType = :contentType ");
        }

        final TypedQuery<DataRoleContentsAssociationEntity> query = jpa.m_entityManager.createQuery(
                queryBuilder.toString(), DataRoleContentsAssociationEntity.class);
        // Bound unconditionally because the dataRoleIds clause is always in the query text.
        query.setParameter("dataRoleIds", dataRoleIds);

        if (contentIds != null && !contentIds.isEmpty()) {
            query.setParameter("contentIds", contentIds);
        }

        if (contentType != null && !contentType.isEmpty()) {
            query.setParameter("contentType", contentType);
        }

        return query.getResultList();
    }

    // Runs the query body inside the transaction aspect.
    static final List<DataRoleContentsAssociationEntity> findByDataRoleIdsAndContent_aroundBody2(
            final DataRoleContentsAssociationJpa jpa, final List<Integer> dataRoleIds,
            final List<String> contentIds, final String contentType, final JoinPoint joinPoint) {
        // The transaction advice uses findByDataRoleIdsAndContentJp to find this method's
        // read-only transaction settings.
        final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        // AjcClosure1 reads the join point from slot 4 and the query inputs from slots 1 to 3.
        final Object[] closureArgs = new Object[] {jpa, dataRoleIds, contentIds, contentType, joinPoint};
        return (List<DataRoleContentsAssociationEntity>) aspect
                .ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(jpa,
                        new DataRoleContentsAssociationJpa$AjcClosure1(closureArgs), findByDataRoleIdsAndContentJp);
    }

    /**
     * Query body for findByFilters, run inside the transaction. startIndex is an id cursor, not an
     * offset: the query returns up to maxItems rows with id strictly greater than startIndex, in
     * ascending id order. Passing the last id of one page fetches the next page.
     */
    static final List<DataRoleContentsAssociationEntity> findByFilters_aroundBody4(
            final DataRoleContentsAssociationJpa jpa, final String dataRoleId,
            final String contentType, final int startIndex, final int maxItems, final JoinPoint joinPoint) {
        // Because && binds tighter than ||, maxItems of 0 alone yields the empty list. For
        // example, dataRoleId "5" with maxItems 0 returns [] without running the query.
        if ((dataRoleId == null || dataRoleId.isEmpty())
                && (contentType == null || contentType.isEmpty())
                || maxItems == 0) {
            return new ArrayList<>();
        }

        final StringBuilder queryBuilder = new StringBuilder();

        queryBuilder.append("SELECT association FROM DataRoleContentsAssociationEntity association ");
        queryBuilder.append("WHERE (association.dataRoleId = :dataRoleId OR :dataRoleId = NULL) AND ");
        queryBuilder.append("(association.contentType = :contentType OR :contentType = NULL) AND ");
        queryBuilder.append("association.id > :startIndex ORDER BY association.id ASC");

        final TypedQuery<DataRoleContentsAssociationEntity> query = jpa.m_entityManager.createQuery(
                queryBuilder.toString(), DataRoleContentsAssociationEntity.class);

        query.setParameter("startIndex", startIndex);

        Integer drId = null;
        // A numeric string such as "12" binds as 12. A non-numeric value makes Integer.parseInt
        // throw NumberFormatException out through both aspects.
        if (dataRoleId != null && !dataRoleId.isEmpty()) {
            drId = Integer.parseInt(dataRoleId);
        }
        // Bound even when null, because :dataRoleId always appears in the query text.
        query.setParameter("dataRoleId", drId);

        String contType = null;
        // An empty string is normalized to null, so empty and null bind the same value.
        if (contentType != null && !contentType.isEmpty()) {
            contType = contentType;
        }
        query.setParameter("contentType", contType);
        // A negative maxItems passes the zero check above, but setMaxResults rejects it with
        // IllegalArgumentException.
        query.setMaxResults(maxItems);

        return query.getResultList();
    }

    // Runs the query body inside the transaction aspect.
    static final List<DataRoleContentsAssociationEntity> findByFilters_aroundBody6(
            final DataRoleContentsAssociationJpa jpa, final String dataRoleId,
            final String contentType, final int startIndex, final int maxItems, final JoinPoint joinPoint) {
        // The transaction advice uses findByFiltersJp to find this method's transaction settings.
        final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        // AjcClosure5 unboxes slots 3 and 4 back into ints.
        final Object[] closureArgs = new Object[] {jpa, dataRoleId, contentType,
                Conversions.intObject(startIndex), Conversions.intObject(maxItems), joinPoint};
        return (List<DataRoleContentsAssociationEntity>) aspect
                .ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(jpa,
                        new DataRoleContentsAssociationJpa$AjcClosure5(closureArgs), findByFiltersJp);
    }

    /**
     * Records each finder's name, declaring type, parameter types and names, and return type as a
     * method-execution static part, so the aspects can describe the call.
     */
    private static void ajc$preClinit() {
        Factory factory = new Factory("DataRoleContentsAssociationJpa.java", DataRoleContentsAssociationJpa.class);
        findByDataRoleIdsAndContentJp = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "findByDataRoleIdsAndContent",
                "com.elverel.domain.content.dataroles.jpa.DataRoleContentsAssociationJpa",
                "java.util.List:java.util.List:java.lang.String", "dataRoleIds:contentIds:contentType", "",
                "java.util.List"), 37);
        findByFiltersJp = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "findByFilters",
                "com.elverel.domain.content.dataroles.jpa.DataRoleContentsAssociationJpa",
                "java.lang.String:java.lang.String:int:int", "dataRoleId:contentType:startIndex:maxItems", "",
                "java.util.List"), 70);
    }
}
