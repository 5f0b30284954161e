/*
 * Lets AspectJ around advice proceed into execute_aroundBody18, keeping its metric, context,
 * datasource, Optional and join point in the state array.
 */
package com.elverel.domain.publishing.datasource.activities;

import com.vallalor.publishing.metrics.contracts.IMetric;
import com.elverel.domain.content.datasources.entity.Datasource;
import com.elverel.domain.publishing.datasource.PublishDataSourceContext;

import java.util.Optional;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PostPersistActivity$AjcClosure19 extends AroundClosure {
    public PostPersistActivity$AjcClosure19(Object[] state) {
        super(state);
    }

    public Object run(Object[] state) {
        // Unlike the void closures, run returns the target's result directly, so whatever
        // execute_aroundBody18 yields goes back through proceed to the advice.
        return PostPersistActivity.execute_aroundBody18(
                (PostPersistActivity) this.state[0],
                (IMetric) this.state[1],
                (PublishDataSourceContext) this.state[2],
                (Datasource) this.state[3],
                (Optional) this.state[4],
                (JoinPoint) this.state[5]);
    }
}
