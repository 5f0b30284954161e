/*
 * An AspectJ around-closure for obtainLockAndUpdateDatasource. The service receiver comes from
 * run's args, and the user, datasource and join point come from state.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatasourceService$AjcClosure95 extends AroundClosure {
    public DatasourceService$AjcClosure95(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The receiver is args[0]. State slot 2 is cast to the IDatasource interface, not to the
        // entity class.
        return DatasourceService.obtainLockAndUpdateDatasource_aroundBody94((DatasourceService) args[0], (IAuthenticatedUser) state[1], (IDatasource) state[2], (JoinPoint) state[3]);
    }
}
