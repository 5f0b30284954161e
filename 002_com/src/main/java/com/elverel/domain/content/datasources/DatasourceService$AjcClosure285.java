/*
 * Lets AspectJ around advice proceed into a getBySiteIdAndIdOrFail body and returns its result.
 */
package com.elverel.domain.content.datasources;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure285 extends AroundClosure {

    public DatasourceService$AjcClosure285(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // Two DatasourceService values from slots 0 and 1 lead the call; the two ints in slots 2
        // and 3 are unboxed with Conversions.intValue, and args is not read.
        return DatasourceService.getBySiteIdAndIdOrFail_aroundBody284((DatasourceService) state[0],
            (DatasourceService) state[1],
            Conversions.intValue(state[2]),
            Conversions.intValue(state[3]),
            (JoinPoint) state[4]);
    }
}
