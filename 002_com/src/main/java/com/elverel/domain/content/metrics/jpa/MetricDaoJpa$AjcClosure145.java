/*
 * Replays queryForNResults_aroundBody144 from six state entries: target, String, Integer, caching
 * hint, Object array and JoinPoint.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MetricDaoJpa$AjcClosure145 extends AroundClosure {

	public MetricDaoJpa$AjcClosure145(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// The Integer in slot 2 is passed as an object, so the body receives the boxed value
		// itself; run's own array is unused.
		Object[] state = this.state, args2 = args;
		return MetricDaoJpa.queryForNResults_aroundBody144(
			(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) state[0],
			((java.lang.String) state[1]), ((java.lang.Integer) state[2]),
			(com.elverel.core.basedao.BaseDaoJpa.HibernateQueryCachingHint) state[3],
			(java.lang.Object[]) state[4], (JoinPoint) state[5]);
	}

}
