/*
 * Lets around advice resume moveJobToPrimaryQueue_aroundBody24 with two service references, an
 * Integer and a String, all taken from captured state.
 */
package com.elverel.model.workgroup.service;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BackgroundJobService$AjcClosure25 extends AroundClosure {
    public BackgroundJobService$AjcClosure25(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        // run's args are not read. The boolean result is boxed with Conversions.booleanObject
        // before it is returned.
        return Conversions.booleanObject(BackgroundJobService.moveJobToPrimaryQueue_aroundBody24((BackgroundJobService) super.state[0], (BackgroundJobService) super.state[1], (Integer) super.state[2], (String) super.state[3], (JoinPoint) super.state[4]));
    }
}
