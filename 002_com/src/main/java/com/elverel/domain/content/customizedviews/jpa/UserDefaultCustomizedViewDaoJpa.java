/*
 * Reads and deletes the rows that record which customized view a user gets by default on a view,
 * keyed by view id and user id. The two finders run in read-only transactions that join any
 * transaction the caller already has. Each finder builds a join point from a static part set up
 * when the class loads and passes a closure to the transaction-logging aspect. A second
 * around-body method gives the Spring transaction aspect another closure, and the remaining
 * around-body methods hold the queries. The delete methods carry no transaction annotation, so
 * their caller must have a transaction open, because a JPQL bulk update fails without one.
 */
package com.elverel.domain.content.customizedviews.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;
import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.content.customizedviews.dao.IUserDefaultCustomizedViewDao;
import com.elverel.domain.content.customizedviews.entity.CustomizedViewEntity;
import com.elverel.domain.content.customizedviews.entity.UserDefaultCustomizedView;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Data access for the customized view each user opens by default on a view.
 */
@Repository
public class UserDefaultCustomizedViewDaoJpa extends BaseDaoJpa<UserDefaultCustomizedView> implements IUserDefaultCustomizedViewDao {
    /**
     * Join-point static parts describing the two finder methods. ajc$preClinit fills them once,
     * and every call of the matching finder reads its own.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static JoinPoint.StaticPart ajc$tjp_1;

    static {
        // This must run before any finder is called, because makeJP reads the static parts that
        // this sets.
        ajc$preClinit();
    }


    protected UserDefaultCustomizedViewDaoJpa() {
        // Tells the base DAO which entity type it manages.
        super(UserDefaultCustomizedView.class);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public UserDefaultCustomizedView findByViewAndUser(Integer viewId, Integer userId) {
        // The join point carries this object and both ids, so the aspect sees the call together
        // with its arguments.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, viewId, userId);
        return (UserDefaultCustomizedView) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new UserDefaultCustomizedViewDaoJpa$AjcClosure3(new Object[] {this, viewId, userId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * The lookup itself. The positional parameters ?1 and ?2 are bound in order to viewId and
     * userId. Ordering by id fixes which row comes first when one view and user have several rows.
     */
    static final UserDefaultCustomizedView findByViewAndUser_aroundBody0(UserDefaultCustomizedViewDaoJpa dao, Integer viewId, Integer userId, JoinPoint joinPoint) {
        return dao.queryForTop1Result(
                "SELECT d FROM UserDefaultCustomizedView d WHERE d.viewId = ?1 AND d.userId = ?2 ORDER BY d.id",
                viewId, userId);
    }

    static final UserDefaultCustomizedView findByViewAndUser_aroundBody2(UserDefaultCustomizedViewDaoJpa dao, Integer viewId, Integer userId, JoinPoint joinPoint) {
        // Applies the Spring transaction advice for the read-only, REQUIRED settings declared on
        // findByViewAndUser, using a closure that carries the dao, both ids and the join point.
        return (UserDefaultCustomizedView) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new UserDefaultCustomizedViewDaoJpa$AjcClosure1(new Object[] {dao, viewId, userId, joinPoint}), ajc$tjp_0);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public UserDefaultCustomizedView findByRepoUrlSiteAndUser(String repositoryUrl, Integer siteId, Integer userId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_1, this, this, new Object[] {repositoryUrl, siteId, userId});
        return (UserDefaultCustomizedView) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new UserDefaultCustomizedViewDaoJpa$AjcClosure7(new Object[] {this, repositoryUrl, siteId, userId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final UserDefaultCustomizedView findByRepoUrlSiteAndUser_aroundBody4(UserDefaultCustomizedViewDaoJpa dao, String repositoryUrl, Integer siteId, Integer userId, JoinPoint joinPoint) {
        // Joins each default row to its view through viewId, so the view is chosen by repository
        // URL and site rather than by id. ?1 to ?3 take repositoryUrl, siteId and userId in that
        // order.
        return dao.queryForTop1Result(
                "SELECT d FROM UserDefaultCustomizedView d, View v WHERE d.viewId = v.id"
                        + " AND v.repositoryUrl = ?1 AND v.siteId = ?2 AND d.userId = ?3 ORDER BY d.id",
                repositoryUrl, siteId, userId);
    }

    static final UserDefaultCustomizedView findByRepoUrlSiteAndUser_aroundBody6(UserDefaultCustomizedViewDaoJpa dao, String repositoryUrl, Integer siteId, Integer userId, JoinPoint joinPoint) {
        return (UserDefaultCustomizedView) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new UserDefaultCustomizedViewDaoJpa$AjcClosure5(new Object[] {dao, repositoryUrl, siteId, userId, joinPoint}), ajc$tjp_1);
    }

    @Override
    public void deleteByViewAndUser(int viewId, int userId) {
        // Flushing first writes this persistence context's pending changes to the database. The
        // bulk delete bypasses the context, so without the flush it would miss rows that were
        // persisted only in memory. Entities that are already loaded stay in the context after the
        // delete.
        m_entityManager.flush();
        m_entityManager.createQuery("DELETE FROM UserDefaultCustomizedView d WHERE d.viewId = :viewId AND d.userId = :userId")
                .setParameter("viewId", viewId)
                .setParameter("userId", userId)
                .executeUpdate();
    }

    @Override
    public void deleteByView(Integer viewId) {
        // Same flush-then-bulk-delete order as deleteByViewAndUser, here removing every user's
        // default for one view.
        m_entityManager.flush();
        m_entityManager.createQuery("DELETE FROM UserDefaultCustomizedView d WHERE d.viewId = :viewId")
                .setParameter("viewId", viewId)
                .executeUpdate();
    }

    @Override
    public void deleteByUser(Integer userId) {
        // Removes all defaults of one user across every view, after the same flush.
        m_entityManager.flush();
        m_entityManager.createQuery("DELETE FROM UserDefaultCustomizedView d WHERE d.userId = :userId")
                .setParameter("userId", userId)
                .executeUpdate();
    }

    @Override
    public void deleteByCustomizedView(CustomizedViewEntity customizedViewToDelete) {
        m_entityManager.flush();
        // Matches on the customized-view association and binds the entity itself, so every default
        // that points at that customized view is removed, whatever its view or user.
        m_entityManager.createQuery("DELETE FROM UserDefaultCustomizedView d WHERE d.customizedView = :customizedView")
                .setParameter("customizedView", customizedViewToDelete)
                .executeUpdate();
    }

    private static void ajc$preClinit() {
        // Builds the static parts read by the two finders' join points. Each one names a method,
        // its declaring class, its parameter types and names, and its return type.
        Factory factory = new Factory("UserDefaultCustomizedViewDaoJpa.java", UserDefaultCustomizedViewDaoJpa.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByViewAndUser", "com.elverel.domain.content.customizedviews.jpa.UserDefaultCustomizedViewDaoJpa", "java.lang.Integer:java.lang.Integer", "viewId:userId", "", "com.elverel.domain.content.customizedviews.entity.UserDefaultCustomizedView"), 100);
        ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByRepoUrlSiteAndUser", "com.elverel.domain.content.customizedviews.jpa.UserDefaultCustomizedViewDaoJpa", "java.lang.String:java.lang.Integer:java.lang.Integer", "repositoryUrl:siteId:userId", "", "com.elverel.domain.content.customizedviews.entity.UserDefaultCustomizedView"), 101);
    }
}
