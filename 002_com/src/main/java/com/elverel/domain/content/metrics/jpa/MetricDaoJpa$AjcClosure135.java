/*
 * Continues queryForSingleResult_aroundBody134, the form that also carries a
 * BaseDaoJpa.HibernateQueryCachingHint between the String and the Object array.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MetricDaoJpa$AjcClosure135 extends
	AroundClosure {

	public MetricDaoJpa$AjcClosure135(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// The slot order is target, String, caching hint, Object array, JoinPoint; only the target
		// comes from run's array.
		Object[] state = this.state, args2 = args;
		return MetricDaoJpa.queryForSingleResult_aroundBody134(
			(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) args2[0],
			((java.lang.String) state[1]),
			(com.elverel.core.basedao.BaseDaoJpa.HibernateQueryCachingHint) state[2],
			(java.lang.Object[]) state[3], (JoinPoint) state[4]);
	}

}
