/*
 * Replays queryForSingleResult_aroundBody136 with a String, a HibernateQueryCachingHint and an
 * Object array saved in state.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MetricDaoJpa$AjcClosure137 extends
	AroundClosure {

	public MetricDaoJpa$AjcClosure137(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// Five state entries, 0 through 4, are read, so the array given to the constructor must
		// have at least that many.
		Object[] state = this.state, args2 = args;
		return MetricDaoJpa.queryForSingleResult_aroundBody136(
			(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) state[0],
			((java.lang.String) state[1]),
			(com.elverel.core.basedao.BaseDaoJpa.HibernateQueryCachingHint) state[2],
			(java.lang.Object[]) state[3], (JoinPoint) state[4]);
	}

}
