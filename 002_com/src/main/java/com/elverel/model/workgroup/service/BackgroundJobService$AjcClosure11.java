/*
 * Lets around advice resume updateFinishedTaskInfo_aroundBody10 by unpacking ten captured values:
 * two services, two Integers, an object type, two flags, an Integer, a Date and the join point.
 */
package com.elverel.model.workgroup.service;

import com.elverel.model.workgroup.Task;

import java.util.Date;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BackgroundJobService$AjcClosure11 extends AroundClosure {
    public BackgroundJobService$AjcClosure11(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        Object[] state = super.state;
        // state[0] and state[1] are both cast to BackgroundJobService, and state[5] and state[6]
        // are unboxed to boolean. The body is void, so run returns null.
        BackgroundJobService.updateFinishedTaskInfo_aroundBody10((BackgroundJobService) state[0], (BackgroundJobService) state[1], (Integer) state[2], (Integer) state[3], (Task.ObjectType) state[4], Conversions.booleanValue(state[5]), Conversions.booleanValue(state[6]), (Integer) state[7], (Date) state[8], (JoinPoint) state[9]);
        return null;
    }
}
