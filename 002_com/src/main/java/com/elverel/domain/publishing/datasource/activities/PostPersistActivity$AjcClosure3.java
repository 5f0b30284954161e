/*
 * Lets around advice proceed into hasTags_aroundBody2, holding two activity references, the
 * context and the join point.
 */
package com.elverel.domain.publishing.datasource.activities;

import com.elverel.domain.publishing.datasource.PublishDataSourceContext;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PostPersistActivity$AjcClosure3 extends AroundClosure {
    public PostPersistActivity$AjcClosure3(Object[] state) {
        super(state);
    }

    public Object run(Object[] state) {
        // No Conversions call wraps the result here, unlike the shouldStoreVersion and
        // useSosStorage closures, so the result is returned as is.
        return PostPersistActivity.hasTags_aroundBody2(
                (PostPersistActivity) this.state[0],
                (PostPersistActivity) this.state[1],
                (PublishDataSourceContext) this.state[2],
                (JoinPoint) this.state[3]);
    }
}
