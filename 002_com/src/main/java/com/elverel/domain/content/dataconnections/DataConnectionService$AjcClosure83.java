/*
 * Lets around advice proceed into getPermissionDataByLuids, rebuilding its six arguments from the
 * state array.
 */
package com.elverel.domain.content.dataconnections;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.permissions.PermissionDataParams;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DataConnectionService$AjcClosure83 extends AroundClosure {

    public DataConnectionService$AjcClosure83(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;

        // The slots run service, user, content type, list, permission parameters, join point,
        // matching the body's parameter order.
        return DataConnectionService.getPermissionDataByLuids_aroundBody82((DataConnectionService) state[0], (IAuthenticatedUser) state[1], (ContentType) state[2], (List) state[3], (PermissionDataParams) state[4], (JoinPoint) state[5]);
    }
}
