/*
 * An AspectJ around-closure for recordDownloadDatasource. Every argument comes from the captured
 * state array rather than from the args passed to run.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatasourceService$AjcClosure61 extends AroundClosure {
    public DatasourceService$AjcClosure61(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slots 0 to 3 supply the service, user, Datasource entity and join point, in that order.
        DatasourceService.recordDownloadDatasource_aroundBody60((DatasourceService) state[0], (IAuthenticatedUser) state[1], (com.elverel.domain.content.datasources.entity.Datasource) state[2], (JoinPoint) state[3]);
        // The underlying body is void, so run reports null to the advice chain.
        return null;
    }
}
