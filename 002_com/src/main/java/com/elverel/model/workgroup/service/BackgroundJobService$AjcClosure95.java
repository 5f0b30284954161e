/*
 * AspectJ around-closure that runs the updateBackgroundJobCancelTable body when advice proceeds,
 * and returns null because that body yields no value.
 */
package com.elverel.model.workgroup.service;

import com.elverel.model.workgroup.BackgroundJob;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BackgroundJobService$AjcClosure95 extends AroundClosure {
    public BackgroundJobService$AjcClosure95(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The first two captured entries are both cast to BackgroundJobService. The List is passed
        // as a raw type.
        BackgroundJobService.updateBackgroundJobCancelTable_aroundBody94((BackgroundJobService) state[0], (BackgroundJobService) state[1], (BackgroundJob) state[2], (Integer) state[3], (String) state[4], (List) state[5], (JoinPoint) state[6]);
        return null;
    }
}
