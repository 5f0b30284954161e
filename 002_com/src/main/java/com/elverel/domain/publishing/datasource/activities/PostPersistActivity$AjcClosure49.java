/*
 * Lets around advice proceed into shouldStoreVersion_aroundBody48 and hands its boolean result
 * back as an object.
 */
package com.elverel.domain.publishing.datasource.activities;

import com.vallalor.publishing.metrics.contracts.IMetric;
import com.elverel.domain.publishing.datasource.PublishDataSourceContext;

import java.util.Optional;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PostPersistActivity$AjcClosure49 extends AroundClosure {
    public PostPersistActivity$AjcClosure49(Object[] state) {
        super(state);
    }

    public Object run(Object[] state) {
        // The target returns a primitive boolean, which Conversions.booleanObject boxes because
        // run must return Object. The six slots are cast in this order: activity, activity,
        // metric, context, Optional, join point.
        return Conversions.booleanObject(PostPersistActivity.shouldStoreVersion_aroundBody48(
                (PostPersistActivity) this.state[0],
                (PostPersistActivity) this.state[1],
                (IMetric) this.state[2],
                (PublishDataSourceContext) this.state[3],
                (Optional) this.state[4],
                (JoinPoint) this.state[5]));
    }
}
