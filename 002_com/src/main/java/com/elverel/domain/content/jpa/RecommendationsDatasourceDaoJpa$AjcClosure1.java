/*
 * Wraps a persist call so AspectJ around advice can carry it out later through run, with the
 * call's values kept in the closure state.
 */
package com.elverel.domain.content.jpa;

import com.elverel.recommendations.graph.domain.RecommendationsDatasourceEntity;

import org.aspectj.runtime.internal.AroundClosure;

public class RecommendationsDatasourceDaoJpa$AjcClosure1 extends AroundClosure {

	public RecommendationsDatasourceDaoJpa$AjcClosure1(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// The DAO is read from args[0] and the entity from state[1], and run returns null because
		// persist has no result.
		RecommendationsDatasourceDaoJpa.persist_aroundBody0((RecommendationsDatasourceDaoJpa) args[0],
				(RecommendationsDatasourceEntity) state[1]);
		return null;
	}
}
