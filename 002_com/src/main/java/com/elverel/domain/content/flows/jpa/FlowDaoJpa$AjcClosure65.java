/*
 * Lets AspectJ around advice run FlowDaoJpa.getAllReducedDataIdsWithSiteInfo_aroundBody64, which
 * needs only the target and join point.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDaoJpa$AjcClosure65 extends AroundClosure {

	public FlowDaoJpa$AjcClosure65(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The target is taken from args[0], while the join point is read from this closure's
		// state[1].
		return FlowDaoJpa.getAllReducedDataIdsWithSiteInfo_aroundBody64(
				(FlowDaoJpa) args[0], (JoinPoint) state[1]);
	}
}
