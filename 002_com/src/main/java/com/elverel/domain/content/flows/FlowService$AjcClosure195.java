/*
 * Calls FlowService.updateKeyChainAndConnectionInformation_aroundBody194 with a receiver, a Flow
 * and a Map, all from state. It returns null when the body completes.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.content.flows.entity.Flow;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowService$AjcClosure195 extends AroundClosure {

	public FlowService$AjcClosure195(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		FlowService arg0 = (FlowService) state[0];
		Flow arg1 = (Flow) state[1];
		Map arg2 = (Map) state[2];
		JoinPoint arg3 = (JoinPoint) state[3];
		// run's args are not read; every parameter comes from the state captured at construction.
		com.elverel.domain.content.flows.FlowService.updateKeyChainAndConnectionInformation_aroundBody194(arg0, arg1, arg2, arg3);
		return null;
	}
}
