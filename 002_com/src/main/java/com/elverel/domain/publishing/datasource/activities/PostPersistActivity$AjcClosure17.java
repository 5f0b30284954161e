/*
 * Lets around advice proceed into tryDeleteServerTriggeredRemoteRefreshSchedules_aroundBody16 with
 * five stored arguments.
 */
package com.elverel.domain.publishing.datasource.activities;

import com.vallalor.publishing.metrics.contracts.IMetric;
import com.elverel.domain.content.datasources.entity.Datasource;
import com.elverel.domain.publishing.datasource.RemoteRefreshScheduleDeleter;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PostPersistActivity$AjcClosure17 extends AroundClosure {
    public PostPersistActivity$AjcClosure17(Object[] state) {
        super(state);
    }

    public Object run(Object[] state) {
        // Unlike the closure for tryDeleteRemoteRefreshSchedules_aroundBody14, this one has no
        // PublishDataSourceContext slot, so the JoinPoint sits at index 4. Run returns null
        // because the target returns nothing.
        PostPersistActivity.tryDeleteServerTriggeredRemoteRefreshSchedules_aroundBody16(
                (PostPersistActivity) this.state[0],
                (RemoteRefreshScheduleDeleter) this.state[1],
                (IMetric) this.state[2],
                (Datasource) this.state[3],
                (JoinPoint) this.state[4]);

        return null;
    }
}
