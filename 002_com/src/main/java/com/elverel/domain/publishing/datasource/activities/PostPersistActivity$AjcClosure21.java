/*
 * Lets around advice proceed into getInput_aroundBody20, passing it the stored activity, context
 * and join point.
 */
package com.elverel.domain.publishing.datasource.activities;

import com.elverel.domain.publishing.datasource.PublishDataSourceContext;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PostPersistActivity$AjcClosure21 extends AroundClosure {
    public PostPersistActivity$AjcClosure21(Object[] state) {
        super(state);
    }

    public Object run(Object[] state) {
        // Only slots 0 to 2 are read, and the result is handed back unchanged as an Object.
        return PostPersistActivity.getInput_aroundBody20(
                (PostPersistActivity) this.state[0],
                (PublishDataSourceContext) this.state[1],
                (JoinPoint) this.state[2]);
    }
}
