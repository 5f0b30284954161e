/*
 * An AspectJ around-closure for getDatasourceEntityById. It unpacks two service references, an
 * Integer id and the join point from state.
 */
package com.elverel.domain.content.datasources;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatasourceService$AjcClosure73 extends AroundClosure {
    public DatasourceService$AjcClosure73(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The id stays a boxed Integer here, so a null in slot 2 is passed through unchanged
        // rather than unboxed.
        return DatasourceService.getDatasourceEntityById_aroundBody72((DatasourceService) state[0], (DatasourceService) state[1], (Integer) state[2], (JoinPoint) state[3]);
    }
}
