/*
 * Holds one getDatasourceEntityById_aroundBody468 call and replays it from state when run is
 * invoked.
 */
package com.elverel.domain.content.datasources;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatasourceService$AjcClosure469 extends AroundClosure {
    public DatasourceService$AjcClosure469(Object[] args) {
        super(args);
    }
    public Object run(Object[] args) {
        Object[]  _state = this.state;
        // No Conversions call is needed, because every slot is passed as a cast object.
        return DatasourceService.getDatasourceEntityById_aroundBody468((DatasourceService) _state[0], (DatasourceService) _state[1], (Integer) _state[2], (JoinPoint) _state[3]);
    }
}
