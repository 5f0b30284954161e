/*
 * AspectJ around-closure that runs the addNote body when advice proceeds, and returns null because
 * that body yields no value.
 */
package com.elverel.model.workgroup.service;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BackgroundJobService$AjcClosure59 extends AroundClosure {
    public BackgroundJobService$AjcClosure59(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // All arguments, the service included, come from captured state, and the Integer is passed
        // as cast, not unboxed.
        BackgroundJobService.addNote_aroundBody58((BackgroundJobService) state[0], (Integer) state[1], (String) state[2], (JoinPoint) state[3]);
        return null;
    }
}
