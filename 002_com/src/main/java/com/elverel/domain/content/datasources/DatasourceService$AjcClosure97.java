/*
 * An AspectJ around-closure for obtainLockAndUpdateDatasource. Every argument, including the
 * service receiver, is read from the captured state array.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatasourceService$AjcClosure97 extends AroundClosure {
    public DatasourceService$AjcClosure97(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slots 0 to 3 give the service, user, IDatasource and join point, and the body's result
        // is returned directly.
        return DatasourceService.obtainLockAndUpdateDatasource_aroundBody96((DatasourceService) state[0], (IAuthenticatedUser) state[1], (IDatasource) state[2], (JoinPoint) state[3]);
    }
}
