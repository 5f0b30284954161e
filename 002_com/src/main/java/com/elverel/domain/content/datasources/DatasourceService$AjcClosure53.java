/*
 * An AspectJ around-closure for recordDownloadDatasource. It keeps the captured call arguments in
 * state so that around advice can invoke the original method body.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatasourceService$AjcClosure53 extends AroundClosure {
    public DatasourceService$AjcClosure53(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Two service references come from slots 0 and 1, followed by the user, the Datasource
        // entity and the join point.
        DatasourceService.recordDownloadDatasource_aroundBody52((DatasourceService) state[0], (DatasourceService) state[1], (IAuthenticatedUser) state[2], (com.elverel.domain.content.datasources.entity.Datasource) state[3], (JoinPoint) state[4]);
        // The body returns void, so run returns null to satisfy the Object result of
        // AroundClosure.run.
        return null;
    }
}
