/*
 * Lets around advice proceed into processWDCandCustomOAuthParams_aroundBody10, whose six arguments
 * sit in the state array handed to the constructor.
 */
package com.elverel.domain.publishing.datasource.activities;

import com.vallalor.publishing.metrics.contracts.IMetric;
import com.elverel.domain.content.datasources.entity.Datasource;
import com.elverel.domain.publishing.datasource.PublishDataSourceContext;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PostPersistActivity$AjcClosure11 extends AroundClosure {
    public PostPersistActivity$AjcClosure11(Object[] state) {
        super(state);
    }

    /**
     * Unpacks this.state by position and ignores the state parameter. Whoever builds the array
     * must keep this order: activity, activity, metric, context, datasource, JoinPoint.
     */
    public Object run(Object[] state) {
        PostPersistActivity.processWDCandCustomOAuthParams_aroundBody10(
                (PostPersistActivity) this.state[0],
                (PostPersistActivity) this.state[1],
                (IMetric) this.state[2],
                (PublishDataSourceContext) this.state[3],
                (Datasource) this.state[4],
                (JoinPoint) this.state[5]);

        return null;
    }
}
