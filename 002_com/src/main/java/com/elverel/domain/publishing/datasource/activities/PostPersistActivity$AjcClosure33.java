/*
 * Lets around advice proceed into getAuthenticatedServiceProcessUser_aroundBody32 with an
 * authorization service and an int held in the state array.
 */
package com.elverel.domain.publishing.datasource.activities;

import com.elverel.domain.authorization.IAuthorizationService;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PostPersistActivity$AjcClosure33 extends AroundClosure {
    public PostPersistActivity$AjcClosure33(Object[] state) {
        super(state);
    }

    public Object run(Object[] state) {
        // Slot 2 is stored boxed, so Conversions.intValue unwraps it back to the int the target
        // expects.
        return PostPersistActivity.getAuthenticatedServiceProcessUser_aroundBody32(
                (PostPersistActivity) this.state[0],
                (IAuthorizationService) this.state[1],
                Conversions.intValue(this.state[2]),
                (JoinPoint) this.state[3]);
    }
}
