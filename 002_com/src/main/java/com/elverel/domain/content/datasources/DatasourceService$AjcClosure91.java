/*
 * An AspectJ around-closure for getDatasourceEntityById. Its receiver comes from run's args, and
 * its id and join point come from state.
 */
package com.elverel.domain.content.datasources;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatasourceService$AjcClosure91 extends AroundClosure {
    public DatasourceService$AjcClosure91(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The id in slot 1 stays a boxed Integer, and the receiver is taken from args[0].
        return DatasourceService.getDatasourceEntityById_aroundBody90((DatasourceService) args[0], (Integer) state[1], (JoinPoint) state[2]);
    }
}
