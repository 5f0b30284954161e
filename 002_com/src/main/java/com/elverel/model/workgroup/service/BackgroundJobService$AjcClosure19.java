/*
 * Lets around advice resume terminateLease_aroundBody18 with the service and Integer captured in
 * state.
 */
package com.elverel.model.workgroup.service;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BackgroundJobService$AjcClosure19 extends AroundClosure {
    public BackgroundJobService$AjcClosure19(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        Object[] state = super.state;
        // Unlike the 17 closure, this one reads the service from state[0] and ignores run's args.
        BackgroundJobService.terminateLease_aroundBody18((BackgroundJobService) state[0], (Integer) state[1], (JoinPoint) state[2]);
        return null;
    }
}
