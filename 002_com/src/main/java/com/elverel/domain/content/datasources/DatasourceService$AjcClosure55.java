/*
 * An AspectJ around-closure for getDatasourceEntityByRepositoryUrl. Its service receiver comes
 * from the args given to run, while the other arguments come from the captured state.
 */
package com.elverel.domain.content.datasources;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure55 extends AroundClosure {
    public DatasourceService$AjcClosure55(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The receiver is args[0], not state[0], so whoever calls run must put the service at
        // index 0. Slot 2 is unboxed to int.
        return DatasourceService.getDatasourceEntityByRepositoryUrl_aroundBody54((DatasourceService) args[0], (String) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
    }
}
