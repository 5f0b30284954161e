/*
 * Lets around advice proceed into useSosStorage_aroundBody50 and returns its boolean result boxed.
 */
package com.elverel.domain.publishing.datasource.activities;

import com.vallalor.publishing.metrics.contracts.IMetric;
import com.elverel.domain.content.datasources.entity.Datasource;
import com.elverel.domain.publishing.datasource.PublishDataSourceContext;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PostPersistActivity$AjcClosure51 extends AroundClosure {
    public PostPersistActivity$AjcClosure51(Object[] state) {
        super(state);
    }

    public Object run(Object[] state) {
        // Conversions.booleanObject wraps the primitive so it fits run's Object return. The slot
        // order (activity, activity, metric, context, datasource, join point) must match the array
        // given to the constructor, or a cast throws ClassCastException.
        return Conversions.booleanObject(PostPersistActivity.useSosStorage_aroundBody50(
                (PostPersistActivity) this.state[0],
                (PostPersistActivity) this.state[1],
                (IMetric) this.state[2],
                (PublishDataSourceContext) this.state[3],
                (Datasource) this.state[4],
                (JoinPoint) this.state[5]));
    }
}
