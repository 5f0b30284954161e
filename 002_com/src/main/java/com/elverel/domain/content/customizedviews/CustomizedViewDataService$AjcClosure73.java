/*
 * Resumes a getDefault call through run, passing two CustomizedViewDataService references from
 * state slots 0 and 1 ahead of the two Integer arguments and the join point.
 */
package com.elverel.domain.content.customizedviews;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CustomizedViewDataService$AjcClosure73 extends AroundClosure {

    public CustomizedViewDataService$AjcClosure73(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Five state slots are read here, so the state array must hold at least five entries or
        // run throws ArrayIndexOutOfBoundsException.
        return CustomizedViewDataService.getDefault_aroundBody72(
                (CustomizedViewDataService) state[0], (CustomizedViewDataService) state[1], (Integer) state[2],
                (Integer) state[3], (JoinPoint) state[4]);
    }
}
