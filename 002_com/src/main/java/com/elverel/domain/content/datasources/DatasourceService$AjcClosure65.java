/*
 * An AspectJ around-closure for getBySiteIdAndIdOrFail. It stores the call's arguments in state so
 * that advice can resume the original lookup body.
 */
package com.elverel.domain.content.datasources;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure65 extends AroundClosure {
    public DatasourceService$AjcClosure65(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slots 2 and 3 are boxed integers, unboxed in order, so swapping them would swap the two
        // int parameters of the body.
        return DatasourceService.getBySiteIdAndIdOrFail_aroundBody64((DatasourceService) state[0], (DatasourceService) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4]);
    }
}
