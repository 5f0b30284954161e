/*
 * Reads linked task jobs through JPQL. It finds the newest job of a task that is still in
 * progress, the last finished job of a task, and a bounded batch of in-progress jobs not updated
 * since a cutoff. Each public method boxes its arguments and hands them, with a static join point,
 * to the around advice of AnnotationTransactionAspect, which applies the read-only, no-rollback
 * settings of its @Transactional annotation. The query itself sits in the matching static
 * aroundBody method. The join points are built once in the static initializer, before any query
 * method can use them.
 */
package com.elverel.domain.linkedtasks.jpa;

import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.linkedtasks.entity.LinkedTaskJobEntity;

import java.util.Date;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * The runs (jobs) of linked tasks. A job is in progress until it has a completion time. Built in
 * its woven form: each transactional method runs its body through the transaction aspect.
 */
@Repository
public class LinkedTaskJobDaoJpa extends BaseDaoJpa<LinkedTaskJobEntity> {
    /**
     * Join point for findInProgressByLinkedTaskId, passed to the transaction aspect on each call
     * and set by ajc$preClinit.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;
    /**
     * Join point for findLastFinishedByLinkedTaskId, set by ajc$preClinit.
     */
    private static JoinPoint.StaticPart ajc$tjp_1;
    /**
     * Join point for findStaleInProgress, set by ajc$preClinit.
     */
    private static JoinPoint.StaticPart ajc$tjp_2;

    static {
        // Fills the three join point fields when the class is initialized, so they are never read
        // unset by the query methods.
        ajc$preClinit();
    }

    public LinkedTaskJobDaoJpa() {
        super(LinkedTaskJobEntity.class);
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public LinkedTaskJobEntity findInProgressByLinkedTaskId(int linkedTaskId) {
        // The int id is boxed with Conversions.intObject because the arguments travel to the
        // aspect in an Object array together with this.
        return (LinkedTaskJobEntity) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new LinkedTaskJobDaoJpa$AjcClosure1(new Object[] { this, Conversions.intObject(linkedTaskId) }), ajc$tjp_0);
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public LinkedTaskJobEntity findLastFinishedByLinkedTaskId(int linkedTaskId) {
        return (LinkedTaskJobEntity) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new LinkedTaskJobDaoJpa$AjcClosure3(new Object[] { this, Conversions.intObject(linkedTaskId) }), ajc$tjp_1);
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<LinkedTaskJobEntity> findStaleInProgress(Date updatedBefore, int maxCount) {
        // Both arguments go into the Object array in parameter order, with maxCount boxed, so the
        // body receives them as the cutoff followed by the cap.
        return (List<LinkedTaskJobEntity>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new LinkedTaskJobDaoJpa$AjcClosure5(new Object[] { this, updatedBefore, Conversions.intObject(maxCount) }), ajc$tjp_2);
    }

    static final LinkedTaskJobEntity findInProgressByLinkedTaskId_aroundBody0(LinkedTaskJobDaoJpa ajc$this, int linkedTaskId) {
        // If several jobs of the task lack a completion time, ordering by id descending returns
        // the one with the highest id; for example, open jobs 4 and 7 give job 7. The id is bound
        // to ?1.
        return ajc$this.queryForTop1Result(
                "SELECT j FROM LinkedTaskJobEntity j WHERE j.linkedTaskId = ?1 AND j.completedAt IS NULL ORDER BY j.id DESC", linkedTaskId);
    }

    static final LinkedTaskJobEntity findLastFinishedByLinkedTaskId_aroundBody2(LinkedTaskJobDaoJpa ajc$this, int linkedTaskId) {
        // Sorting by completion time and then id, both descending, picks the most recently
        // finished job, and the higher id breaks a tie. For example, jobs 5 and 8 finishing at the
        // same instant give job 8, while job 5 finishing later would win.
        return ajc$this.queryForTop1Result(
                "SELECT j FROM LinkedTaskJobEntity j WHERE j.linkedTaskId = ?1 AND j.completedAt IS NOT NULL ORDER BY j.completedAt DESC, j.id DESC",
                linkedTaskId);
    }

    /**
     * Ties on updatedAt are ordered by id, so repeated calls return the same order. The cutoff is
     * bound as ?1, and maxCount limits how many rows come back.
     */
    static final List<LinkedTaskJobEntity> findStaleInProgress_aroundBody4(LinkedTaskJobDaoJpa ajc$this, Date updatedBefore, int maxCount) {
        // Jobs still in progress that nothing has updated since the cutoff, oldest first.
        return ajc$this.queryForNResults(
                "SELECT j FROM LinkedTaskJobEntity j WHERE j.completedAt IS NULL AND j.updatedAt < ?1 ORDER BY j.updatedAt, j.id",
                maxCount, updatedBefore);
    }

    private static void ajc$preClinit() {
        // Describes each query method once by its name, declaring class, parameter types and
        // names, and return type, and the aspect receives that description as the join point of
        // the call.
        final Factory factory = new Factory("LinkedTaskJobDaoJpa.java", LinkedTaskJobDaoJpa.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findInProgressByLinkedTaskId", "com.elverel.domain.linkedtasks.jpa.LinkedTaskJobDaoJpa", "int", "linkedTaskId", "", "com.elverel.domain.linkedtasks.entity.LinkedTaskJobEntity"), 35);
        ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findLastFinishedByLinkedTaskId", "com.elverel.domain.linkedtasks.jpa.LinkedTaskJobDaoJpa", "int", "linkedTaskId", "", "com.elverel.domain.linkedtasks.entity.LinkedTaskJobEntity"), 41);
        ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findStaleInProgress", "com.elverel.domain.linkedtasks.jpa.LinkedTaskJobDaoJpa", "java.util.Date:int", "updatedBefore:maxCount", "", "java.util.List"), 47);
    }
}
