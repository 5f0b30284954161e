/*
 * An AspectJ around-closure for getDatasourceByLuid. All of its arguments, including the service
 * receiver, are read from the captured state array.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatasourceService$AjcClosure9 extends AroundClosure {
    public DatasourceService$AjcClosure9(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slots 0 to 3 give the service, authenticated user, luid string and join point to the
        // original method body.
        return DatasourceService.getDatasourceByLuid_aroundBody8((DatasourceService) state[0], (IAuthenticatedUser) state[1], (String) state[2], (JoinPoint) state[3]);
    }
}
