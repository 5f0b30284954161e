/*
 * AspectJ around-closure that runs the updateBackgroundJobCancelTable body when advice proceeds,
 * and returns null afterwards.
 */
package com.elverel.model.workgroup.service;

import com.elverel.model.workgroup.BackgroundJob;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BackgroundJobService$AjcClosure99 extends AroundClosure {
    public BackgroundJobService$AjcClosure99(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Unlike AjcClosure97, the service is state[0], so all six arguments come from the
        // captured array.
        BackgroundJobService.updateBackgroundJobCancelTable_aroundBody98((BackgroundJobService) state[0], (BackgroundJob) state[1], (Integer) state[2], (String) state[3], (List) state[4], (JoinPoint) state[5]);
        return null;
    }
}
