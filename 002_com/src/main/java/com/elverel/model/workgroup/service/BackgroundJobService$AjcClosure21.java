/*
 * Lets around advice resume moveJobToPrimaryQueue_aroundBody20, whose parameter list carries two
 * service references before the Integer and String.
 */
package com.elverel.model.workgroup.service;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BackgroundJobService$AjcClosure21 extends AroundClosure {
    public BackgroundJobService$AjcClosure21(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        // state[0] and state[1] are both cast to BackgroundJobService. Conversions.booleanObject
        // boxes the boolean result so run can return it.
        return Conversions.booleanObject(BackgroundJobService.moveJobToPrimaryQueue_aroundBody20((BackgroundJobService) super.state[0], (BackgroundJobService) super.state[1], (Integer) super.state[2], (String) super.state[3], (JoinPoint) super.state[4]));
    }
}
