/*
 * Lets AspectJ around advice proceed into a getBySiteIdAndIdOrFail body and returns its result.
 */
package com.elverel.domain.content.datasources;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure297 extends AroundClosure {

    public DatasourceService$AjcClosure297(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // Passes two DatasourceService values from slots 0 and 1, two ints unboxed by
        // Conversions.intValue from slots 2 and 3, then the join point; args is not read.
        return DatasourceService.getBySiteIdAndIdOrFail_aroundBody296((DatasourceService) state[0],
            (DatasourceService) state[1],
            Conversions.intValue(state[2]),
            Conversions.intValue(state[3]),
            (JoinPoint) state[4]);
    }
}
