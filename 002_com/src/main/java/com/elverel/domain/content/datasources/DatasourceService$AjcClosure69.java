/*
 * An AspectJ around-closure for getDatasourceFileForDataserver. The service receiver comes from
 * run's args, and the user, string, int and join point come from state.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure69 extends AroundClosure {
    public DatasourceService$AjcClosure69(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // args[0] replaces state[0] as the receiver. State slots 1 to 4 follow in parameter order,
        // with slot 3 unboxed to int.
        return DatasourceService.getDatasourceFileForDataserver_aroundBody68((DatasourceService) args[0], (IAuthenticatedUser) state[1], (String) state[2], Conversions.intValue(state[3]), (JoinPoint) state[4]);
    }
}
