/*
 * Lets an AspectJ around advice continue a findByIds call by passing the stored Collection and
 * JoinPoint to FlowRunSpecDaoJpa.findByIds_aroundBody0 and returning its result.
 */
package com.elverel.domain.content.flows.jpa;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowRunSpecDaoJpa$AjcClosure1 extends AroundClosure {

	public FlowRunSpecDaoJpa$AjcClosure1(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The target is read from run's args[0] rather than from state[0].
		return FlowRunSpecDaoJpa.findByIds_aroundBody0((FlowRunSpecDaoJpa) args[0], (Collection) state[1], (JoinPoint) state[2]);
	}
}
