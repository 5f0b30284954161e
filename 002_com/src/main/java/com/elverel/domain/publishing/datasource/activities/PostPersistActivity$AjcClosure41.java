/*
 * Lets AspectJ around advice proceed into processPermissions_aroundBody40, keeping its context,
 * datasource, Optional, metric and join point in the inherited state array.
 */
package com.elverel.domain.publishing.datasource.activities;

import com.vallalor.publishing.metrics.contracts.IMetric;
import com.elverel.domain.content.datasources.entity.Datasource;
import com.elverel.domain.publishing.datasource.PublishDataSourceContext;

import java.util.Optional;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PostPersistActivity$AjcClosure41 extends AroundClosure {
    public PostPersistActivity$AjcClosure41(Object[] state) {
        super(state);
    }

    public Object run(Object[] state) {
        // The argument order differs from the execute_aroundBody18 closure, with the metric after
        // the Optional, so the two arrays are not interchangeable. The result is returned
        // unchanged.
        return PostPersistActivity.processPermissions_aroundBody40(
                (PostPersistActivity) this.state[0],
                (PublishDataSourceContext) this.state[1],
                (Datasource) this.state[2],
                (Optional) this.state[3],
                (IMetric) this.state[4],
                (JoinPoint) this.state[5]);
    }
}
