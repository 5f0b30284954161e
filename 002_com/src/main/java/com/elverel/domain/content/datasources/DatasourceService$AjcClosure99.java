/*
 * An AspectJ around-closure for updateWorkbookDatasourceRefreshTimestamps. It takes the service
 * receiver from run's args and the user, id, refresh type, date and join point from state.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.content.extracts.ExtractRefreshType;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Date;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatasourceService$AjcClosure99 extends AroundClosure {
    public DatasourceService$AjcClosure99(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The receiver comes from args[0]. Slots 1 to 5 follow in parameter order, and the Integer
        // id stays boxed.
        DatasourceService.updateWorkbookDatasourceRefreshTimestamps_aroundBody98((DatasourceService) args[0], (IAuthenticatedUser) state[1], (Integer) state[2], (ExtractRefreshType) state[3], (Date) state[4], (JoinPoint) state[5]);
        // The body is void, so null is returned.
        return null;
    }
}
