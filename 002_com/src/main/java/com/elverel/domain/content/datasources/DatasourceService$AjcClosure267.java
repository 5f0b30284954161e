/*
 * Lets AspectJ around advice proceed into a getBySiteIdAndIdOrFail body and returns its result.
 */
package com.elverel.domain.content.datasources;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure267 extends AroundClosure {

    public DatasourceService$AjcClosure267(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // Reads only state: two DatasourceService values in slots 0 and 1, two boxed ints unboxed
        // with Conversions.intValue in slots 2 and 3, and the join point in slot 4.
        return DatasourceService.getBySiteIdAndIdOrFail_aroundBody266((DatasourceService) state[0],
            (DatasourceService) state[1],
            Conversions.intValue(state[2]),
            Conversions.intValue(state[3]),
            (JoinPoint) state[4]);
    }
}
