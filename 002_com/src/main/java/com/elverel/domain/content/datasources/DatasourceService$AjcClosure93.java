/*
 * An AspectJ around-closure for getDatasourceEntityById. It reads the service, Integer id and join
 * point from the captured state array.
 */
package com.elverel.domain.content.datasources;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatasourceService$AjcClosure93 extends AroundClosure {
    public DatasourceService$AjcClosure93(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slot 1 is passed as a boxed Integer, so it is not unboxed the way the int-based closures
        // are.
        return DatasourceService.getDatasourceEntityById_aroundBody92((DatasourceService) state[0], (Integer) state[1], (JoinPoint) state[2]);
    }
}
