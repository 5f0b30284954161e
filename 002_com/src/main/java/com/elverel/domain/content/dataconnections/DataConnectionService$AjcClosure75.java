/*
 * Lets around advice proceed into getPermissionDataByLuid by passing the stored user, content
 * type, UUID, permission parameters and join point to its body method.
 */
package com.elverel.domain.content.dataconnections;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.permissions.PermissionDataParams;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.UUID;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DataConnectionService$AjcClosure75 extends AroundClosure {

    public DataConnectionService$AjcClosure75(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;

        // Slots one to five line up with the body's parameters after the service, and any slot of
        // a wrong type fails at its cast with ClassCastException.
        return DataConnectionService.getPermissionDataByLuid_aroundBody74((DataConnectionService) args[0], (IAuthenticatedUser) state[1], (ContentType) state[2], (UUID) state[3], (PermissionDataParams) state[4], (JoinPoint) state[5]);
    }
}
