/*
 * An AspectJ around-closure for getDatasourceEntityByRepositoryUrl. All of its arguments,
 * including the service, are taken from the captured state array.
 */
package com.elverel.domain.content.datasources;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure57 extends AroundClosure {
    public DatasourceService$AjcClosure57(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slots 0 to 3 supply the service, URL string, int value and join point. Slot 2 is unboxed
        // through Conversions.intValue.
        return DatasourceService.getDatasourceEntityByRepositoryUrl_aroundBody56((DatasourceService) state[0], (String) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
    }
}
