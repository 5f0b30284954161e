/*
 * Lets around advice resume queryForMultipleResultsPaged_aroundBody146, which takes two Integers
 * ahead of a String and an Object array.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MetricDaoJpa$AjcClosure147 extends
	AroundClosure {

	public MetricDaoJpa$AjcClosure147(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// Both Integers are cast, not unboxed, so nulls pass through unchanged; the receiver is
		// taken from run's slot 0.
		Object[] state = this.state, args2 = args;
		return MetricDaoJpa.queryForMultipleResultsPaged_aroundBody146(
			(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) args2[0],
			((java.lang.Integer) state[1]), ((java.lang.Integer) state[2]),
			(java.lang.String) state[3], (java.lang.Object[]) state[4],
			(JoinPoint) state[5]);
	}

}
