/*
 * Continues a findByIds call by reading the target, the Collection and the JoinPoint from state
 * indexes 0 to 2 and returning what findByIds_aroundBody2 returns.
 */
package com.elverel.domain.content.flows.jpa;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowRunSpecDaoJpa$AjcClosure3 extends AroundClosure {

	public FlowRunSpecDaoJpa$AjcClosure3(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		return FlowRunSpecDaoJpa.findByIds_aroundBody2((FlowRunSpecDaoJpa) state[0], (Collection) state[1], (JoinPoint) state[2]);
	}
}
