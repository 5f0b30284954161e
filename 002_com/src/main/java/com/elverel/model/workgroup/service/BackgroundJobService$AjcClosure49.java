/*
 * Lets around advice resume reEnqueueOrFail_aroundBody48 with two service references and an int,
 * all taken from captured state.
 */
package com.elverel.model.workgroup.service;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BackgroundJobService$AjcClosure49 extends AroundClosure {
    public BackgroundJobService$AjcClosure49(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        Object[] state = super.state;
        // state[0] and state[1] are both cast to BackgroundJobService, and state[2] is unboxed to
        // int. The body is void, so run returns null.
        BackgroundJobService.reEnqueueOrFail_aroundBody48((BackgroundJobService) state[0], (BackgroundJobService) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
        return null;
    }
}
