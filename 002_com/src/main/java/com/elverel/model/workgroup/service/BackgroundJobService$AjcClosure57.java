/*
 * AspectJ around-closure that runs the addNote body when advice proceeds, and returns null because
 * that body yields no value.
 */
package com.elverel.model.workgroup.service;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BackgroundJobService$AjcClosure57 extends AroundClosure {
    public BackgroundJobService$AjcClosure57(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The service comes from args[0]. The Integer stays boxed, so a null value passes through
        // without unboxing.
        BackgroundJobService.addNote_aroundBody56((BackgroundJobService) args[0], (Integer) state[1], (String) state[2], (JoinPoint) state[3]);
        return null;
    }
}
