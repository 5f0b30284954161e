/*
 * Lets around advice proceed into getPermissionDataByLuids by passing the stored user, content
 * type, list, permission parameters and join point to its body method.
 */
package com.elverel.domain.content.dataconnections;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.permissions.PermissionDataParams;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DataConnectionService$AjcClosure81 extends AroundClosure {

    public DataConnectionService$AjcClosure81(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;

        // A List here takes the place of the single UUID used by the one-id variant; the other
        // slots follow the same order.
        return DataConnectionService.getPermissionDataByLuids_aroundBody80((DataConnectionService) args[0], (IAuthenticatedUser) state[1], (ContentType) state[2], (List) state[3], (PermissionDataParams) state[4], (JoinPoint) state[5]);
    }
}
