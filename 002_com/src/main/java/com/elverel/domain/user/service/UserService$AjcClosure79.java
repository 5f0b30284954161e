/*
 * Wraps a call to UserService.isMemberOfGroup_aroundBody78 as an AspectJ AroundClosure, so around
 * advice can run it later.
 */
package com.elverel.domain.user.service;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UserService$AjcClosure79 extends AroundClosure {
    public UserService$AjcClosure79(Object[] os) {
        super(os);
    }

    public Object run(Object[] os) {
        Object[] state = this.state;
        // The UserService comes from os[0] and the three ints from state slots 1 to 3; the boolean
        // result is boxed for return.
        return Conversions.booleanObject(UserService.isMemberOfGroup_aroundBody78((UserService) os[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3])));
    }
}
