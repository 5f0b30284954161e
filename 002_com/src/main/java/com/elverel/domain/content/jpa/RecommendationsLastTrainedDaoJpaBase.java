/*
 * Abstract data access for the run records of one recommendations trainer: each subclass names the
 * trainer through getTrainerType, and every query and delete here filters on it, so trainers
 * sharing the table never see one another's rows. Each transactional method passes a closure over
 * this and its arguments, with its own join-point static part, to the AspectJ transaction aspect,
 * which opens or joins a transaction and runs the matching static _aroundBody method holding the
 * query. The finders by result funnel into findByResults; findIncomplete instead selects by a
 * missing completion time.
 */
package com.elverel.domain.content.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;
import com.elverel.recommendations.graph.domain.RecommendationsLastTrainedEntity;
import com.elverel.recommendations.scheduling.TrainerType;
import com.elverel.recommendations.scheduling.TrainingResult;

import java.util.List;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Records of the training runs of one recommendations trainer (one row per run and site). Every
 * query is limited to the trainer type of the subclass.
 */
public abstract class RecommendationsLastTrainedDaoJpaBase extends RecommendationsBaseDaoJpa<RecommendationsLastTrainedEntity> {
    /**
     * One static part per transactional method, numbered in order: persist, merge, findIncomplete,
     * findCompleted, findFailedOrCrashed, findFailed, findCrashed, findInterrupted,
     * findInProgress, deleteAll.
     */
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

    static {
        // Runs at class initialization, so the ten static parts are set before any subclass
        // instance can call a transactional method.
        ajc$preClinit();
    }


    /**
     * Protected: only a subclass that supplies getTrainerType can be created.
     */
    protected RecommendationsLastTrainedDaoJpaBase() {
        super(RecommendationsLastTrainedEntity.class);
    }

    /** The trainer whose runs this DAO reads and writes. */
    public abstract TrainerType getTrainerType();

    /**
     * Called only from the result finders' bodies, all of which already run in a read-only
     * transaction, so it opens none of its own; it is static because those bodies are. Each caller
     * passes a list of one or two results.
     */
    private static List<RecommendationsLastTrainedEntity> findByResults(RecommendationsLastTrainedDaoJpaBase dao,
                                                                        List<TrainingResult> results) {
        // Returns this trainer's runs whose result is in the list, latest start first; the trainer
        // filter keeps other trainers' rows in the same table out.
        return dao.m_entityManager.createQuery(
                "SELECT t FROM RecommendationsLastTrainedEntity t WHERE t.trainerType = :trainerType"
                        + " AND t.trainResult IN (:results) ORDER BY t.startedTime DESC", RecommendationsLastTrainedEntity.class)
                .setParameter("trainerType", dao.getTrainerType())
                .setParameter("results", results)
                .getResultList();
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void persist(RecommendationsLastTrainedEntity lastTrained) {
        // The aspect opens or joins a transaction and runs persist_aroundBody0 with the entity
        // from the closure array; any exception rolls back.
        AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this, new RecommendationsLastTrainedDaoJpaBase$AjcClosure1(new Object[] {this, lastTrained}), ajc$tjp_0);
    }

    static final void persist_aroundBody0(RecommendationsLastTrainedDaoJpaBase dao, RecommendationsLastTrainedEntity lastTrained) {
        // The entity becomes managed; its insert is written no later than the commit.
        dao.m_entityManager.persist(lastTrained);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public RecommendationsLastTrainedEntity merge(RecommendationsLastTrainedEntity lastTrained) {
        // Callers keep using the returned instance: JPA merge copies the state onto a managed
        // entity, and that copy is the one further changes are tracked on.
        return (RecommendationsLastTrainedEntity) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this, new RecommendationsLastTrainedDaoJpaBase$AjcClosure3(new Object[] {this, lastTrained}), ajc$tjp_1);
    }

    static final RecommendationsLastTrainedEntity merge_aroundBody2(RecommendationsLastTrainedDaoJpaBase dao, RecommendationsLastTrainedEntity lastTrained) {
        // Returns the managed instance merge produced, which the aspect hands back as Object for
        // the cast above.
        return dao.m_entityManager.merge(lastTrained);
    }

    /** Runs that never finished (no completion time). */
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<RecommendationsLastTrainedEntity> findIncomplete() {
        // Read-only with noRollbackFor = Exception, so a failing read does not mark a surrounding
        // transaction for rollback; the aspect's Object result is cast back to the list.
        return (List<RecommendationsLastTrainedEntity>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this, new RecommendationsLastTrainedDaoJpaBase$AjcClosure5(new Object[] {this}), ajc$tjp_2);
    }

    static final List<RecommendationsLastTrainedEntity> findIncomplete_aroundBody4(RecommendationsLastTrainedDaoJpaBase dao) {
        // Picks runs by a missing completion time, not by result: a run recorded as Crashed but
        // never given a completion time appears here and in findCrashed.
        return dao.m_entityManager.createQuery(
                "SELECT t FROM RecommendationsLastTrainedEntity t WHERE t.trainerType = :trainerType"
                        + " AND t.completedTime IS NULL ORDER BY t.startedTime DESC", RecommendationsLastTrainedEntity.class)
                .setParameter("trainerType", dao.getTrainerType())
                .getResultList();
    }

    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<RecommendationsLastTrainedEntity> findCompleted() {
        // Only Success counts as completed; Failed, Crashed, Interrupted and InProgress runs are
        // left out even when they have a completion time.
        return (List<RecommendationsLastTrainedEntity>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this, new RecommendationsLastTrainedDaoJpaBase$AjcClosure7(new Object[] {this}), ajc$tjp_3);
    }

    static final List<RecommendationsLastTrainedEntity> findCompleted_aroundBody6(RecommendationsLastTrainedDaoJpaBase dao) {
        // A single-element list, so the shared IN clause matches Success alone.
        return findByResults(dao, java.util.Collections.singletonList(TrainingResult.Success));
    }

    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<RecommendationsLastTrainedEntity> findFailedOrCrashed() {
        // Same pattern as the other finders: the closure holds only this, since the query needs
        // just the trainer type.
        return (List<RecommendationsLastTrainedEntity>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this, new RecommendationsLastTrainedDaoJpaBase$AjcClosure9(new Object[] {this}), ajc$tjp_4);
    }

    static final List<RecommendationsLastTrainedEntity> findFailedOrCrashed_aroundBody8(RecommendationsLastTrainedDaoJpaBase dao) {
        // Failed and Crashed are matched in one query, so a single list comes back ordered by
        // start time across both results rather than grouped by result.
        return findByResults(dao, java.util.Arrays.asList(TrainingResult.Failed, TrainingResult.Crashed));
    }

    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<RecommendationsLastTrainedEntity> findFailed() {
        // Failed only; Crashed runs are not included, unlike findFailedOrCrashed.
        return (List<RecommendationsLastTrainedEntity>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this, new RecommendationsLastTrainedDaoJpaBase$AjcClosure11(new Object[] {this}), ajc$tjp_5);
    }

    static final List<RecommendationsLastTrainedEntity> findFailed_aroundBody10(RecommendationsLastTrainedDaoJpaBase dao) {
        return findByResults(dao, java.util.Collections.singletonList(TrainingResult.Failed));
    }

    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<RecommendationsLastTrainedEntity> findCrashed() {
        // Crashed runs only, latest start first, through the shared finder.
        return (List<RecommendationsLastTrainedEntity>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this, new RecommendationsLastTrainedDaoJpaBase$AjcClosure13(new Object[] {this}), ajc$tjp_6);
    }

    static final List<RecommendationsLastTrainedEntity> findCrashed_aroundBody12(RecommendationsLastTrainedDaoJpaBase dao) {
        return findByResults(dao, java.util.Collections.singletonList(TrainingResult.Crashed));
    }

    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<RecommendationsLastTrainedEntity> findInterrupted() {
        return (List<RecommendationsLastTrainedEntity>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this, new RecommendationsLastTrainedDaoJpaBase$AjcClosure15(new Object[] {this}), ajc$tjp_7);
    }

    static final List<RecommendationsLastTrainedEntity> findInterrupted_aroundBody14(RecommendationsLastTrainedDaoJpaBase dao) {
        return findByResults(dao, java.util.Collections.singletonList(TrainingResult.Interrupted));
    }

    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<RecommendationsLastTrainedEntity> findInProgress() {
        // Matches rows whose result is InProgress, which need not be the same set as
        // findIncomplete, which looks at the completion time instead.
        return (List<RecommendationsLastTrainedEntity>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this, new RecommendationsLastTrainedDaoJpaBase$AjcClosure17(new Object[] {this}), ajc$tjp_8);
    }

    static final List<RecommendationsLastTrainedEntity> findInProgress_aroundBody16(RecommendationsLastTrainedDaoJpaBase dao) {
        return findByResults(dao, java.util.Collections.singletonList(TrainingResult.InProgress));
    }

    /** Deletes every run record of this trainer. */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteAll() {
        // Runs the bulk delete through the aspect in a transaction that rolls back on any
        // exception.
        AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this, new RecommendationsLastTrainedDaoJpaBase$AjcClosure19(new Object[] {this}), ajc$tjp_9);
    }

    static final void deleteAll_aroundBody18(RecommendationsLastTrainedDaoJpaBase dao) {
        // Bulk JPQL delete filtered by this trainer type, leaving other trainers' rows; entities
        // of this trainer already loaded in the persistence context are not removed from it.
        dao.m_entityManager.createQuery("DELETE FROM RecommendationsLastTrainedEntity t WHERE t.trainerType = :trainerType")
                .setParameter("trainerType", dao.getTrainerType())
                .executeUpdate();
    }

    /**
     * Builds the ten static parts, each naming its method, declaring class, parameter types and
     * names, and return type for the aspect; the order matches the fields.
     */
    private static void ajc$preClinit() {
        Factory factory = new Factory("RecommendationsLastTrainedDaoJpaBase.java", RecommendationsLastTrainedDaoJpaBase.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "persist", "com.elverel.domain.content.jpa.RecommendationsLastTrainedDaoJpaBase", "com.elverel.recommendations.graph.domain.RecommendationsLastTrainedEntity", "lastTrained", "", "void"), 100);
        ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "merge", "com.elverel.domain.content.jpa.RecommendationsLastTrainedDaoJpaBase", "com.elverel.recommendations.graph.domain.RecommendationsLastTrainedEntity", "lastTrained", "", "com.elverel.recommendations.graph.domain.RecommendationsLastTrainedEntity"), 101);
        ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findIncomplete", "com.elverel.domain.content.jpa.RecommendationsLastTrainedDaoJpaBase", "", "", "", "java.util.List"), 102);
        ajc$tjp_3 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findCompleted", "com.elverel.domain.content.jpa.RecommendationsLastTrainedDaoJpaBase", "", "", "", "java.util.List"), 103);
        ajc$tjp_4 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findFailedOrCrashed", "com.elverel.domain.content.jpa.RecommendationsLastTrainedDaoJpaBase", "", "", "", "java.util.List"), 104);
        ajc$tjp_5 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findFailed", "com.elverel.domain.content.jpa.RecommendationsLastTrainedDaoJpaBase", "", "", "", "java.util.List"), 105);
        ajc$tjp_6 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findCrashed", "com.elverel.domain.content.jpa.RecommendationsLastTrainedDaoJpaBase", "", "", "", "java.util.List"), 106);
        ajc$tjp_7 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findInterrupted", "com.elverel.domain.content.jpa.RecommendationsLastTrainedDaoJpaBase", "", "", "", "java.util.List"), 107);
        ajc$tjp_8 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findInProgress", "com.elverel.domain.content.jpa.RecommendationsLastTrainedDaoJpaBase", "", "", "", "java.util.List"), 108);
        ajc$tjp_9 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteAll", "com.elverel.domain.content.jpa.RecommendationsLastTrainedDaoJpaBase", "", "", "", "void"), 109);
    }
}
