/*
 * Lets around advice proceed into checkConnection by unpacking ten captured values into its body
 * method and boxing the boolean answer.
 */
package com.elverel.domain.content.dataconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataConnectionService$AjcClosure53 extends AroundClosure {

    public DataConnectionService$AjcClosure53(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;

        // Slot two is unboxed to int, strings come from slots three, four, five and seven, slot
        // six stays a boxed Boolean, a List sits at eight and the join point at nine.
        return Conversions.booleanObject(DataConnectionService.checkConnection_aroundBody52((DataConnectionService) args[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), (String) state[3], (String) state[4], (String) state[5], (Boolean) state[6], (String) state[7], (List) state[8], (JoinPoint) state[9]));
    }
}
