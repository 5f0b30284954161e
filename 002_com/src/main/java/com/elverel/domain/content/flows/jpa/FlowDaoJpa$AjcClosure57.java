/*
 * Lets AspectJ around advice run FlowDaoJpa.getAllDataIdsWithSiteInfo_aroundBody56, which needs
 * only the target and join point.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDaoJpa$AjcClosure57 extends AroundClosure {

	public FlowDaoJpa$AjcClosure57(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The target is taken from args[0], while the join point is read from this closure's
		// state[1].
		return FlowDaoJpa.getAllDataIdsWithSiteInfo_aroundBody56(
				(FlowDaoJpa) args[0], (JoinPoint) state[1]);
	}
}
