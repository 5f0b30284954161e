/*
 * Wraps the factorization model persist body so advice can invoke it through run with the
 * repository and the saved model.
 */
package com.elverel.domain.content.jpa;

import com.elverel.recommendations.ml.factorization.PersistableDatasourceRecommendationsModel;

import org.aspectj.runtime.internal.AroundClosure;

public class FactorizationModelRepository$AjcClosure1 extends AroundClosure {

    public FactorizationModelRepository$AjcClosure1(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver comes from run's arguments and the model from slot 1 of the captured state;
        // run returns null because the body is void.
        FactorizationModelRepository.persist_aroundBody0(
                (FactorizationModelRepository)args[0],
                (PersistableDatasourceRecommendationsModel)state[1]);
        return null;
    }
}
