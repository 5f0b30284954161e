/*
 * Packs the arguments of accept_aroundBody12 for AspectJ around advice; run casts them back out of
 * the stored array and calls that method.
 */
package com.elverel.domain.publishing.datasource.activities;

import com.elverel.domain.content.datasources.entity.Datasource;
import com.elverel.domain.publishing.datasource.PublishDataSourceContext;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PostPersistActivity$AjcClosure13 extends AroundClosure {
    public PostPersistActivity$AjcClosure13(Object[] state) {
        super(state);
    }

    public Object run(Object[] state) {
        // Slot 1 is cast to ProcessDatasourceRefreshSchedulesActivity, not PostPersistActivity, so
        // the array must carry that object there or the cast fails.
        PostPersistActivity.accept_aroundBody12(
                (PostPersistActivity) this.state[0],
                (ProcessDatasourceRefreshSchedulesActivity) this.state[1],
                (Datasource) this.state[2],
                (PublishDataSourceContext) this.state[3],
                (JoinPoint) this.state[4]);

        return null;
    }
}
