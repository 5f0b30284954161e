/*
 * Lets around advice resume moveJobToPrimaryQueue_aroundBody100, taking the service from run's
 * args and the Integer, String and join point from captured state.
 */
package com.elverel.model.workgroup.service;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BackgroundJobService$AjcClosure101 extends AroundClosure {
    public BackgroundJobService$AjcClosure101(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        // run must return an Object, so Conversions.booleanObject boxes the body's boolean result.
        return Conversions.booleanObject(BackgroundJobService.moveJobToPrimaryQueue_aroundBody100((BackgroundJobService) args[0], (Integer) super.state[1], (String) super.state[2], (JoinPoint) super.state[3]));
    }
}
