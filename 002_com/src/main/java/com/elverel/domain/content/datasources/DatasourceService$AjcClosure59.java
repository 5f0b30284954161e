/*
 * An AspectJ around-closure for recordDownloadDatasource. The service receiver comes from run's
 * args, and the user, entity and join point come from the captured state.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatasourceService$AjcClosure59 extends AroundClosure {
    public DatasourceService$AjcClosure59(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The receiver is read from args[0], so run needs a non-empty args array. The remaining
        // values start at state slot 1.
        DatasourceService.recordDownloadDatasource_aroundBody58((DatasourceService) args[0], (IAuthenticatedUser) state[1], (com.elverel.domain.content.datasources.entity.Datasource) state[2], (JoinPoint) state[3]);
        // The body is void, so null is returned in place of a result.
        return null;
    }
}
