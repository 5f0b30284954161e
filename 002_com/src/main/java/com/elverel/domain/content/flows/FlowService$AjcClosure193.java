/*
 * Calls FlowService.updateKeyChainAndConnectionInformation_aroundBody192 with a Flow and a Map
 * from state, and returns null since the body returns nothing.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.content.flows.entity.Flow;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowService$AjcClosure193 extends AroundClosure {

	public FlowService$AjcClosure193(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// The receiver comes from run's args rather than from state[0].
		FlowService arg0 = (FlowService) args[0];
		Flow arg1 = (Flow) state[1];
		Map arg2 = (Map) state[2];
		JoinPoint arg3 = (JoinPoint) state[3];
		com.elverel.domain.content.flows.FlowService.updateKeyChainAndConnectionInformation_aroundBody192(arg0, arg1, arg2, arg3);
		return null;
	}
}
