package com.elverel.domain.content.jpa;

import com.elverel.recommendations.ml.domain.FactorizationModelEntity;
import com.elverel.recommendations.ml.factorization.PersistableDatasourceRecommendationsModel;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * Stores the datasource recommendations model trained for each site; one row per site.
 */
@Repository("contentFactorizationModelRepository")
public class FactorizationModelRepository extends RecommendationsBaseDaoJpa<FactorizationModelEntity> {

    // Join point of persist, handed to the transaction aspect with every call.
    private static JoinPoint.StaticPart ajc$tjp_0;

    static {
        ajc$preClinit();
    }

    protected FactorizationModelRepository() {
        super(FactorizationModelEntity.class);
    }

    /** Replaces the stored model of the model's site with the model. */
    @Transactional
    public void persist(final PersistableDatasourceRecommendationsModel model) {
        // The closure reads the model from state index 1.
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] state = new Object[] {this, model};
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new FactorizationModelRepository$AjcClosure1(state), ajc$tjp_0);
    }

    /** Body of persist, run inside the transaction: the old model goes before the new is written. */
    static final void persist_aroundBody0(FactorizationModelRepository repository,
                                          PersistableDatasourceRecommendationsModel model) {
        repository.m_entityManager
                .createQuery("DELETE FROM FactorizationModelEntity model WHERE model.siteId = :siteId")
                .setParameter("siteId", model.getSiteId())
                .executeUpdate();
        try {
            repository.m_entityManager.persist(model.createEntity());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("FactorizationModelRepository.java", FactorizationModelRepository.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "persist",
                "com.elverel.domain.content.jpa.FactorizationModelRepository",
                "com.elverel.recommendations.ml.factorization.PersistableDatasourceRecommendationsModel", "model",
                "", "void"), 34);
    }
}
