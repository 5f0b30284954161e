/*
 * Shared JPA base for the comment DAOs, typed by the entity class its constructor receives. The
 * three read methods do not query directly: each packs its arguments into a state array, wraps the
 * matching static body method in a closure and hands it, with a static join point for the method,
 * to Spring's AnnotationTransactionAspect, whose around advice runs the closure inside the
 * transaction set by the method's @Transactional settings. persist, merge, refresh and flush call
 * the injected entity manager directly and start no transaction.
 */
package com.elverel.domain.commenting.jpa;

import com.elverel.domain.commenting.dao.IBaseCommentDao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

public abstract class BaseCommentDaoJpa<T extends Serializable> implements IBaseCommentDao<T> {

  protected BaseCommentDaoJpa(Class<T> type) {
    m_type = type;
  }

  @SuppressWarnings("unchecked")
  @Override
  @Transactional(readOnly = true, noRollbackFor = Exception.class)
  public T findById(final Integer id) {
    // Runs findByIdBody inside the transaction aspect
    AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
    // The closure reads the id back from index 1, so this order must match it.
    Object[] state = new Object[2];
    state[0] = this;
    state[1] = id;
    return (T) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
        new BaseCommentDaoJpa$FindByIdClosure(state), findByIdJoinPoint);
  }

  @SuppressWarnings("unchecked")
  @Transactional(readOnly = true, noRollbackFor = Exception.class)
  protected List<T> queryForMultipleResultsPaged(Integer firstResult, Integer maxResults,
      String query, Object... parameters) {
    // Runs queryForMultipleResultsPagedBody inside the transaction aspect
    AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
    // Indexes 1 to 4 must follow the order the closure casts them in: Integer, Integer, String,
    // Object[].
    Object[] state = new Object[5];
    state[0] = this;
    state[1] = firstResult;
    state[2] = maxResults;
    state[3] = query;
    state[4] = parameters;
    return (List<T>) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
        new BaseCommentDaoJpa$QueryForMultipleResultsPagedClosure(state), queryForMultipleResultsPagedJoinPoint);
  }

  @Transactional(readOnly = true, noRollbackFor = Exception.class)
  protected Long queryForCount(String query, Object... parameters) {
    // Runs queryForCountBody inside the transaction aspect
    AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
    Object[] state = new Object[3];
    state[0] = this;
    state[1] = query;
    state[2] = parameters;
    return (Long) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
        new BaseCommentDaoJpa$QueryForCountClosure(state), queryForCountJoinPoint);
  }

  @Override
  public void persist(final T entity) {
    // Runs in the caller's transaction; the default transaction-scoped entity manager rejects
    // persist when none is active.
    m_entityManager.persist(entity);
  }

  @Override
  public T merge(final T entity) {
    // Returns the managed copy, so later changes must go to the returned instance, not the
    // argument.
    return m_entityManager.merge(entity);
  }

  @Override
  public void refresh(T entity) {
    m_entityManager.refresh(entity);
  }

  @Override
  public void flush() {
    m_entityManager.flush();
  }

  /**
   * Injected for the workgroup persistence unit; the static body methods reach it through the DAO
   * instance they are given.
   */
  @PersistenceContext(unitName = "workgroup")
  protected EntityManager m_entityManager;
  protected Class<T> m_type;
  private static JoinPoint.StaticPart findByIdJoinPoint;
  private static JoinPoint.StaticPart queryForMultipleResultsPagedJoinPoint;
  private static JoinPoint.StaticPart queryForCountJoinPoint;

  static {
    // Runs at class initialization, so these fields are set before any read method passes one to
    // the aspect.
    initJoinPoints();
  }

  private static void initJoinPoints() {
    Factory factory = new Factory("BaseCommentDaoJpa.java", BaseCommentDaoJpa.class);
    findByIdJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findById", "com.elverel.domain.commenting.jpa.BaseCommentDaoJpa", "java.lang.Integer", "id", "", "java.io.Serializable"), 65);
    queryForMultipleResultsPagedJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("84", "queryForMultipleResultsPaged", "com.elverel.domain.commenting.jpa.BaseCommentDaoJpa", "java.lang.Integer:java.lang.Integer:java.lang.String:[Ljava.lang.Object;", "firstResult:maxResults:query:parameters", "", "java.util.List"), 80);
    queryForCountJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("84", "queryForCount", "com.elverel.domain.commenting.jpa.BaseCommentDaoJpa", "java.lang.String:[Ljava.lang.Object;", "query:parameters", "", "java.lang.Long"), 108);
  }

  final static Serializable findByIdBody(BaseCommentDaoJpa baseCommentDaoJpa, Integer id) {
    // Returns null when no row has this id, as EntityManager.find does.
    return (Serializable) baseCommentDaoJpa.m_entityManager.find(baseCommentDaoJpa.m_type, id);
  }

  final static List queryForMultipleResultsPagedBody(BaseCommentDaoJpa baseCommentDaoJpa, Integer firstResult, Integer maxResults, String query, Object[] parameters) {
    TypedQuery typedQuery = baseCommentDaoJpa.m_entityManager.createQuery(query, baseCommentDaoJpa.m_type);
    if (maxResults != null) {
      // A limit of zero returns an empty list at once without running the query; a null limit or
      // offset leaves that bound unset.
      if (maxResults.intValue() == 0) {
        return new ArrayList();
      }
      typedQuery.setMaxResults(maxResults.intValue());
    }
    if (firstResult != null) {
      typedQuery.setFirstResult(firstResult.intValue());
    }
      // positional query parameters are 1-based
      for(int i = 1; i <= parameters.length; ++i) {
        // Example: with parameters {"NOTE", 7} the loop binds ?1 to "NOTE" and ?2 to 7, so the
        // query must use positional placeholders in that order.
        typedQuery.setParameter(i, parameters[i - 1]);
      }
    return typedQuery.getResultList();
  }

  final static Long queryForCountBody(BaseCommentDaoJpa baseCommentDaoJpa, String query, Object[] parameters) {
    // The query must return exactly one count value; getSingleResult throws when it yields no row
    // or more than one.
    TypedQuery typedQuery = baseCommentDaoJpa.m_entityManager.createQuery(query, Long.class);
      // positional query parameters are 1-based
      for(int i = 1; i <= parameters.length; ++i) {
        typedQuery.setParameter(i, parameters[i - 1]);
      }
    return (Long) typedQuery.getSingleResult();
  }

}
