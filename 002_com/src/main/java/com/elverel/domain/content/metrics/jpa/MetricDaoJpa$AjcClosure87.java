/*
 * Lets around advice resume getCountByProjects_aroundBody86 with a List from state and returns its
 * long count boxed.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricDaoJpa$AjcClosure87 extends AroundClosure {

	public MetricDaoJpa$AjcClosure87(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// The receiver comes from run's slot 0, and longObject wraps the primitive, so a count of
		// 12 comes back as Long 12.
		Object[] state = this.state, args2 = args;
		return Conversions.longObject(
			MetricDaoJpa.getCountByProjects_aroundBody86(
				(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) args2[0],
				(java.util.List) state[1],
				(JoinPoint) state[2]
			)
		);
	}

}
