/*
 * An AspectJ around-closure for getDatasourceEntityByRepositoryUrl. It unpacks five captured
 * values, two of them service references, from state and invokes the original body.
 */
package com.elverel.domain.content.datasources;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure63 extends AroundClosure {
    public DatasourceService$AjcClosure63(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slots 0 and 1 are both cast to DatasourceService. Slot 3 is unboxed to int before the
        // call.
        return DatasourceService.getDatasourceEntityByRepositoryUrl_aroundBody62((DatasourceService) state[0], (DatasourceService) state[1], (String) state[2], Conversions.intValue(state[3]), (JoinPoint) state[4]);
    }
}
