/*
 * JPA DAO for PKCE verifier rows keyed by site, user and LUID, with finders, a delete by LUID and
 * a purge of expired rows. Each transactional public method boxes its arguments and passes them,
 * with the static part describing that method, to AnnotationTransactionAspect's around advice,
 * then casts or unboxes what comes back. The matching static _aroundBody method holds the query
 * that method runs.
 */
package com.elverel.domain.oauthconnections.jpa;

import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.oauthconnections.dao.IOAuthPkceDao;
import com.elverel.domain.oauthconnections.entity.OAuthPkceEntity;

import java.util.Date;
import java.util.UUID;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * The PKCE code verifiers of OAuth sign-ins in progress, one per sign-in (by LUID) of a user on a
 * site. Built in its woven form: each transactional method runs its body through the transaction
 * aspect.
 */
@Repository
public class OAuthPkceDaoJpa extends BaseDaoJpa<OAuthPkceEntity> implements IOAuthPkceDao {
    /**
     * Static parts describing the three transactional methods, one per method, set up once in the
     * static initializer and handed to the transaction advice.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static JoinPoint.StaticPart ajc$tjp_1;
    private static JoinPoint.StaticPart ajc$tjp_2;

    static {
        ajc$preClinit();
    }

    public OAuthPkceDaoJpa() {
        super(OAuthPkceEntity.class);
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public OAuthPkceEntity findByDbClassAndLuid(int siteId, int userId, String dbClass, String luid) {
        // Arguments go into an Object array with this first and the ints boxed; the read-only
        // transaction does not roll back on any Exception.
        return (OAuthPkceEntity) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new OAuthPkceDaoJpa$AjcClosure1(new Object[] { this, Conversions.intObject(siteId), Conversions.intObject(userId), dbClass, luid }), ajc$tjp_0);
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public OAuthPkceEntity findByLuid(int siteId, int userId, String luid) {
        return (OAuthPkceEntity) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new OAuthPkceDaoJpa$AjcClosure3(new Object[] { this, Conversions.intObject(siteId), Conversions.intObject(userId), luid }), ajc$tjp_1);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public int deleteByLuid(int siteId, int userId, String luid) {
        // The transaction rolls back on any Exception, and the Integer result of the advice is
        // unboxed to the deleted row count.
        return Conversions.intValue(AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new OAuthPkceDaoJpa$AjcClosure5(new Object[] { this, Conversions.intObject(siteId), Conversions.intObject(userId), luid }), ajc$tjp_2));
    }

    /**
     * Removes the verifiers that have expired; runs in the caller's transaction.
     */
    @Override
    public int cleanup() {
        // executeUpdate returns the number of rows removed, and JPA requires an active transaction
        // for it. A row whose expiresAt equals the current time is kept, because the comparison is
        // strict.
        return m_entityManager.createQuery("DELETE FROM OAuthPkceEntity p WHERE p.expiresAt < :now")
                .setParameter("now", new Date())
                .executeUpdate();
    }

    static final OAuthPkceEntity findByDbClassAndLuid_aroundBody0(OAuthPkceDaoJpa ajc$this, int siteId, int userId, String dbClass, String luid) {
        // The luid text is converted with UUID.fromString before the query, so a malformed luid
        // throws IllegalArgumentException and a null one throws NullPointerException.
        return ajc$this.queryForSingleResult("SELECT p FROM OAuthPkceEntity p WHERE p.siteId = ?1 AND p.userId = ?2 AND p.dbClass = ?3 AND p.luid = ?4",
                siteId, userId, dbClass, UUID.fromString(luid));
    }

    static final OAuthPkceEntity findByLuid_aroundBody2(OAuthPkceDaoJpa ajc$this, int siteId, int userId, String luid) {
        // Same as the query above but without the dbClass condition, so only site, user and luid
        // are matched.
        return ajc$this.queryForSingleResult("SELECT p FROM OAuthPkceEntity p WHERE p.siteId = ?1 AND p.userId = ?2 AND p.luid = ?3",
                siteId, userId, UUID.fromString(luid));
    }

    static final int deleteByLuid_aroundBody4(OAuthPkceDaoJpa ajc$this, int siteId, int userId, String luid) {
        // Uses the entity manager inherited from BaseDaoJpa and returns how many rows matched
        // site, user and luid, which is 0 when nothing matched.
        return ajc$this.m_entityManager.createQuery("DELETE FROM OAuthPkceEntity p WHERE p.siteId = :siteId AND p.userId = :userId AND p.luid = :luid")
                .setParameter("siteId", siteId)
                .setParameter("userId", userId)
                .setParameter("luid", UUID.fromString(luid))
                .executeUpdate();
    }

    private static void ajc$preClinit() {
        // Builds each method's signature from its modifiers, declaring type, parameter types and
        // names, and return type, so the aspect sees a method-execution join point.
        final Factory factory = new Factory("OAuthPkceDaoJpa.java", OAuthPkceDaoJpa.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByDbClassAndLuid", "com.elverel.domain.oauthconnections.jpa.OAuthPkceDaoJpa", "int:int:java.lang.String:java.lang.String", "siteId:userId:dbClass:luid", "", "com.elverel.domain.oauthconnections.entity.OAuthPkceEntity"), 38);
        ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByLuid", "com.elverel.domain.oauthconnections.jpa.OAuthPkceDaoJpa", "int:int:java.lang.String", "siteId:userId:luid", "", "com.elverel.domain.oauthconnections.entity.OAuthPkceEntity"), 45);
        ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteByLuid", "com.elverel.domain.oauthconnections.jpa.OAuthPkceDaoJpa", "int:int:java.lang.String", "siteId:userId:luid", "", "int"), 52);
    }
}
