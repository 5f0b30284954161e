package com.elverel.domain.content.jpa;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.elverel.recommendations.ml.associations.AssociationRules;
import com.elverel.recommendations.ml.domain.AssociationRulesEntity;

import java.io.UncheckedIOException;
import java.util.Date;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * Stores the association rules trained for each group of tables; one row per group name.
 */
@Repository("contentAssociationModelRepository")
public class AssociationModelRepository extends RecommendationsBaseDaoJpa<AssociationRulesEntity> {

    // Join point of persist, handed to the transaction aspect with every call.
    private static JoinPoint.StaticPart ajc$tjp_0;

    static {
        ajc$preClinit();
    }

    protected AssociationModelRepository() {
        super(AssociationRulesEntity.class);
    }

    /** Replaces the stored rules of the model's group with the model. */
    @Transactional
    public void persist(final AssociationRules model) {
        // The closure reads the model from state index 1.
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] state = new Object[] {this, model};
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new AssociationModelRepository$AjcClosure1(state), ajc$tjp_0);
    }

    /** Body of persist, run inside the transaction: the old rules go before the new are written. */
    static final void persist_aroundBody0(AssociationModelRepository repository, AssociationRules model) {
        repository.m_entityManager
                .createQuery("DELETE FROM AssociationRulesEntity rule WHERE rule.groupName = :groupName")
                .setParameter("groupName", model.getGroupName())
                .executeUpdate();
        try {
            repository.m_entityManager.persist(model.createEntity());
        } catch (JsonProcessingException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Deletes the rules created before the date, and those with no creation date. */
    public void deleteByCreationDateBefore(final Date date) {
        m_entityManager
                .createQuery("DELETE FROM AssociationRulesEntity rule WHERE rule.createdAt IS NULL OR rule.createdAt < :date")
                .setParameter("date", date)
                .executeUpdate();
    }

    /** Number of stored association groups. */
    public long count() {
        return m_entityManager.createQuery("SELECT COUNT(rule) FROM AssociationRulesEntity rule", Long.class)
                .getSingleResult();
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("AssociationModelRepository.java", AssociationModelRepository.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "persist",
                "com.elverel.domain.content.jpa.AssociationModelRepository",
                "com.elverel.recommendations.ml.associations.AssociationRules", "model",
                "", "void"), 35);
    }
}
