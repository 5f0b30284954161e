/*
 * Lets around advice proceed into getAuthenticatedUser_aroundBody44 with the stored activity,
 * context and join point.
 */
package com.elverel.domain.publishing.datasource.activities;

import com.elverel.domain.publishing.datasource.PublishDataSourceContext;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PostPersistActivity$AjcClosure45 extends AroundClosure {
    public PostPersistActivity$AjcClosure45(Object[] state) {
        super(state);
    }

    public Object run(Object[] state) {
        // Mirrors the getAuthenticatedUser_aroundBody22 closure slot for slot, and the result is
        // passed back unchanged.
        return PostPersistActivity.getAuthenticatedUser_aroundBody44(
                (PostPersistActivity) this.state[0],
                (PublishDataSourceContext) this.state[1],
                (JoinPoint) this.state[2]);
    }
}
