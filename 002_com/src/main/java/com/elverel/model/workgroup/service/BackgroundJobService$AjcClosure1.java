/*
 * Lets around advice resume the updateHeartbeat body, passing the service given to run plus the
 * int and join point captured when the closure was built.
 */
package com.elverel.model.workgroup.service;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BackgroundJobService$AjcClosure1 extends AroundClosure {
    public BackgroundJobService$AjcClosure1(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The service comes from args[0], not state[0]. Conversions.intValue unboxes state[1] to
        // the primitive int the body expects.
        BackgroundJobService.updateHeartbeat_aroundBody0((BackgroundJobService) args[0], Conversions.intValue(state[1]), (JoinPoint) state[2]);
        return null;
    }
}
