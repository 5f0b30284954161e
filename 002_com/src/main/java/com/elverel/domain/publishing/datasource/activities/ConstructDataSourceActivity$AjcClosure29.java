/*
 * Innermost wrapper of constructDataSource. constructDataSource_aroundBody30 hands this closure to
 * the monitoring aspect's instrumentAnnotatedMethods, and its run then executes the real body,
 * constructDataSource_aroundBody28. State holds the activity, the metric, the context, the
 * Optional existing datasource and the execution join point, unpacked in that order. The
 * Datasource from the body is returned unchanged.
 */
package com.elverel.domain.publishing.datasource.activities;

import com.vallalor.publishing.metrics.contracts.IMetric;
import com.elverel.domain.content.datasources.entity.Datasource;
import com.elverel.domain.publishing.datasource.PublishDataSourceContext;

import java.util.Optional;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ConstructDataSourceActivity$AjcClosure29 extends AroundClosure {
     public ConstructDataSourceActivity$AjcClosure29(Object[] os) {
          super(os);
     }

     public Object run(Object[] os) {
          Object[] state = this.state;
          Datasource datasource = ConstructDataSourceActivity.constructDataSource_aroundBody28((ConstructDataSourceActivity)state[0], (IMetric)state[1], (PublishDataSourceContext)state[2], (Optional)state[3], (JoinPoint)state[4]);
          return datasource;
     }
}
