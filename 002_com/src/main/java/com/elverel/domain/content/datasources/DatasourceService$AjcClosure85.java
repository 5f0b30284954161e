/*
 * An AspectJ around-closure for getDataConnectionsForDatasource. The receiver and all other
 * arguments come from the captured state array.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure85 extends AroundClosure {
    public DatasourceService$AjcClosure85(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slots 0 to 3 supply the service, authenticated user, int value and join point, in that
        // order.
        return DatasourceService.getDataConnectionsForDatasource_aroundBody84((DatasourceService) state[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
    }
}
