/*
 * Continues queryForNResults_aroundBody142, passing a String, an Integer, a
 * HibernateQueryCachingHint and an Object array from state.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MetricDaoJpa$AjcClosure143 extends AroundClosure {

	public MetricDaoJpa$AjcClosure143(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// Slot 2 is cast to Integer rather than unboxed, so a null there reaches the body as null;
		// the target is run's slot 0.
		Object[] state = this.state, args2 = args;
		return MetricDaoJpa.queryForNResults_aroundBody142(
			(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) args2[0],
			((java.lang.String) state[1]), ((java.lang.Integer) state[2]),
			(com.elverel.core.basedao.BaseDaoJpa.HibernateQueryCachingHint) state[3],
			(java.lang.Object[]) state[4], (JoinPoint) state[5]);
	}

}
