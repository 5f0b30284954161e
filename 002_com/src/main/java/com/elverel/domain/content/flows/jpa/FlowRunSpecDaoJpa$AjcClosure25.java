/*
 * Continues a getByAllFields call by passing an int, a Flow, a TriggerType, two Booleans and the
 * JoinPoint to getByAllFields_aroundBody24 and returning its result.
 */
package com.elverel.domain.content.flows.jpa;

import com.elverel.domain.content.flows.entity.Flow;
import com.elverel.domain.content.flows.entity.TriggerType;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowRunSpecDaoJpa$AjcClosure25 extends AroundClosure {

	public FlowRunSpecDaoJpa$AjcClosure25(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// Only the int is unboxed; both Booleans stay objects, so a null among them reaches the
		// callee as null, and the target is args[0].
		return FlowRunSpecDaoJpa.getByAllFields_aroundBody24((FlowRunSpecDaoJpa) args[0], Conversions.intValue(state[1]), (Flow) state[2], (TriggerType) state[3], (Boolean) state[4], (Boolean) state[5], (JoinPoint) state[6]);
	}
}
