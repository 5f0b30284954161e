/*
 * AspectJ around-closure that runs the recordJobFinish body when advice proceeds, and returns null
 * because that body yields no value.
 */
package com.elverel.model.workgroup.service;

import com.elverel.domain.backgroundjobs.IBackgroundJob;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BackgroundJobService$AjcClosure9 extends AroundClosure {
    public BackgroundJobService$AjcClosure9(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Unlike AjcClosure7, the service is state[0], so the Integer, finish code, String and
        // join point all share one captured array.
        BackgroundJobService.recordJobFinish_aroundBody8((BackgroundJobService) state[0], (Integer) state[1], (IBackgroundJob.FinishCode) state[2], (String) state[3], (JoinPoint) state[4]);
        return null;
    }
}
