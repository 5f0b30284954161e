/*
 * Lets around advice resume terminateLease_aroundBody16 for an Integer taken from state.
 */
package com.elverel.model.workgroup.service;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BackgroundJobService$AjcClosure17 extends AroundClosure {
    public BackgroundJobService$AjcClosure17(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The service comes from run's args[0], and the body's void result becomes null.
        BackgroundJobService.terminateLease_aroundBody16((BackgroundJobService) args[0], (Integer) state[1], (JoinPoint) state[2]);
        return null;
    }
}
