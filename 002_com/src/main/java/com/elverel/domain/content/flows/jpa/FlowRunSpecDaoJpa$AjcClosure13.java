/*
 * Continues a findBySiteIdAndFlow call for an AspectJ around advice by calling
 * FlowRunSpecDaoJpa.findBySiteIdAndFlow_aroundBody12 and returning its result unchanged.
 */
package com.elverel.domain.content.flows.jpa;

import com.elverel.domain.content.flows.entity.Flow;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowRunSpecDaoJpa$AjcClosure13 extends AroundClosure {

	public FlowRunSpecDaoJpa$AjcClosure13(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The target comes from run's args[0], while the int, Flow and JoinPoint come from state,
		// so state[0] is not read here.
		return FlowRunSpecDaoJpa.findBySiteIdAndFlow_aroundBody12((FlowRunSpecDaoJpa) args[0], Conversions.intValue(state[1]), (Flow) state[2], (JoinPoint) state[3]);
	}
}
