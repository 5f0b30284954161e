/*
 * An AspectJ around-closure for getDatasourceFileForDataserver. Every argument is taken from the
 * captured state array, in the body's parameter order.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure71 extends AroundClosure {
    public DatasourceService$AjcClosure71(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slots 0 to 4 are the service, user, string, int and join point. Only slot 3 needs
        // unboxing through Conversions.intValue.
        return DatasourceService.getDatasourceFileForDataserver_aroundBody70((DatasourceService) state[0], (IAuthenticatedUser) state[1], (String) state[2], Conversions.intValue(state[3]), (JoinPoint) state[4]);
    }
}
