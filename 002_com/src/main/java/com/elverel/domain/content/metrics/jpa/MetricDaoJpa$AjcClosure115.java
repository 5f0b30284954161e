/*
 * Lets around advice proceed into findBySitePaged_aroundBody114, which takes a site id and two
 * more int values held in state.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricDaoJpa$AjcClosure115 extends AroundClosure {

	public MetricDaoJpa$AjcClosure115(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// Slots 1 to 3 are each unboxed in order, so swapping them in the stored array silently
		// swaps the ints passed on; the receiver is run's slot 0.
		Object[] state = this.state, args2 = args;
		return MetricDaoJpa.findBySitePaged_aroundBody114(
			(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) args2[0],
			Conversions.intValue(state[1]),
			Conversions.intValue(state[2]),
			Conversions.intValue(state[3]), (JoinPoint) state[4]);
	}

}
