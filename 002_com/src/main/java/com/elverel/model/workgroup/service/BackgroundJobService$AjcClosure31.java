/*
 * Lets around advice resume updateFinishedTaskInfo_aroundBody30, reading the service and all seven
 * task values from captured state.
 */
package com.elverel.model.workgroup.service;

import com.elverel.model.workgroup.Task;

import java.util.Date;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BackgroundJobService$AjcClosure31 extends AroundClosure {
    public BackgroundJobService$AjcClosure31(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        Object[] state = super.state;
        // Because the service is read from state[0], run's args are unused. state[4] and state[5]
        // are unboxed to boolean, and null is returned for the void body.
        BackgroundJobService.updateFinishedTaskInfo_aroundBody30((BackgroundJobService) state[0], (Integer) state[1], (Integer) state[2], (Task.ObjectType) state[3], Conversions.booleanValue(state[4]), Conversions.booleanValue(state[5]), (Integer) state[6], (Date) state[7], (JoinPoint) state[8]);
        return null;
    }
}
