/*
 * Lets around advice proceed into getLanguageCode_aroundBody42 with the stored activity, context
 * and join point.
 */
package com.elverel.domain.publishing.datasource.activities;

import com.elverel.domain.publishing.datasource.PublishDataSourceContext;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PostPersistActivity$AjcClosure43 extends AroundClosure {
    public PostPersistActivity$AjcClosure43(Object[] state) {
        super(state);
    }

    public Object run(Object[] state) {
        // Uses the same slot layout as the getLanguageCode_aroundBody24 closure; only the body
        // method it calls differs.
        return PostPersistActivity.getLanguageCode_aroundBody42(
                (PostPersistActivity) this.state[0],
                (PublishDataSourceContext) this.state[1],
                (JoinPoint) this.state[2]);
    }
}
