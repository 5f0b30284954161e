/*
 * Lets around advice proceed into getAuthenticatedUser_aroundBody22, using the activity, context
 * and join point held in the inherited state array.
 */
package com.elverel.domain.publishing.datasource.activities;

import com.elverel.domain.publishing.datasource.PublishDataSourceContext;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PostPersistActivity$AjcClosure23 extends AroundClosure {
    public PostPersistActivity$AjcClosure23(Object[] state) {
        super(state);
    }

    public Object run(Object[] state) {
        // Returns the target's result unchanged; slots beyond index 2 are never read.
        return PostPersistActivity.getAuthenticatedUser_aroundBody22(
                (PostPersistActivity) this.state[0],
                (PublishDataSourceContext) this.state[1],
                (JoinPoint) this.state[2]);
    }
}
