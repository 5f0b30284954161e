package com.elverel.domain.content.jpa;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.elverel.recommendations.ml.domain.VizRecommendationsModelEntity;
import com.elverel.recommendations.ml.representation.UserVizRecommendations;
import com.elverel.recommendations.ml.representation.VizRecommendations;

import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * Stores the viz recommendations trained for a site; one row per user of the site.
 */
@Repository("contentVizRecommendationsModelRepository")
public class VizRecommendationsModelRepository extends RecommendationsBaseDaoJpa<VizRecommendationsModelEntity> {

    // Join point of persist, handed to the transaction aspect with every call.
    private static JoinPoint.StaticPart ajc$tjp_0;

    static {
        ajc$preClinit();
    }

    protected VizRecommendationsModelRepository() {
        super(VizRecommendationsModelEntity.class);
    }

    /** Replaces the stored recommendations of the model's site with the model's. */
    @Transactional
    public void persist(final VizRecommendations model) {
        // The closure reads the model from state index 1.
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] state = new Object[] {this, model};
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new VizRecommendationsModelRepository$AjcClosure1(state), ajc$tjp_0);
    }

    /**
     * Body of persist, run inside the transaction: all of the site's rows go, then one row per
     * user is written, its recommendations serialized as UTF-8 text.
     */
    static final void persist_aroundBody0(VizRecommendationsModelRepository repository, VizRecommendations model) {
        Integer siteId = model.getSiteId();
        repository.m_entityManager
                .createQuery("DELETE FROM VizRecommendationsModelEntity model WHERE model.siteId = :siteId")
                .setParameter("siteId", siteId)
                .executeUpdate();
        for (Map.Entry<Integer, UserVizRecommendations> userModel : model.getModel().entrySet()) {
            VizRecommendationsModelEntity entity = new VizRecommendationsModelEntity();
            entity.setSiteId(siteId);
            entity.setUserId(userModel.getKey());
            try {
                entity.setContents(userModel.getValue().serialize().getBytes(StandardCharsets.UTF_8));
            } catch (JsonProcessingException e) {
                throw new UncheckedIOException(e);
            }
            repository.m_entityManager.persist(entity);
        }
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("VizRecommendationsModelRepository.java", VizRecommendationsModelRepository.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "persist",
                "com.elverel.domain.content.jpa.VizRecommendationsModelRepository",
                "com.elverel.recommendations.ml.representation.VizRecommendations", "model",
                "", "void"), 37);
    }
}
