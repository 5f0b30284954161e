/*
 * Lets around advice proceed into getPermissionDataByLuid, rebuilding its six arguments from the
 * captured state array.
 */
package com.elverel.domain.content.dataconnections;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.permissions.PermissionDataParams;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.UUID;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DataConnectionService$AjcClosure77 extends AroundClosure {

    public DataConnectionService$AjcClosure77(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;

        // The order is service, user, content type, UUID, permission parameters, join point, and
        // it must match the body method exactly.
        return DataConnectionService.getPermissionDataByLuid_aroundBody76((DataConnectionService) state[0], (IAuthenticatedUser) state[1], (ContentType) state[2], (UUID) state[3], (PermissionDataParams) state[4], (JoinPoint) state[5]);
    }
}
