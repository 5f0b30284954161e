/*
 * Lets around advice proceed with fetching a flow for a user and returns the fetched object
 * unchanged.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure41 extends AroundClosure {
    public FlowService$AjcClosure41(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slot 0 is the FlowService, slot 1 the IAuthenticatedUser and slot 2 the int argument.
        return FlowService.getFlow_aroundBody40((FlowService) state[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
    }
}
