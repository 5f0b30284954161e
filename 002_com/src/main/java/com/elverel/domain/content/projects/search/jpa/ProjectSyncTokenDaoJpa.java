/*
 * Project-specific sync-token DAO with two jobs, both scoped to one site and this DAO's content
 * type. It reads pages of project ids together with their stored sync tokens, and it deletes
 * tokens whose project row no longer exists. The delete passes through two around-advice layers.
 * The public method captures its arguments in a state array and a closure for the transaction
 * logger. That closure's body wraps a second closure for Spring's transaction aspect, and that
 * closure's body finally runs the SQL. Both layers share one static join point, which the static
 * initializer builds once.
 */
package com.elverel.domain.content.projects.search.jpa;

import com.vallalor.sites.SiteIdentifier;
import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.search.ContentTypeCasing;
import com.elverel.search.dao.IContentSyncTokenDao;
import com.elverel.search.jpa.ContentSyncTokenDaoJpa;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.persistence.Query;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

import tableau.content.sync.IOriginal;

@Component("project-sync-token-dao")
public class ProjectSyncTokenDaoJpa extends ContentSyncTokenDaoJpa {
  /**
   * Describes the execution of deleteOrphanedSyncTokens. It is set once by ajc$preClinit during
   * class initialization, so it is ready before any instance can call the delete.
   */
  private static JoinPoint.StaticPart ajc$tjp_0;

  static {
    ajc$preClinit();
  }

  public ProjectSyncTokenDaoJpa() {
    super("project");
  }

  // Runs the delete through the transaction logger, which then enters the transaction aspect.
  @Override
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public void deleteOrphanedSyncTokens(SiteIdentifier siteIdentifier) {
    SiteIdentifier identifier = siteIdentifier;
    // The join point records this instance as both this and target, plus the site argument, and
    // travels to the inner layers in the state array.
    JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, identifier);
    TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
    // The state layout is fixed: slot 0 is the dao, slot 1 the site, slot 2 the join point. The
    // closures cast these slots back by index, so the order must not change.
    Object[] state = new Object[3];
    state[0] = this;
    state[1] = identifier;
    state[2] = point;
    ProjectSyncTokenDaoJpa$AjcClosure3 closure = new ProjectSyncTokenDaoJpa$AjcClosure3(state);
    // linkClosureAndJoinPoint ties the closure to its join point before the logger advice receives
    // it. The DELETE can only run when that advice proceeds through the closure.
    aspect.trackLongRunningTransaction(((AroundClosure) closure).linkClosureAndJoinPoint(69648));
  }

  @SuppressWarnings("unchecked")
  @Override
  public IContentSyncTokenDao.IPageOfOriginals getSyncTokens(SiteIdentifier siteIdentifier, long startAtId, int limit) {
    // Keyset paging: only projects of this site with id >= startAtId, in ascending id order. The
    // left outer join keeps projects that have no token row, and those rows yield a null sync
    // token.
    final Query query = m_entityManager.createNativeQuery(" SELECT c.id, w.sync_token " +
      " FROM projects c " +
      " LEFT OUTER JOIN content_sync_token w " +
      " ON c.id = w.id AND w.content_type = :contentType " +
      " WHERE c.site_id = :siteId AND c.id >= :id " +
      " ORDER BY c.id");
    query.setParameter("id", startAtId);
    query.setParameter("contentType", ContentTypeCasing.transform(m_contentType));
    query.setParameter("siteId", siteIdentifier.getId());
    // One extra row is fetched to detect a further page without a count query. For example, with
    // limit 50 and 51 rows returned, hasMore is true and only the first 50 are kept. With limit 0,
    // any row makes hasMore true and the page is empty.
    query.setMaxResults(limit + 1);
    List<Object[]> results = query.getResultList();

    Function<Object[], IOriginal> convertToOriginal = valuesArray -> {
      // The id column is read as an Integer and widened to long; column 1 holds the token, or null
      // when no token row joined.
      long syncId = (int) valuesArray[0];
      String syncToken = (String) valuesArray[1];

      return new IOriginal() {
        @Override
        public long getSyncId() {
          return syncId;
        }

        @Override
        public String getSyncToken() {
          return syncToken;
        }
      };
    };

    boolean hasMore = results.size() > limit;
    List<IOriginal> originals = results.stream()
      .map(objects -> (Object[]) objects)
      .map(convertToOriginal::apply)
      .limit(limit)
      .collect(Collectors.toList());

    // The page is computed eagerly, so both accessors return the same flag and list on every call
    // without querying again.
    return new IContentSyncTokenDao.IPageOfOriginals() {
      @Override
      public boolean hasNext() {
        return hasMore;
      }

      @Override
      public List<IOriginal> getItems() {
        return originals;
      }
    };
  }

  /**
   * Innermost body, reached through AjcClosure1. It executes the native delete inside whatever
   * transaction the surrounding aspect has set up.
   */
  static final void deleteOrphanedSyncTokens_aroundBody0(ProjectSyncTokenDaoJpa ajc$this,
      SiteIdentifier siteIdentifier, JoinPoint point) {
    // Removes this site's tokens of this content type whose id has no row in projects. The
    // subquery locks the matching rows FOR UPDATE in content_type, id order, then the outer DELETE
    // joins back on both id and content_type. Concurrent runs therefore take their row locks in
    // the same order.
    final Query query = ajc$this.m_entityManager.createNativeQuery("DELETE FROM content_sync_token cst " +
      "USING (SELECT inner_cst.id, inner_cst.content_type FROM content_sync_token inner_cst " +
      "WHERE inner_cst.content_type=:contentType " +
      "AND inner_cst.site_id=:siteId " +
      "AND NOT EXISTS (SELECT 1 FROM projects WHERE id = inner_cst.id) " +
      "AND site_id=:siteId " +
      "ORDER BY inner_cst.content_type, inner_cst.id " +
      "FOR UPDATE) orphans " +
      "WHERE cst.id = orphans.id " +
      "AND cst.content_type = orphans.content_type;");
    query.setParameter("contentType", ContentTypeCasing.transform(ajc$this.m_contentType));
    query.setParameter("siteId", siteIdentifier.getId());
    query.executeUpdate();
  }

  static final void deleteOrphanedSyncTokens_aroundBody2(ProjectSyncTokenDaoJpa dao, SiteIdentifier identifier,
      JoinPoint point) {
    // Middle layer: it repackages the same three values into AjcClosure1 and hands that closure,
    // with the static join point, to the aspect that handles @Transactional.
    AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
    Object[] state = new Object[3];
    state[0] = dao;
    state[1] = identifier;
    state[2] = point;
    aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao,
      new ProjectSyncTokenDaoJpa$AjcClosure1(state), ajc$tjp_0);
  }

  private static void ajc$preClinit() {
    // Runs from the static initializer. It describes the public void
    // deleteOrphanedSyncTokens(SiteIdentifier) as a method-execution join point.
    Factory factory = new Factory("ProjectSyncTokenDaoJpa.java", ProjectSyncTokenDaoJpa.class);
    ajc$tjp_0 = factory.makeSJP("method-execution",
      factory.makeMethodSig("1", "deleteOrphanedSyncTokens",
        "com.elverel.domain.content.projects.search.jpa.ProjectSyncTokenDaoJpa",
        "com.vallalor.sites.SiteIdentifier", "siteIdentifier", "", "void"), 48);
  }
}
