/*
 * Wraps a getDefaultICustomizedView call so around advice can proceed through run, which returns
 * the body's result.
 */
package com.elverel.domain.content.customizedviews;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CustomizedViewDataService$AjcClosure75 extends AroundClosure {

    public CustomizedViewDataService$AjcClosure75(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The receiver is the object passed in args[0]; only state slots 1 to 3 are read, so
        // whatever sits in state[0] plays no part here.
        return CustomizedViewDataService.getDefaultICustomizedView_aroundBody74(
                (CustomizedViewDataService) args[0], (Integer) state[1], (Integer) state[2],
                (JoinPoint) state[3]);
    }
}
