/*
 * Replays existsForName_aroundBody36 with five captured values and boxes the boolean it yields.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricDaoJpa$AjcClosure37 extends AroundClosure {

	public MetricDaoJpa$AjcClosure37(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// run's own array is not read, and swapping the two int slots in state would swap the
		// body's first two int arguments.
		Object[] state = this.state, args2 = args;
		return Conversions.booleanObject(
			MetricDaoJpa.existsForName_aroundBody36(
				(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) state[0],
				Conversions.intValue(state[1]),
				Conversions.intValue(state[2]),
				(java.lang.String) state[3],
				(JoinPoint) state[4]
			)
		);
	}

}
