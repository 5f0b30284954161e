/*
 * Lets AspectJ around advice proceed into a getPermissionDataByLuids body, passing arguments taken
 * only from the closure's stored state.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.permissions.PermissionDataParams;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatasourceService$AjcClosure263 extends AroundClosure {

    public DatasourceService$AjcClosure263(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // All six arguments, receiver included, are cast from state slots 0 to 5 and args is
        // ignored, so each slot's type and position must match the body's parameters.
        return DatasourceService.getPermissionDataByLuids_aroundBody262((DatasourceService) state[0],
            (IAuthenticatedUser) state[1],
            (ContentType) state[2],
            (List) state[3],
            (PermissionDataParams) state[4],
            (JoinPoint) state[5]);
    }
}
