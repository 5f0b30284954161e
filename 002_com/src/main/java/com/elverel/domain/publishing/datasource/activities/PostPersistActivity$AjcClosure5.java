/*
 * Lets around advice proceed into processTags_aroundBody4, keeping two activity references, the
 * context, the datasource and the join point in the state array.
 */
package com.elverel.domain.publishing.datasource.activities;

import com.elverel.domain.content.datasources.entity.Datasource;
import com.elverel.domain.publishing.datasource.PublishDataSourceContext;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PostPersistActivity$AjcClosure5 extends AroundClosure {
    public PostPersistActivity$AjcClosure5(Object[] state) {
        super(state);
    }

    public Object run(Object[] state) {
        // The target returns nothing, so run returns null; only this.state is read, never the
        // parameter.
        PostPersistActivity.processTags_aroundBody4(
                (PostPersistActivity) this.state[0],
                (PostPersistActivity) this.state[1],
                (PublishDataSourceContext) this.state[2],
                (Datasource) this.state[3],
                (JoinPoint) this.state[4]);

        return null;
    }
}
