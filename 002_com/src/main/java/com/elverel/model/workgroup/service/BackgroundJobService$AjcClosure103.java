/*
 * Lets around advice resume moveJobToPrimaryQueue_aroundBody102, with every argument drawn from
 * the captured state.
 */
package com.elverel.model.workgroup.service;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BackgroundJobService$AjcClosure103 extends AroundClosure {
    public BackgroundJobService$AjcClosure103(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        // The service is read from state[0], so run uses the instance captured at construction and
        // ignores its own args.
        return Conversions.booleanObject(BackgroundJobService.moveJobToPrimaryQueue_aroundBody102((BackgroundJobService) super.state[0], (Integer) super.state[1], (String) super.state[2], (JoinPoint) super.state[3]));
    }
}
