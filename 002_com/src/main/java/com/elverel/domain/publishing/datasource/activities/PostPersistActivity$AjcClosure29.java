/*
 * Lets around advice proceed into getBasePermissions_aroundBody28 with an activity, an
 * ExplicitPermissionsData and the join point.
 */
package com.elverel.domain.publishing.datasource.activities;

import com.elverel.domain.content.publishing.ExplicitPermissionsData;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PostPersistActivity$AjcClosure29 extends AroundClosure {
    public PostPersistActivity$AjcClosure29(Object[] state) {
        super(state);
    }

    public Object run(Object[] state) {
        // Casts three slots in order and returns the target's result unchanged to the advice.
        return PostPersistActivity.getBasePermissions_aroundBody28(
                (PostPersistActivity) this.state[0],
                (ExplicitPermissionsData) this.state[1],
                (JoinPoint) this.state[2]);
    }
}
