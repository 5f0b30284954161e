/*
 * An AspectJ around-closure for getBySiteIdAndIdOrFail. The service receiver comes from run's
 * args, and the two int values and the join point come from state.
 */
package com.elverel.domain.content.datasources;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure79 extends AroundClosure {
    public DatasourceService$AjcClosure79(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The receiver is args[0]. State slots 1 and 2 are unboxed in order, so their order must
        // match the body's parameters.
        return DatasourceService.getBySiteIdAndIdOrFail_aroundBody78((DatasourceService) args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint) state[3]);
    }
}
