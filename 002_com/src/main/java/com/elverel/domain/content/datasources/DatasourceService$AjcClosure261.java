/*
 * Lets AspectJ around advice proceed into the getPermissionDataByLuids body, rebuilding its
 * arguments from the closure's stored state and returning the body's result.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.permissions.PermissionDataParams;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatasourceService$AjcClosure261 extends AroundClosure {

    public DatasourceService$AjcClosure261(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver comes from args[0], the array passed to run, not from state[0]; the other
        // five arguments are cast from state slots 1 to 5 in the body's parameter order.
        return DatasourceService.getPermissionDataByLuids_aroundBody260((DatasourceService) args[0],
            (IAuthenticatedUser) state[1],
            (ContentType) state[2],
            (List) state[3],
            (PermissionDataParams) state[4],
            (JoinPoint) state[5]);
    }
}
