/*
 * Continues a getByAllFields call through getByAllFields_aroundBody26, taking the target and all
 * six further values from the stored state array.
 */
package com.elverel.domain.content.flows.jpa;

import com.elverel.domain.content.flows.entity.Flow;
import com.elverel.domain.content.flows.entity.TriggerType;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowRunSpecDaoJpa$AjcClosure27 extends AroundClosure {

	public FlowRunSpecDaoJpa$AjcClosure27(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The int at state[1] is unboxed, while the Boolean values at indexes 4 and 5 are passed
		// as objects and may therefore be null.
		return FlowRunSpecDaoJpa.getByAllFields_aroundBody26((FlowRunSpecDaoJpa) state[0], Conversions.intValue(state[1]), (Flow) state[2], (TriggerType) state[3], (Boolean) state[4], (Boolean) state[5], (JoinPoint) state[6]);
	}
}
