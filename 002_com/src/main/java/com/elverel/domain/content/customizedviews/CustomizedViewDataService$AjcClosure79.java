/*
 * Packages an updateCustomizedViewOwner call so around advice can continue it through run,
 * supplying two service references, a CustomizedViewEntity and an int from state.
 */
package com.elverel.domain.content.customizedviews;

import com.elverel.domain.content.customizedviews.entity.CustomizedViewEntity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CustomizedViewDataService$AjcClosure79 extends AroundClosure {

    public CustomizedViewDataService$AjcClosure79(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Conversions.intValue unboxes state[3] and maps null to 0, so a missing int arrives in
        // the body as 0 rather than throwing.
        CustomizedViewDataService.updateCustomizedViewOwner_aroundBody78(
                (CustomizedViewDataService) state[0], (CustomizedViewDataService) state[1],
                (CustomizedViewEntity) state[2], Conversions.intValue(state[3]), (JoinPoint) state[4]);
        // The body returns nothing, so null is the only result run can give.
        return null;
    }
}
