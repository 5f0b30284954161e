/*
 * Reads, counts and deletes stored comments that belong to one commentable item, identified by a
 * commentable type plus an integer id. The list and count methods build their criteria queries
 * through one shared predicate builder, so both apply the same type and id match plus any caller
 * filter clauses, and a count can serve as the total for a paged list. The two deletes skip that
 * path and run JPQL bulk DELETE statements directly. All queries go through m_entityManager, which
 * is inherited rather than declared here.
 */
package com.elverel.domain.commenting.jpa;

import com.google.common.collect.ImmutableList;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.commenting.CommentableType;
import com.elverel.domain.commenting.dao.ICommentingDao;
import com.elverel.domain.commenting.entity.CommentEntity;
import com.elverel.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * DAO for commenting entities.
 */
@Repository
public class CommentingDaoJpa extends BaseCommentDaoJpa<CommentEntity> implements ICommentingDao {

  private static final Logger LOGGER = LoggerFactory.getLogger(CommentingDaoJpa.class);

  /**
   * Hands CommentEntity.class to the base class, fixing the entity type this DAO works on.
   */
  public CommentingDaoJpa() {
    super(CommentEntity.class);
  }

  /** {@inheritDoc} */
  @Override
  @Transactional(readOnly = true, noRollbackFor = Exception.class)
  @Instrumented("dao.commenting.getCommentsByCommentableTypeAndId")
  public List<CommentEntity> getCommentsByCommentableTypeAndId(final CommentableType commentableType, final int commentableId,
      final FilterParams filterParams, final List<SortOrderClause> sortOrderClauses, final PagingParams pagingParams) {

    LOGGER.debug("Get comments entity. commentableType={} | commentableId={}", commentableType, commentableId);

    // If the maxItems parameter is zero, no comments objects will be returned.
    if (pagingParams.maxItems == 0) {
      // A page size of zero returns an immutable empty list without touching the database, so
      // callers cannot add to the result.
      return ImmutableList.of();
    }

    final CriteriaBuilder cb = m_entityManager.getCriteriaBuilder();
    final CriteriaQuery<CommentEntity> query = cb.createQuery(CommentEntity.class);
    final Root<CommentEntity> comments = query.from(CommentEntity.class);
    // The helper is bound to this query's builder and root, so its predicates and orderings are
    // only valid inside this query.
    final PredicateHelper<CommentEntity> predicateHelper = new PredicateHelper<CommentEntity>(cb, comments);
    final Predicate[] filterPredicates = getFilterPredicates(commentableType, commentableId, filterParams, predicateHelper);

    final List<javax.persistence.criteria.Order> orderPredicates = predicateHelper.getOrderPredicates(sortOrderClauses);
    // The predicate array passed to where is combined with AND, so a row must match the type, the
    // id and every caller filter at once.
    query.select(comments).where(filterPredicates).orderBy(orderPredicates);

    final TypedQuery<CommentEntity> typedQuery = m_entityManager.createQuery(query);
    // Paging is applied in the database after sorting; for example, startIndex 20 and maxItems 10
    // return the 21st to 30th matching rows.
    typedQuery.setFirstResult(pagingParams.startIndex);
    typedQuery.setMaxResults(pagingParams.maxItems);
    final List<CommentEntity> commentsResult = typedQuery.getResultList();
    return commentsResult;
  }

  /** {@inheritDoc} */
  @Override
  @Transactional(readOnly = true, noRollbackFor = Exception.class)
  @Instrumented("dao.commenting.getCountByCommentableTypeAndId")
  public int getCountByCommentableTypeAndId(final CommentableType commentableType, final int commentableId,
      final FilterParams filterParams) {
    LOGGER.debug(String.format("Get comments total count. commentableType=\"%s\" | commentableId=%s", commentableType, commentableId));

    final CriteriaBuilder cb = m_entityManager.getCriteriaBuilder();
    final CriteriaQuery<Long> query = cb.createQuery(Long.class);
    final Root<CommentEntity> comments = query.from(CommentEntity.class);
    final PredicateHelper<CommentEntity> predicateHelper = new PredicateHelper<CommentEntity>(cb, comments);
    final Predicate[] filterPredicates = getFilterPredicates(commentableType, commentableId, filterParams, predicateHelper);

    // Reuses exactly the same filter predicates as the list query but with no paging, so the count
    // is the total across all pages.
    query.select(cb.count(comments)).where(filterPredicates);

    final TypedQuery<Long> typedQuery = m_entityManager.createQuery(query);
    final Long totalCount = typedQuery.getSingleResult();
    // The JPA count comes back as a Long and is narrowed to int for the interface.
    return totalCount.intValue();
  }

  /**
   * Builds the filter predicates plus the predicates matching the given commentable type and id.
   */
  private Predicate[] getFilterPredicates(final CommentableType commentableType, final int commentableId,
      final FilterParams filterParams, final PredicateHelper<CommentEntity> predicateHelper) {
    final FilterClause.Operator equalsOperator = FilterClause.Operator.EQUALS;

    // commentableType = :commentableType
    final Predicate typePredicate = predicateHelper.getFilterPredicate(equalsOperator, "commentableType", commentableType).get();

    // commentableId = :commentableId
    final Predicate idPredicate = predicateHelper.getFilterPredicate(equalsOperator, "commentableId", String.valueOf(commentableId)).get();

    // The overload returns a fresh mutable list, so the mandatory type and id predicates can be
    // appended after the caller's filters.
    final List<Predicate> predicates = getFilterPredicates(filterParams, predicateHelper);
    predicates.add(typePredicate);
    predicates.add(idPredicate);

    return predicates.toArray(new Predicate[predicates.size()]);
  }


  /**
   * Builds the predicates for the given filter clauses; "createdAt" is filtered as a date.
   */
  private <T> List<Predicate> getFilterPredicates(final FilterParams filterParams, final PredicateHelper<T> predicateHelper) {
    final List<Predicate> predicates = new ArrayList<Predicate>();
    // Missing filter params or clauses produce an empty list, leaving only the type and id
    // restriction.
    if (filterParams == null || filterParams.clauses == null) {
      return predicates;
    }

    for (final FilterClause filterClause : filterParams.clauses) {
      final String fieldShortName = filterClause.fieldShortName;
      final FilterClause.Operator operator = filterClause.operator;
      final String filterValue = filterClause.value;

      java.util.Optional<Predicate> filterPredicate;

      // Only the createdAt field is parsed as a date; every other field name goes to the generic
      // filter predicate.
      if ("createdAt".equals(fieldShortName)) {
        filterPredicate = predicateHelper.getDatePredicate(operator, fieldShortName, filterValue);
      } else {
        filterPredicate = predicateHelper.getFilterPredicate(operator, fieldShortName, filterValue);
      }

      // A clause for which the helper returns an empty Optional adds nothing to the query.
      if (filterPredicate.isPresent()) {
        predicates.add(filterPredicate.get());
      }

      LOGGER.debug("Filter Predicate added. name={} | operator={} | filterValue={}", fieldShortName, operator, filterValue);
    }

    return predicates;
  }

  /** {@inheritDoc} */
  @Override
  @Instrumented("dao.commenting.deleteCommentsByCommentableTypeAndId")
  public void deleteCommentsByCommentableTypeAndId(final CommentableType commentableType, final int commentableId) {
    LOGGER.debug("Deleting comments by commentableType and commmentableId. commentableType={} | commentableId={}", commentableType, commentableId);

    // A bulk delete that removes every comment on the given item in one statement; the
    // affected-row count from executeUpdate is ignored.
    m_entityManager.createQuery("DELETE FROM CommentEntity c WHERE c.commentableType = :commentableType AND c.commentableId = :commentableId")
        .setParameter("commentableType", commentableType)
        .setParameter("commentableId", commentableId)
        .executeUpdate();

    LOGGER.info("Deleted comments. commentableType={}, commentableId={}", commentableType, commentableId);
  }

  /** {@inheritDoc} */
  @Override
  @Instrumented("dao.commenting.deleteCommentById")
  public void deleteCommentById(final int commentId) {
    LOGGER.debug("Deleting comment by id. commentId={}", commentId);

    // Deletes at most the one comment with this id; no error is raised when no row matches.
    m_entityManager.createQuery("DELETE FROM CommentEntity c WHERE c.id = :commentId")
        .setParameter("commentId", commentId)
        .executeUpdate();

    LOGGER.info("Deleted comment. id={}", commentId);
  }
}
