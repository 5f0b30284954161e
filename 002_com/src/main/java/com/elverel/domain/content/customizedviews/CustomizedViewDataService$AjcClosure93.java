/*
 * Lets around advice proceed with destroyCustomizedView_aroundBody92 by calling run, which passes
 * two service references from state slots 0 and 1, then an int and the join point.
 */
package com.elverel.domain.content.customizedviews;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CustomizedViewDataService$AjcClosure93 extends AroundClosure {

    public CustomizedViewDataService$AjcClosure93(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Conversions.intValue maps a null state[2] to 0, so the body is then called with 0.
        CustomizedViewDataService.destroyCustomizedView_aroundBody92(
                (CustomizedViewDataService) state[0], (CustomizedViewDataService) state[1], Conversions.intValue(state[2]),
                (JoinPoint) state[3]);
        // The body returns nothing, so run returns null.
        return null;
    }
}
