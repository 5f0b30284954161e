/*
 * Lets around advice proceed into setDefaultPermissions_aroundBody38, which takes seven arguments,
 * two of them ints stored boxed in the state array.
 */
package com.elverel.domain.publishing.datasource.activities;

import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PostPersistActivity$AjcClosure39 extends AroundClosure {
    public PostPersistActivity$AjcClosure39(Object[] state) {
        super(state);
    }

    public Object run(Object[] state) {
        // Slots 3 and 5 are unboxed with Conversions.intValue while slot 4 is cast to
        // AuthorizableType, so the array must interleave them in exactly that order. The target is
        // void, so run returns null.
        PostPersistActivity.setDefaultPermissions_aroundBody38(
                (PostPersistActivity) this.state[0],
                (IAuthorizationService) this.state[1],
                (IAuthenticatedUser) this.state[2],
                Conversions.intValue(this.state[3]),
                (AuthorizableType) this.state[4],
                Conversions.intValue(this.state[5]),
                (JoinPoint) this.state[6]);

        return null;
    }
}
