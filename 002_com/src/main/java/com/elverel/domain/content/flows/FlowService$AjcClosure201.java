/*
 * Calls FlowService.updateKeyChainAndConnectionInformation_aroundBody200 with two FlowService
 * slots, a Flow and a raw Map from state, and returns null.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.content.flows.entity.Flow;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowService$AjcClosure201 extends AroundClosure {

	public FlowService$AjcClosure201(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		FlowService arg0 = (FlowService) state[0];
		FlowService arg1 = (FlowService) state[1];
		Flow arg2 = (Flow) state[2];
		Map arg3 = (Map) state[3];
		JoinPoint arg4 = (JoinPoint) state[4];
		// Every argument comes from state, and run's args are not used.
		com.elverel.domain.content.flows.FlowService.updateKeyChainAndConnectionInformation_aroundBody200(arg0, arg1, arg2, arg3, arg4);
		return null;
	}
}
