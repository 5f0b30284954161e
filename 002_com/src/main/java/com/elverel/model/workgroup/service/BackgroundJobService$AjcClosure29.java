/*
 * Lets around advice resume updateFinishedTaskInfo_aroundBody28, passing the service given to run
 * plus two Integers, an object type, two flags, an Integer and a Date from state.
 */
package com.elverel.model.workgroup.service;

import com.elverel.model.workgroup.Task;

import java.util.Date;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BackgroundJobService$AjcClosure29 extends AroundClosure {
    public BackgroundJobService$AjcClosure29(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        Object[] state = super.state;
        // state[0] is skipped in favour of args[0]. state[4] and state[5] are unboxed to boolean,
        // and the void body makes run return null.
        BackgroundJobService.updateFinishedTaskInfo_aroundBody28((BackgroundJobService) args[0], (Integer) state[1], (Integer) state[2], (Task.ObjectType) state[3], Conversions.booleanValue(state[4]), Conversions.booleanValue(state[5]), (Integer) state[6], (Date) state[7], (JoinPoint) state[8]);
        return null;
    }
}
