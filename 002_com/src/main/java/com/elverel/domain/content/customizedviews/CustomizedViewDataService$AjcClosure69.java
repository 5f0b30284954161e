/*
 * Defers a getDefault call behind an AspectJ around closure and returns from run whatever
 * getDefault_aroundBody68 produces.
 */
package com.elverel.domain.content.customizedviews;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CustomizedViewDataService$AjcClosure69 extends AroundClosure {

    public CustomizedViewDataService$AjcClosure69(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The receiver is taken from args[0] at run time; both Integer slots stay nullable because
        // they are cast, not unboxed.
        return CustomizedViewDataService.getDefault_aroundBody68(
                (CustomizedViewDataService) args[0], (Integer) state[1], (Integer) state[2],
                (JoinPoint) state[3]);
    }
}
