/*
 * An AspectJ around-closure for getEntityAndAssociatedExtracts. It holds the captured service
 * references, string, int and join point so that around advice can run the body.
 */
package com.elverel.domain.content.datasources;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure67 extends AroundClosure {
    public DatasourceService$AjcClosure67(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Two DatasourceService references occupy slots 0 and 1. Slot 3 is unboxed to int via
        // Conversions.intValue.
        return DatasourceService.getEntityAndAssociatedExtracts_aroundBody66((DatasourceService) state[0], (DatasourceService) state[1], (String) state[2], Conversions.intValue(state[3]), (JoinPoint) state[4]);
    }
}
