/*
 * Lets AspectJ around advice proceed into tryDeleteRemoteRefreshSchedules_aroundBody14, keeping
 * its deleter, metric, datasource, context and join point in the inherited state array.
 */
package com.elverel.domain.publishing.datasource.activities;

import com.vallalor.publishing.metrics.contracts.IMetric;
import com.elverel.domain.content.datasources.entity.Datasource;
import com.elverel.domain.publishing.datasource.PublishDataSourceContext;
import com.elverel.domain.publishing.datasource.RemoteRefreshScheduleDeleter;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PostPersistActivity$AjcClosure15 extends AroundClosure {
    public PostPersistActivity$AjcClosure15(Object[] state) {
        super(state);
    }

    public Object run(Object[] state) {
        // Each slot is cast by index from this.state, so any insertion or reordering in the array
        // needs the same change here. The target is void, so run returns null.
        PostPersistActivity.tryDeleteRemoteRefreshSchedules_aroundBody14(
                (PostPersistActivity) this.state[0],
                (RemoteRefreshScheduleDeleter) this.state[1],
                (IMetric) this.state[2],
                (Datasource) this.state[3],
                (PublishDataSourceContext) this.state[4],
                (JoinPoint) this.state[5]);

        return null;
    }
}
