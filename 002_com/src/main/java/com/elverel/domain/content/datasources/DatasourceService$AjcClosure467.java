/*
 * Holds one getDatasourceEntityById_aroundBody466 call and replays it from the stored state.
 */
package com.elverel.domain.content.datasources;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatasourceService$AjcClosure467 extends AroundClosure {
    public DatasourceService$AjcClosure467(Object[] args) {
        super(args);
    }
    public Object run(Object[] args) {
        Object[]  _state = this.state;
        // The id stays a boxed Integer, so a null id reaches the body unchanged.
        return DatasourceService.getDatasourceEntityById_aroundBody466((DatasourceService) _state[0], (DatasourceService) _state[1], (Integer) _state[2], (JoinPoint) _state[3]);
    }
}
